/*
 * Forms the shared base for channel adapters: it keeps the game Activity, orientation and
 * login-dialog flags, and sends SDK outcomes to the game's FsListener. Subclasses run the channel
 * SDK and then call the after* methods, which read the listener from FsLocalSaveHelper and call
 * its matching success or failure callback. Login success is not passed on directly: the result is
 * first checked through JyApiManager, and the listener is called only when that request answers.
 * Config values come from FusionConfigHelper. Lifecycle calls go to ThirdComponentsUtil, and most
 * other interface methods are empty or return fixed defaults.
 */
package com.oblelio.fusionsdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblelio.fusionsdk.define.FusionExtendListenerType;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.entity.SDKUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiCheckSdkCallback;
import com.oblelio.fusionsdk.inf.ApiLoginAccountCallback;
import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyApiManager;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.ThirdComponentsUtil;
import com.oblelio.fusionsdk.util.ThirdSdkUtil;

import java.util.Map;

/**
 * sdk接入基类
 */
@SuppressLint("DefaultLocale")
public abstract class BaseAdapter implements IAdapter {
	// 游戏Activity对象
	private Activity _appActivity = null;
	/**
	 * Defaults to landscape until setIsLandScape is called; nothing else in this class reads or
	 * changes it.
	 */
	private boolean _isLandScape = true;
	/**
	 * Starts false and changes only through setIsAdapterLoginDialog.
	 */
	private boolean _isAdapterLoginDialog = false;
	/** 是否初始化SDK成功 */
	private boolean _isSdkInitSucc = false;

	/**
	 * 获取游戏应用名称
	 *
	 * @param activity
	 * @return
	 */
	public String getAppName(Activity activity) {
		// Looks up the display name of the Activity's own package.
		return JyUtil.getAppName(activity, activity.getPackageName());
	}

	@Override
	public boolean isSdkInitSucc() {
		return _isSdkInitSucc;
	}

	@Override
	public String getSdkName() {
		return FusionConfigHelper.getInstance().getSdkName();
	}

	/**
	 * 获取聚运为该游戏分配的APPID
	 *
	 * @return
	 */
	@Override
	public int getFsAppID() {
		return FusionConfigHelper.getInstance().getFsAppID();
	}

	/**
	 * 获取第三方配置项参数
	 *
	 * @param propKey 属性名
	 * @return 属性值
	 */
	@Override
	public String getSdkParam(String propKey) {
		return FusionConfigHelper.getInstance().getSdkParam(propKey);
	}

