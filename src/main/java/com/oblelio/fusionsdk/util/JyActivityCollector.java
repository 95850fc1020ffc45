/*
 * Tracks screens the SDK opens so that finishAll can finish each one not already finishing and
 * then empty the list. Entries leave the list no other way.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * sdk打开的界面，退出时统一关闭
 */
public class JyActivityCollector {
	private static List<Activity> activities = new ArrayList<>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
