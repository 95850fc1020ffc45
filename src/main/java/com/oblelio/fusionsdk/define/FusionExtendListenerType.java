/*
 * Maps an extend callback type to its name; any code other than 2 gives an empty string.
 */
package com.oblelio.fusionsdk.define;

/**
 * 扩展回调类型
 */
public class FusionExtendListenerType {
	/** 聚运额外参数 */
	public static final int FS_EXTRA_INFO = 2;

	public static String getDesc(int type) {
		return type == FS_EXTRA_INFO ? "fs_extra_info" : "";
	}
}
