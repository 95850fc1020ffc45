/*
 * The game and the fusion layer drive any channel through this interface once AdapterManager has
 * created the configured one. They call init, login, logout, exit and pay here and forward the
 * Activity lifecycle to it. The methods prefixed after take each step's outcome, either success or
 * a code and message, and the query methods expose config, orientation and login state.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;

import org.json.JSONObject;

/**
 * 渠道sdk适配器接口
 */
public interface IAdapter {
	void initSDK(Activity activity);

	void login(Activity activity, String platformName);

	void logout(Activity activity);

	void exit(Activity activity);

	void pay(Activity activity, FsOrderInfo fsOrderInfo, GameRoleInfo gameRoleInfo, JSONObject jsPayArgs);

	boolean isShowExitDialog();

	boolean isSdkInitSucc();

	/**
	 * ExampleGameActivity passes this value both as the platform name for login and as the sdk
	 * name for payment.
	 */
	String getSdkName();

	int getFsAppID();

	String getSdkParam(String propKey);

	boolean isDebugMode();

	void setIsLandScape(boolean isLandScape);

	boolean isLandScape();

	boolean isAdapterLoginDialog();

	boolean isShowUserCenter();

	void setAppActivity(Activity appActivity);

	String getLoginAccount();

	boolean isSupportMethod(String methodName);

	String callFunction(Activity activity, int functioType, String extendsParams);

	String getExtrasConfig(String type);

	SDKUserInfo queryUserInfo();

	void switchLogin(Activity activity, String changeAccountInfo);

	void afterInitSDK();

	void afterInitSDKFailed(int loginCode, String errMsg);

	void afterLogoutSDK();

	void afterLogoutSDKFailed(int logoutCode, String errMsg);

	void afterExitSDK();

	void afterLoginSDKFailed(int loginCode, String errMsg);

	void afterLoginSDK(ApiLoginAccount sdkUserLoginRet);

	void afterPaySDK();

	void afterPaySDKFailed(int payCode, String errMsg);

	void afterExtendSDK(int extendType, String extendMessage);

	void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo);

	void showFloatView(Activity activity, boolean isShow);

	void showUserCenter(Activity activity, boolean isShow);

	/**
	 * Lifecycle hooks the host activity forwards; ExampleGameActivity calls them after super on
	 * the way up and before super on the way down.
	 */
	void onCreate(Activity context);

	void onStart(Activity context);

	void onRestart(Activity context);

	void onResume(Activity context);

	void onPause(Activity context);

	void onStop(Activity context);

	void onDestroy(Activity context);

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent newIntent);

	void onConfigurationChanged(Configuration newConfig);

	void onBackPressed();

	String getPayTokens();
}
