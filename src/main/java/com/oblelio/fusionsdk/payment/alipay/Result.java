/*
 * Pulls resultStatus out of the raw pay result: "resultStatus={9000};memo={}" gives "9000", and
 * null input or no such part leaves "".
 */
package com.oblelio.fusionsdk.payment.alipay;

/**
 * 支付宝支付结果，形如 resultStatus={9000};memo={};result={...}
 */
public class Result {
	private String resultStatus = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
