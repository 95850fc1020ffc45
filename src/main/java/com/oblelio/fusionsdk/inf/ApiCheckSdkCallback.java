/*
 * Receives the whole parsed check_sdk response map from JyApiManager, code and msg included.
 */
package com.oblelio.fusionsdk.inf;

import java.util.Map;

/**
 * sdk检查结果回调
 */
public interface ApiCheckSdkCallback {
	void onCheckSdkCallback(Map<String, Object> result);
}