	/**
	 * 是否测试模式
	 *
	 * @return
	 */
	@Override
	public boolean isDebugMode() {
		String isDebugMode = getSdkParam("is_debug");
		// Case-insensitive: "TRUE" or "True" gives true, while a missing key (null), "1" or "yes"
		// gives false.
		if (isDebugMode != null && isDebugMode.toLowerCase().equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * 设置游戏方向
	 *
	 * @param isLandScape true:横屏 false:竖屏
	 */
	@Override
	public void setIsLandScape(boolean isLandScape) {
		this._isLandScape = isLandScape;
	}

	/**
	 * 判断游戏方向是否横屏
	 *
	 * @return
	 */
	@Override
	public boolean isLandScape() {
		return this._isLandScape;
	}

	/**
	 * 适配器是否自己显示登录对话框
	 *
	 * @return
	 */
	@Override
	public boolean isAdapterLoginDialog() {
		return _isAdapterLoginDialog;
	}

	@Override
	public boolean isShowUserCenter() {
		return false;
	}

	/**
	 * 设置是否自己显示登录对话框
	 *
	 * @param isShow
	 */
	public void setIsAdapterLoginDialog(boolean isShow) {
		_isAdapterLoginDialog = isShow;
	}

	/**
	 * 设置游戏的Activity对象
	 */
	@Override
	public void setAppActivity(Activity appActivity) {
		_appActivity = appActivity;
	}

	/**
	 * 聚运游戏主Activity
	 *
	 * @return
	 */
	public Activity getAppActivity() {
		return _appActivity;
	}

	/**
	 * 获取渠道登录账号
	 *
	 * @return
	 */
	@Override
	public String getLoginAccount() {
		return FsLocalSaveHelper.getInstance().getLoginAccount();
	}

	/**
	 * 是否支持第三方方法
	 *
	 * @param methodName 方法名
	 * @return
	 */
	@Override
	public boolean isSupportMethod(String methodName) {
		return false;
	}

	/**
	 * 调用第三方提供的功能
	 *
	 * @param activity      activity
	 * @param functioType   功能类型
	 * @param extendsParams 参数
	 * @return
	 */
	@Override
	public String callFunction(Activity activity, int functioType, String extendsParams) {
		return null;
	}

	/**
	 * 请求扩展信息，结果通过afterExtendSDK回调给游戏
	 */
	@Override
	public String getExtrasConfig(String type) {
		// 请求::聚运额外参数
		if (type.equals(FusionExtendListenerType.getDesc(FusionExtendListenerType.FS_EXTRA_INFO))) {
			// Only the FS_EXTRA_INFO type starts a request, and type must be non-null because
			// equals is called on it. The result reaches the game later through afterExtendSDK, so
			// this method returns null whatever the type. It uses _appActivity, so setAppActivity
			// must already have been called.
			JyApiManager.getInstance().callFsExtInfoRequest(_appActivity, new JyRequestCallback() {
				@Override
				public boolean onRequestCallback(int type, boolean result, String extInfo) {
					afterExtendSDK(FusionExtendListenerType.FS_EXTRA_INFO, extInfo);
					return false;
				}
			});
		}
		return null;
	}

	@Override
	public SDKUserInfo queryUserInfo() {
		return null;
	}

	/**
	 * 获取本地保存的登录扩展参数
	 */
	public Map<String, String> getFsLoginExts() {
		return FsLocalSaveHelper.getInstance().getFsLoginExts();
	}

	/**
	 * 设置支付对外接口额外的自定义参数
	 *
	 * @param fsPayExts 参数集合
	 */
	public void setFsPayExts(Map<String, String> fsPayExts) {
		FsLocalSaveHelper.getInstance().setFsPayExts(fsPayExts);
	}

	public void callCheckSdk(Activity activity, Map<String, String> userExts, ApiCheckSdkCallback apiCheckSdkCallback) {
		JyApiManager.getInstance().callCheckSdk(activity, userExts, apiCheckSdkCallback);
	}

	/**
	 * 切换帐号，默认直接重新登录
	 *
	 * @param activity activity
	 */
	@Override
	public void switchLogin(Activity activity, String changeAccountInfo) {
		// Passes changeAccountInfo as login's second argument, which the subclasses here store as
		// the login platform name.
		login(activity, changeAccountInfo);
	}

	/**
	 * sdk调用成功后,通知fs客户端初始化成功
	 */
	@Override
	public void afterInitSDK() {
		// Success is reported with error code 0 and an empty message.
		afterInitSDK(true, 0, "");
	}

	@Override
	public void afterInitSDKFailed(int loginCode, String errMsg) {
		afterInitSDK(false, loginCode, errMsg);
	}


	/**
	 * _isSdkInitSucc is set only when a listener is registered; with no listener the flag keeps
	 * its previous value and nobody is notified.
	 */
	private void afterInitSDK(boolean isInitSuccess, int errCode, String errMsg) {
		JyLog.i("afterInitSDK,isInitSuccess=" + isInitSuccess);
		FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			if (isInitSuccess) {
				this._isSdkInitSucc = true;
				fsListener.onInitSuccess();
			} else {
				this._isSdkInitSucc = false;
				// The failure callback receives a leading 2 along with the channel's code and
				// message, the same form as the login, logout and pay failure paths.
				fsListener.onInitFailed(2, errCode, errMsg);
			}
		}
	}

	/**
	 * sdk调用成功后,通知fs客户端登出成功
	 */
	@Override
	public void afterLogoutSDK() {
		afterLogoutSDK(true, 0, "");
	}

	@Override
	public void afterLogoutSDKFailed(int logoutCode, String errMsg) {
		afterLogoutSDK(false, logoutCode, errMsg);
	}

	private void afterLogoutSDK(final boolean isSuccess, final int logoutCode, final String errMsg) {
		JyLog.i("afterLogoutSDK,isSuccess=" + isSuccess);
		final FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			// The notification runs 500 ms later on a new thread and is then posted to the UI
			// thread through _appActivity, so setAppActivity must have been called. If the sleep
			// is interrupted, the game is never notified.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
						_appActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isSuccess) {
									// Logout state is set to true only on success and only inside
									// this delayed task, not when afterLogoutSDK is first called.
									FsLocalSaveHelper.getInstance().setLogoutState(true);
									fsListener.onLogoutSuccess();
								} else {
									fsListener.onLogoutFailed(2, logoutCode, errMsg);
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}

	@Override
	public void afterExitSDK() {
		JyLog.i("afterExitSDK");
		final FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			fsListener.onExitSuccess();
		}
	}

	@Override
	public void afterLoginSDKFailed(int loginCode, String errMsg) {
		JyLog.i("afterLoginSDKFailed");
		final FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		// Uses the platform name the subclass stored at login, whereas the one-argument
		// afterLoginSDK uses the configured SDK name instead.
		String platformName = FsLocalSaveHelper.getInstance().getLoginPlatform();
		if (fsListener != null) {
			fsListener.onLoginFailed(platformName, 2, loginCode, errMsg);
		}
	}

	/**
	 * sdk调用成功后,通知fs客户端登录成功
	 *
	 * @param sdkUserLoginRet sdk验证接口返回参数
	 */
	@Override
	public void afterLoginSDK(ApiLoginAccount sdkUserLoginRet) {
		String platformName = FusionConfigHelper.getInstance().getSdkName();
		// Calls the full variant with the configured SDK name as platform and no follow-up
		// callback.
		afterLoginSDK(_appActivity, sdkUserLoginRet, platformName, null);
	}

