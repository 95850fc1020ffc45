package com.oblelio.fusionsdk.inf;

/**
 * 网络请求结果回调
 */
public interface JyRequestCallback {
	/**
	 * @param requestType 请求类型
	 * @param isReturnSucc 网络是否请求成功
	 * @param result 返回内容，失败时为错误描述
	 */
	boolean onRequestCallback(int requestType, boolean isReturnSucc, String result);
}
