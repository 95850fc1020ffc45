/*
 * Base for one server call: subclasses supply the request body through getDataJson, and the
 * network layer passes the raw outcome to onRequestCallback. A success is flattened into a map and
 * passed on with its code and msg. A failure opens a dialog whose two buttons call the network
 * error hooks.
 */
package com.oblelio.fusionsdk.inf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求回调：组装请求数据，把服务端返回的json解析为Map；网络失败时让玩家选择重试或取消
 */
public abstract class ApiRequestCallback implements JyRequestCallback {
	private Activity context;
	private String url;

	/**
	 * @param loadingTip 请求中的提示，加载框由发送请求的工作线程显示
	 */
	public ApiRequestCallback(Activity context, String loadingTip, String url) {
		this(context, url);
	}

	public ApiRequestCallback(Activity context, String url) {
		this.context = context;
		this.url = url;
	}

	public Activity getContext() {
		return context;
	}

	@Override
	public boolean onRequestCallback(int requestType, boolean isReturnSucc, String result) {
		// On failure false is returned and nothing reaches onApiRequestCallback; what happens next
		// depends on the player's choice.
		if (!isReturnSucc) {
			JyLog.e("api request fail,type=" + requestType + ",url=" + url + "," + result);
			showNetworkErrDialog(result);
			return false;
		}
		Map<String, Object> returnVals = new HashMap<>();
		try {
			JSONObject json = new JSONObject(result);
			// Only top-level keys are copied, and nested objects stay as JSONObject or JSONArray
			// values; for {"code":0,"msg":"ok"} the map holds 0 and "ok".
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				returnVals.put(key, json.get(key));
			}
		} catch (JSONException e) {
			JyLog.e("api result is not json:" + result, e);
			// A body that is not JSON still reaches onApiRequestCallback as code -1, so subclasses
			// handle bad replies and server errors on one path.
			returnVals.put("code", -1);
			returnVals.put("msg", "数据解析错误");
		}
		onApiRequestCallback((Integer) returnVals.get("code"), (String) returnVals.get("msg"), returnVals);
		return true;
	}

	private void showNetworkErrDialog(final String result) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not cancelable, so the dialog closes only through retry or cancel.
				new AlertDialog.Builder(context).setTitle("网络错误").setMessage(result).setCancelable(false)
						.setPositiveButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onNetworkErrOkCallback();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onNetworkErrCancelCallback();
							}
						}).show();
			}
		});
	}

	/**
	 * 请求数据
	 */
	public abstract JyJsonObject getDataJson(FsInitParams fsInitParams) throws JSONException;

	public abstract void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals);

	/** 网络失败后玩家选择重试 */
	public abstract void onNetworkErrOkCallback();

	/** 网络失败后玩家选择取消 */
	public abstract void onNetworkErrCancelCallback();
}
