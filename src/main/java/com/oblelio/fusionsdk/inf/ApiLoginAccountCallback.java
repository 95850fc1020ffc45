/*
 * callLoginAccount calls this only when the server answers code 0.
 */
package com.oblelio.fusionsdk.inf;

import com.oblelio.fusionsdk.entity.LoginUserInfo;

/**
 * 聚运服务端登录验证通过的回调
 */
public interface ApiLoginAccountCallback {
	void onLoginAccountCallback(LoginUserInfo loginUserInfo);
}
