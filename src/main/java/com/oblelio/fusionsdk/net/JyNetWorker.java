/*
 * A second send path: it builds the request body the same way as JyApiManager.post and hands it to
 * KKUUWorkHandlerThread with the request object itself as the callback, adding no UI-thread
 * wrapper of its own. If the JSON cannot be built, the error is logged and nothing is sent.
 */
package com.oblelio.fusionsdk.net;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUWorkHandlerThread;
import com.oblelio.fusionsdk.util.JyLog;

import org.json.JSONException;

/**
 * 把接口请求交给KKUU工作线程发送
 */
public class JyNetWorker {

	public static void kkuuRequestData(String url, ApiRequestCallback apiRequest, int requestType) {
		try {
			String parames = apiRequest.getDataJson(FsLocalSaveHelper.getInstance().getFsInitParams()).toString();
			KKUUWorkHandlerThread.getInstance().startRequestData(apiRequest.getContext(), url, parames, apiRequest, requestType);
		} catch (JSONException e) {
			JyLog.e("kkuuRequestData,build request data fail", e);
		}
	}
}
