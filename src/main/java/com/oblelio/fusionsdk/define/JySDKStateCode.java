/*
 * Codes are grouped by step, 2xxx for login and 3xxx for pay; JyApiManager reports 2001 when the
 * server rejects a login.
 */
package com.oblelio.fusionsdk.define;

/**
 * 回调给游戏的状态码
 */
public class JySDKStateCode {
	public static final int JYFUSIONSDK_LOGIN_FAIL = 2001;
	public static final int JYFUSIONSDK_LOGIN_CANCEL = 2002;
	public static final int JYSDK_PAY_FAIL = 3001;
}
