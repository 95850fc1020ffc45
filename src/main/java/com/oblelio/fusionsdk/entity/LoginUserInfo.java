/*
 * Filled by callLoginAccount from the server's fs_uid, account_name and token keys; toString
 * prints all three.
 */
package com.oblelio.fusionsdk.entity;

/**
 * 聚运服务端验证登录后返回的用户信息
 */
public class LoginUserInfo {
	public String fsUid;
	public String accountName;
	public String token;

	@Override
	public String toString() {
		return "LoginUserInfo{fsUid=" + fsUid + ", accountName=" + accountName + ", token=" + token + "}";
	}
}