	/**
	 * sdk调用成功后,通知fs客户端登录成功
	 *
	 * @param sdkUserLoginRet sdk验证接口返回参数
	 */
	public void afterLoginSDK(final Activity activity, final ApiLoginAccount sdkUserLoginRet, final String platformName, final IAdapterCallback callback) {
		JyLog.i("afterLoginSDK");
		// The login result is stored and the logout state cleared before server verification, so
		// both changes hold even if verification never calls back.
		FsLocalSaveHelper.getInstance().setSdkUserLoginRet(sdkUserLoginRet);
		FsLocalSaveHelper.getInstance().setLogoutState(false);
		String sdkName = getSdkName();
		// 向聚运服务端验证渠道登录信息,通过后再回调游戏登录成功
		JyApiManager.getInstance().callLoginAccount(activity, sdkName, platformName, sdkUserLoginRet, new ApiLoginAccountCallback() {
			@Override
			public void onLoginAccountCallback(LoginUserInfo loginUserInfo) {
				final FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
				if (fsListener != null) {
					fsListener.onLoginSuccess(platformName, loginUserInfo);

					if (callback != null) {
						callback.onCallback();
					}
				}
				// 统计
				ThirdSdkUtil.getInstance().statLoginAccount(activity, platformName, sdkUserLoginRet.accountName);
			}
		});
	}

	/**
	 * sdk调用成功后,通知fs客户端支付成功
	 */
	@Override
	public void afterPaySDK() {
		afterPaySDK(true, 0, "");

		// Only the success path also informs third-party components, passing the stored pay
		// parameters; afterPaySDKFailed does not.
		ThirdComponentsUtil.getInstance().onPaySuccess(_appActivity, FsLocalSaveHelper.getInstance().getFsPayParams());
	}

	@Override
	public void afterPaySDKFailed(int payCode, String errMsg) {
		afterPaySDK(false, payCode, errMsg);
	}

	/**
	 * 通知fs客户端支付结果
	 *
	 * @param isPaySuccess 是否成功
	 * @param errCode      错误码
	 * @param errMsg       错误消息
	 */
	private void afterPaySDK(boolean isPaySuccess, int errCode, String errMsg) {
		JyLog.i("afterPaySDK,isPaySuccess=" + isPaySuccess);
		FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			if (isPaySuccess) {
				fsListener.onPaySuccess();
			} else {
				fsListener.onPayFailed(2, errCode, errMsg);
			}
		} else {
			// Unlike the other after* methods, a missing listener here is logged as an error.
			JyLog.e("afterPaySDK，未设置SDK支付监听器,无法回调支付结果");
		}
	}

	/**
	 * 向聚运服务端发送支付通知
	 */
	public void afterPayNotify(final Activity context, final FsOrderInfo fsOrderInfo, final String payTokens) {
		JyLog.i("afterPayNotify");
		// 统一从配置文件获取APP SDK类型
		String sdkName = FusionConfigHelper.getInstance().getSdkName();
		// The SDK name always comes from config, not from any caller-supplied platform name.
		JyApiManager.getInstance().callPayNotify(context, sdkName, fsOrderInfo, payTokens);
	}

	/**
	 * 通知fs客户端额外信息
	 */
	@Override
	public void afterExtendSDK(int extendType, String extendMessage) {
		JyLog.i("afterExtendSDK");
		FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			fsListener.onExtendResult(extendType, extendMessage);
		}
	}

	@Override
	public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
	}

	@Override
	public void showFloatView(Activity activity, boolean isShow) {
	}

	@Override
	public void showUserCenter(Activity activity, boolean isShow) {
	}

	/**
	 * 应用生命周期
	 */
	@Override
	public void onCreate(Activity context) {
	}

	@Override
	public void onStart(Activity context) {
		// Lifecycle methods that forward to ThirdComponentsUtil are onStart, onResume, onPause,
		// onStop and onDestroy; the rest are empty, so subclasses that override them should call
		// super to keep that forwarding.
		ThirdComponentsUtil.getInstance().onStart(context);
	}

	@Override
	public void onRestart(Activity context) {

	}

	@Override
	public void onResume(Activity context) {
		ThirdComponentsUtil.getInstance().onResume(context);
	}

	@Override
	public void onPause(Activity context) {
		ThirdComponentsUtil.getInstance().onPause(context);
	}

	@Override
	public void onStop(Activity context) {
		ThirdComponentsUtil.getInstance().onStop(context);
	}

	@Override
	public void onDestroy(Activity context) {
		ThirdComponentsUtil.getInstance().onDestroy(context);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Intent newIntent) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public String getPayTokens() {
		// Default pay tokens are an empty string, never null.
		return "";
	}

}
