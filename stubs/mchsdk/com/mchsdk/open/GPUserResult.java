/*
 * Stand-in for the juzi channel SDK (com.mchsdk.open), a channel sign-in and billing SDK that no
 * registry serves. It holds only the members SDKjuziAdapter calls; see MCApi.
 */
package com.mchsdk.open;

public class GPUserResult {
	private final int errCode;
	private final String account;
	private final String token;

	GPUserResult(int errCode, String account, String token) {
		this.errCode = errCode;
		this.account = account;
		this.token = token;
	}

	/** 1: logged in, -1: failed */
	public int getmErrCode() {
		return errCode;
	}

	public String getAccountNo() {
		return account;
	}

	public String getToken() {
		return token;
	}
}
