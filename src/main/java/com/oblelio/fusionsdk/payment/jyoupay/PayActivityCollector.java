/*
 * Keeps a process-wide list of payment screens so they can be closed together once payment ends.
 * finishAll finishes each screen that is not already finishing, but it does not empty the list;
 * only removeActivity takes entries out.
 */
package com.oblelio.fusionsdk.payment.jyoupay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付相关界面，支付结束后统一关闭
 */
public class PayActivityCollector {
	private static List<Activity> activities = new ArrayList<>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// Loops over a copy, so removeActivity calls made during the loop cannot disturb it.
		for (Activity activity : new ArrayList<>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
