/*
 * Adapts the fusion layer to KKUU through the KKUUSDKHelper and KKUULocalSaveHelper utilities.
 * Init stores this adapter, the application context and the game parameters in
 * KKUULocalSaveHelper, then starts the SDK and reports success from its callback. A local flag
 * gates login, logout, exit and the float view. Logout is decided from the login state kept in
 * KKUULocalSaveHelper, and pay always reports failure.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KKUUGameParams;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.JyInitSDKCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUGameUtil;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import org.json.JSONObject;

public class SDKkkuuAdapter extends BaseAdapter {
	/**
	 * Set true inside initKKUUSDK before the SDK's init callback fires, never set back to false,
	 * and checked before login, logout, exit and the float view.
	 */
	private boolean isInitKkuuSuccess;

	@Override
	public void initSDK(Activity activity) {
		// Passes itself as the adapter helper that the KKUU utilities keep.
		initKKUUSDK(activity, this);
	}

	@Override
	public void login(Activity activity, String platformName) {
		FsLocalSaveHelper.getInstance().setLoginPlatform(platformName);
		// Before init has started, login only records the platform name and tells the game
		// nothing.
		if (isInitKkuuSuccess) {
			loginKKUU(activity);
		}
	}

	@Override
	public void logout(Activity activity) {
		if (isInitKkuuSuccess) {
			FsListener logoutNotifyListener = FsLocalSaveHelper.getInstance().getFsListener();
			logoutKKUU(logoutNotifyListener, false);
		}
	}

	@Override
	public void exit(Activity activity) {
		if (isInitKkuuSuccess) {
			exitKKUU();
		}
	}

	@Override
	public void showFloatView(Activity activity, boolean isShow) {
		if (isInitKkuuSuccess) {
			createFloatView(activity, isShow);
		}
	}

	public void initKKUUSDK(final Activity activity, BaseAdapter adapterHelper) {
		KKUULocalSaveHelper.getInstance().setAdapterHelper(adapterHelper);
		KKUULocalSaveHelper.getInstance().setContext(activity.getApplicationContext());
		initGameParams(activity);
		// The flag is raised before KKUUSDKHelper.initSDK, so the guarded calls are allowed while
		// init is still running.
		isInitKkuuSuccess = true;
		KKUUSDKHelper.initSDK(activity, new JyInitSDKCallback() {
			@Override
			public void initCallback() {
				JyUtil.showTip(activity, "初始化成功！");

				// Init success is reported only from this callback, after the tip is shown.
				afterInitSDK();
			}
		});
	}

	private void initGameParams(Activity activity) {
		String strGameID = getSdkParam("kkuu_game_id");
		KKUUGameParams kkuuGameParams = new KKUUGameParams();
		// Integer.parseInt throws NumberFormatException if kkuu_game_id is missing or not numeric,
		// which stops initKKUUSDK before the flag or SDK init is reached.
		kkuuGameParams.setGameId(Integer.parseInt(strGameID));
		kkuuGameParams.setIpAddress(KKUUGameUtil.getIpAddress(activity)); // 本机IP
		kkuuGameParams.setJyHardwareId(KKUUGameUtil.getHardwareId(activity));
		kkuuGameParams.setJyPhoneInfo(KKUUGameUtil.getPhoneInfo());
		kkuuGameParams.setServerId("0");
		KKUULocalSaveHelper.getInstance().setKkuuGameParams(kkuuGameParams);
	}

	private void createFloatView(Activity activity, boolean isShow) {
		JyLog.i("createFloatView");
		// 创建Float KKUUFloatView
		KKUUFloatView.getInstance().jyCreateFloatView(activity);
		KKUUFloatView.getInstance().jyShowFloatView(0, 0.7, isShow);
	}

	private void logoutKKUU(FsListener logoutNotifyListener, boolean isShowExitBt) {
		// Stored even when no listener is set; logout always passes false.
		KKUULocalSaveHelper.getInstance().setShowExitBt(isShowExitBt);
		if (logoutNotifyListener != null) {
			// Only a login state of 10001 leads to logout: it becomes 1004 and the listener is
			// called directly, so there is no 500 ms delay and the base class's logout state is
			// not changed.
			if (KKUULocalSaveHelper.getInstance().getLoginState() == 10001) {
				KKUULocalSaveHelper.getInstance().setLoginState(1004);
				logoutNotifyListener.onLogoutSuccess();
			} else {
				JyLog.e("logout 暂未登录不可使用退出账号");
			}
		} else {
			JyLog.e("logoutJyCallbackListener not set");
		}
	}

	private void loginKKUU(Activity activity) {
		KKUUSDKHelper.loginKKUUSDK(activity);
	}

	private void exitKKUU() {
		// Local KKUU state is released before the SDK exit call.
		KKUULocalSaveHelper.getInstance().releaseInstance();
		KKUUSDKHelper.exitKKUU();
	}

	@Override
	public void pay(Activity activity, FsOrderInfo orderInfo, GameRoleInfo gameRoleInfo, JSONObject jsPayArgs) {
		// No payment is attempted; every call fails with code -1 and this tip as the message.
		String tip = "程序错误，请联系GM，KKUU平台没有自己独立SDK支付系统";
		// 无法实现
		JyLog.e(tip);
		// 支付失败
		afterPaySDKFailed(-1, tip);
	}

	@Override
	public boolean isShowExitDialog() {
		// Returns false, unlike adapters whose exit() shows a channel dialog.
		return false;
	}
}
