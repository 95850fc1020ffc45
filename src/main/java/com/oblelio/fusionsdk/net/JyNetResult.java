package com.oblelio.fusionsdk.net;

/**
 * 一次网络请求的结果
 */
public class JyNetResult {
	/** 是否得到了200响应 */
	public boolean isNetworkSucc;
	/** 响应内容，失败时为错误描述 */
	public String resultContent;
}
