/*
 * Holds the WeChat payment URL and success URL for this route as public strings set by the
 * constructor.
 */
package com.oblelio.fusionsdk.payment.jyoupay.args;

/**
 * 汇付宝微信支付参数
 */
public class HeepayPayArgs {
	public String heePayUrl;
	public String heePaySuccessUrl;

	public HeepayPayArgs(String heePayUrl, String heePaySuccessUrl) {
		this.heePayUrl = heePayUrl;
		this.heePaySuccessUrl = heePaySuccessUrl;
	}
}
