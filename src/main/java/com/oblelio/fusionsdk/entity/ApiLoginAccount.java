/*
 * A channel login result; JyApiManager sends accountName, and exts as a nested JSON object, to the
 * server's login check.
 */
package com.oblelio.fusionsdk.entity;

import java.util.Map;

/**
 * 渠道登录结果：账号与需交给聚运服务端验证的参数
 */
public class ApiLoginAccount {
	public String accountName;
	public Map<String, String> exts;

	public ApiLoginAccount(String accountName, Map<String, String> exts) {
		this.accountName = accountName;
		this.exts = exts;
	}
}
