package com.oblelio.fusionsdk.entity;

/**
 * 初始化参数
 */
public class FsInitParams {
	/** 渠道标识 */
	public String channel_tag;
}
