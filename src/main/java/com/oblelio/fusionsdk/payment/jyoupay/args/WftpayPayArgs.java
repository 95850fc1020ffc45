/*
 * Wraps one string of WeChat payment parameters, kept whole as given.
 */
package com.oblelio.fusionsdk.payment.jyoupay.args;

/**
 * 威富通微信支付参数
 */
public class WftpayPayArgs {
	public String swiftPassWXPayParams;

	public WftpayPayArgs(String swiftPassWXPayParams) {
		this.swiftPassWXPayParams = swiftPassWXPayParams;
	}
}
