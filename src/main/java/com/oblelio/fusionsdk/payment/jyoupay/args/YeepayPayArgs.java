/*
 * Holds the payment URL and success URL strings for this channel, each set once by the
 * constructor.
 */
package com.oblelio.fusionsdk.payment.jyoupay.args;

/**
 * 易宝支付参数
 */
public class YeepayPayArgs {
	public String myYeePayUrl;
	public String myYeePaySuccessUrl;

	public YeepayPayArgs(String myYeePayUrl, String myYeePaySuccessUrl) {
		this.myYeePayUrl = myYeePayUrl;
		this.myYeePaySuccessUrl = myYeePaySuccessUrl;
	}
}
