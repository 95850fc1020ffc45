/*
 * Holds two public strings for an Alipay WAP payment, a payment URL and a success URL, set by the
 * constructor.
 */
package com.oblelio.fusionsdk.payment.jyoupay.args;

/**
 * 支付宝WAP支付参数
 */
public class AlipayWapPayArgs {
	public String alipayWapUrl;
	public String alipaySuccessUrl;

	public AlipayWapPayArgs(String alipayWapUrl, String alipaySuccessUrl) {
		this.alipayWapUrl = alipayWapUrl;
		this.alipaySuccessUrl = alipaySuccessUrl;
	}
}
