/*
 * One eagerly built instance handles channel statistics and payment. statLoginAccount only logs,
 * and pay3rdSdk logs the bill number and then reports a failed payment.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;

import org.json.JSONObject;

/**
 * 第三方渠道sdk的统计与支付入口。本项目未接入任何第三方渠道sdk：统计只记录日志，支付回复未支付。
 */
public class ThirdSdkUtil {
	private static ThirdSdkUtil instance = new ThirdSdkUtil();

	public static ThirdSdkUtil getInstance() {
		return instance;
	}

	public void statLoginAccount(Activity activity, String platformName, String accountName) {
		JyLog.i("ThirdSdk statLoginAccount,platform=" + platformName + ",account=" + accountName);
	}

	public void pay3rdSdk(Activity activity, FsOrderInfo orderInfo, GameRoleInfo gameRoleInfo, JSONObject jsPayArgs) {
		JyLog.e("pay3rdSdk,no third-party sdk,bill " + orderInfo.getFsBillNo() + " not paid");
		// With no listener registered, the failure is only logged and the game hears nothing.
		// Otherwise type 2 and JYSDK_PAY_FAIL go to onPayFailed.
		FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
		if (fsListener != null) {
			fsListener.onPayFailed(2, JySDKStateCode.JYSDK_PAY_FAIL, "没有可用的第三方支付");
		}
	}
}
