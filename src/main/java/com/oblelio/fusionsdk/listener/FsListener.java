/*
 * The game receives SDK results here. Failure methods carry a type, a code such as those in
 * JySDKStateCode, and a message; JyApiManager reports login rejection here.
 */
package com.oblelio.fusionsdk.listener;

import com.oblelio.fusionsdk.entity.LoginUserInfo;

/**
 * 游戏实现的回调接口，接收sdk各流程的结果
 */
public interface FsListener {
	void onInitSuccess();

	void onInitFailed(int type, int code, String msg);

	void onLoginSuccess(String platformName, LoginUserInfo loginUserInfo);

	void onLoginFailed(String platformName, int type, int code, String msg);

	void onLogoutSuccess();

	void onLogoutFailed(int type, int code, String msg);

	void onExitSuccess();

	void onPaySuccess();

	void onPayFailed(int type, int code, String msg);

	void onExtendResult(int extendType, String extendMessage);
}
