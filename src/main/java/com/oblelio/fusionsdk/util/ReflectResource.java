/*
 * Wraps a Resources object and a package name to read string resources by name. Each getInstance
 * call builds a new wrapper.
 */
package com.oblelio.fusionsdk.util;

import android.content.res.Resources;

/**
 * 按名称读取应用资源
 */
public class ReflectResource {
	private Resources resources;
	private String packageName;

	private ReflectResource(Resources resources, String packageName) {
		this.resources = resources;
		this.packageName = packageName;
	}

	public static ReflectResource getInstance(Resources resources, String packageName) {
		return new ReflectResource(resources, packageName);
	}

	/**
	 * 资源不存在时为null
	 */
	public String getResApkString(String name) {
		int id = resources.getIdentifier(name, "string", packageName);
		// getIdentifier returns 0 for an unknown name, which is why 0 maps to null.
		return id == 0 ? null : resources.getString(id);
	}
}
