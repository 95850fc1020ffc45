/*
 * Answers whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException means it is absent.
 */
package com.oblelio.fusionsdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class JyGameHelper {
	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean hasInstallApk(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
