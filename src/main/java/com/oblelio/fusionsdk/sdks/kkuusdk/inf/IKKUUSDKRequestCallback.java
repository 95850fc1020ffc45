/*
 * Callback that receives the result of a KKUU account request as a string-keyed map.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.inf;

import java.util.Map;

/**
 * KKUU账号接口的返回结果
 */
public interface IKKUUSDKRequestCallback {
	void onKKUUSDKRequestCallback(Map<String, Object> mapForJson);
}
