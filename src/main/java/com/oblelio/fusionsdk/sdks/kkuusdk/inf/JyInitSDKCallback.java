/*
 * Callback with one no-argument method, so no result data is passed.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.inf;

/**
 * KKUU初始化完成回调
 */
public interface JyInitSDKCallback {
	void initCallback();
}
