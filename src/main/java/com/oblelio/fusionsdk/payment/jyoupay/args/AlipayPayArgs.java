/*
 * Carries the values for a native Alipay payment as public strings, including the amount in rmb,
 * all filled once by the constructor.
 */
package com.oblelio.fusionsdk.payment.jyoupay.args;

/**
 * 支付宝原生支付参数
 */
public class AlipayPayArgs {
	public String subject;
	public String body;
	public String rmb;
	public String notifyUrl;
	public String outTradeNo;
	public String partner;
	public String sellerID;
	public String myPrivateKey;

	/**
	 * All eight parameters are strings taken in field order, so arguments passed in the wrong
	 * order still compile without complaint.
	 */
	public AlipayPayArgs(String subject, String body, String rmb, String notifyUrl, String outTradeNo, String partner, String sellerID, String myPrivateKey) {
		this.subject = subject;
		this.body = body;
		this.rmb = rmb;
		this.notifyUrl = notifyUrl;
		this.outTradeNo = outTradeNo;
		this.partner = partner;
		this.sellerID = sellerID;
		this.myPrivateKey = myPrivateKey;
	}
}
