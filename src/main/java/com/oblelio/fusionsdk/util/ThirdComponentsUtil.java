/*
 * One eagerly built instance receives lifecycle and pay-success calls. For each call it only
 * writes an info line, "ThirdComponents" plus the event name, to the SDK log, and adapter tests
 * look for these lines.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsPayParams;

/**
 * 第三方组件(统计等)的生命周期与支付通知入口。本项目未接入任何第三方组件，只记录日志。
 */
public class ThirdComponentsUtil {
	private static ThirdComponentsUtil instance = new ThirdComponentsUtil();

	public static ThirdComponentsUtil getInstance() {
		return instance;
	}

	public void onStart(Activity activity) {
		JyLog.i("ThirdComponents onStart");
	}

	public void onResume(Activity activity) {
		JyLog.i("ThirdComponents onResume");
	}

	public void onPause(Activity activity) {
		JyLog.i("ThirdComponents onPause");
	}

	public void onStop(Activity activity) {
		JyLog.i("ThirdComponents onStop");
	}

	public void onDestroy(Activity activity) {
		JyLog.i("ThirdComponents onDestroy");
	}

	public void onPaySuccess(Activity activity, FsPayParams fsPayParams) {
		JyLog.i("ThirdComponents onPaySuccess");
	}
}
