/*
 * Plain string constants, so any lookup against them is case-sensitive: kkuu and KKUU differ.
 */
package com.oblelio.fusionsdk.define;

/**
 * 渠道sdk名称与登录平台名称
 */
public class FusionPlatform {
	public static final String SDK_MSDK = "msdk";
	public static final String SDK_YSDK = "ysdk";
	public static final String SDK_KKUU = "kkuu";
	public static final String Platform_KKUU = "KKUU";
}
