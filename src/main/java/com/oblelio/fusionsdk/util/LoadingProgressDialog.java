/*
 * Shows a fixed payment-in-progress message through its own DialogUtil, so it neither closes nor
 * is closed by dialogs from DialogUtil.getInstance().
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;

/**
 * 支付加载框
 */
public class LoadingProgressDialog {
	private static LoadingProgressDialog instance;
	private DialogUtil dialogUtil = new DialogUtil();

	public static synchronized LoadingProgressDialog getInstance() {
		if (instance == null) {
			instance = new LoadingProgressDialog();
		}
		return instance;
	}

	public void showProgressDialog(Activity activity) {
		dialogUtil.showLoadingDialog(activity, "正在支付，请稍候....");
	}

	public void disProgressDialog() {
		dialogUtil.dismissLoadingDialog();
	}
}
