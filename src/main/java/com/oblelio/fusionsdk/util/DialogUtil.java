/*
 * Owns at most one progress dialog per instance. Showing a dialog closes the previous one first,
 * and dismissing clears the reference, so a second dismiss does nothing.
 */
package com.oblelio.fusionsdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 网络请求加载框，可在工作线程关闭
 */
public class DialogUtil {
	private static DialogUtil instance;
	private ProgressDialog loadingDialog;

	/**
	 * Package-private so that LoadingProgressDialog can hold its own instance apart from the
	 * shared one.
	 */
	DialogUtil() {
	}

	public static synchronized DialogUtil getInstance() {
		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}

	public void showLoadingDialog(Context context, String tip) {
		dismissLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(TextUtils.isEmpty(tip) ? "加载中，请稍候...." : tip);
		// Not cancelable, so only dismissLoadingDialog closes it.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * Dialog.dismiss 在非界面线程调用时会转到界面线程执行
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
