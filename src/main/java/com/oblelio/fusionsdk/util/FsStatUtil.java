/*
 * Reads device and app facts for statistics. Each getter queries the system on every call, and
 * nothing is cached.
 */
package com.oblelio.fusionsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 统计用的设备与应用信息
 */
public class FsStatUtil {

	/**
	 * 设备标识(ANDROID_ID)
	 */
	public static String getFacNo(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceInfo() {
		// For example, maker acme, model X1 and release 10 give "acme X1,Android 10".
		return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 没有读取权限时为空串
	 */
	public static String getPhoneIMEI(Context context) {
		try {
			// getImei needs API 26 and the phone-state permission. A SecurityException or a null
			// result both become the empty string.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A package name that cannot be found yields the empty string rather than an
			// exception.
			return "";
		}
	}
}
