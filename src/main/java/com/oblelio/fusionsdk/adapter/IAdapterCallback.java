/*
 * A notification with no arguments: callers learn only that the step ended, not how.
 */
package com.oblelio.fusionsdk.adapter;

/**
 * 适配器流程完成后的回调
 */
public interface IAdapterCallback {
	void onCallback();
}
