package com.oblelio.fusionsdk.inf;

import java.util.Map;

/**
 * 下单结果回调，键：code, msg, pay_type, enc_type, fs_bill_no, pay_args
 */
public interface ApiPayRequestCallback {
	void onPayRequestCallback(Map<String, Object> result);
}
