/*
 * Client for the Fusion server. Each call method builds its request body at once on the calling
 * thread, from common fields plus its own, then queues the send on one background thread, so
 * requests go out one at a time in call order. The reply is posted to the given activity's UI
 * thread, where ApiRequestCallback parses it and the per-call handler acts. On a network failure a
 * retry dialog appears, and retry repeats the same call, building a fresh body.
 */
package com.oblelio.fusionsdk.net;

import android.app.Activity;
import android.net.Uri;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiCheckSdkCallback;
import com.oblelio.fusionsdk.inf.ApiLoginAccountCallback;
import com.oblelio.fusionsdk.inf.ApiPayRequestCallback;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.util.JyJsonObject;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚运融合服务端接口(地址为配置项 fs_server_url)。请求在后台线程依次发送，结果回到界面线程。
 */
public class JyApiManager {
	private static JyApiManager instance = new JyApiManager();

	/**
	 * Each request carries its type code to JyNetUtil and gets it back in the callback, where
	 * failure logs show it.
	 */
	private static final int REQUEST_LOGIN_ACCOUNT = 201;
	private static final int REQUEST_PAY = 202;
	private static final int REQUEST_PAY_NOTIFY = 203;
	private static final int REQUEST_CHECK_SDK = 204;
	private static final int REQUEST_EXT_INFO = 205;

	private ExecutorService netExecutor = Executors.newSingleThreadExecutor();

	public static JyApiManager getInstance() {
		return instance;
	}

	private static String getServerUrl(String action) {
		// Plain concatenation: the configured base must end where action names begin, and with no
		// fs_server_url the result is, for example, nulllogin_check.do.
		return FusionConfigHelper.getInstance().getSdkParam("fs_server_url") + action;
	}

	/**
	 * 向聚运服务端验证渠道登录信息，通过后回调用户信息，不通过时通知游戏登录失败
	 */
	public void callLoginAccount(final Activity activity, final String sdkName, final String platformName, final ApiLoginAccount sdkUserLoginRet, final ApiLoginAccountCallback callback) {
		post("login_check.do", REQUEST_LOGIN_ACCOUNT, new FsApiRequest(activity) {
			@Override
			void handleDataJson(JyJsonObject dataJson) throws JSONException {
				dataJson.put("sdk_name", sdkName);
				dataJson.put("platform", platformName);
				// sdkUserLoginRet is read here on the calling thread, so the body reflects the
				// login as it was at call time.
				dataJson.put("account_name", sdkUserLoginRet.accountName);
				dataJson.put("exts", new JSONObject(sdkUserLoginRet.exts));
			}

			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals) {
				// Only code 0 passes. Any other code, including -1 for an unparsable reply,
				// reaches the game listener as a login failure with type 2 and 2001, and the
				// callback is never called.
				if (code == 0) {
					LoginUserInfo loginUserInfo = new LoginUserInfo();
					loginUserInfo.fsUid = (String) returnVals.get("fs_uid");
					loginUserInfo.accountName = (String) returnVals.get("account_name");
					loginUserInfo.token = (String) returnVals.get("token");
					callback.onLoginAccountCallback(loginUserInfo);
				} else {
					FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
					// If the game has not set a listener yet, the failure is dropped.
					if (fsListener != null) {
						fsListener.onLoginFailed(platformName, 2, JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL, msg);
					}
				}
			}

			@Override
			public void onNetworkErrOkCallback() {
				// Retry rebuilds the body, so req_time is fresh while the login data stays the
				// same.
				callLoginAccount(activity, sdkName, platformName, sdkUserLoginRet, callback);
			}
		});
	}

	/**
	 * 请求下单
	 */
	public void callPayRequest(final Activity activity, final String sdkName, final FsPayParams fsPayParams, final GameRoleInfo gameRoleInfo, final String payTokens, final ApiPayRequestCallback callback) {
		post("pay_request.do", REQUEST_PAY, new FsApiRequest(activity) {
			@Override
			void handleDataJson(JyJsonObject dataJson) throws JSONException {
				dataJson.put("sdk_name", sdkName);
				// Read from the stored login when the body is built; before any login,
				// getLoginAccount returns null.
				dataJson.put("account_name", FsLocalSaveHelper.getInstance().getLoginAccount());
				dataJson.put("pay_money", fsPayParams.getPayMoney());
				dataJson.put("goods_id", fsPayParams.getGoodsId());
				dataJson.put("goods_name", fsPayParams.getGoodsName());
				dataJson.put("goods_desc", fsPayParams.getGoodsDesc());
				dataJson.put("goods_count", fsPayParams.getGoodsCount());
				dataJson.put("cp_ext", fsPayParams.getCpExt());
				dataJson.put("is_sandbox", fsPayParams.getIsSandbox());
				dataJson.put("pay_tokens", payTokens);
				Map<String, String> fsPayExts = FsLocalSaveHelper.getInstance().getFsPayExts();
				// pay_exts is added only when extra pay fields were stored in FsLocalSaveHelper.
				if (fsPayExts != null) {
					dataJson.put("pay_exts", new JSONObject(fsPayExts));
				}
			}

			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals) {
				// The whole map goes to the caller whatever the code, so the caller must check
				// code before using fs_bill_no or pay_args.
				callback.onPayRequestCallback(returnVals);
			}

			@Override
			public void onNetworkErrOkCallback() {
				callPayRequest(activity, sdkName, fsPayParams, gameRoleInfo, payTokens, callback);
			}
		});
	}

	/**
	 * 渠道支付完成后通知聚运服务端
	 */
	public void callPayNotify(final Activity activity, final String sdkName, final FsOrderInfo fsOrderInfo, final String payTokens) {
		post("pay_notify.do", REQUEST_PAY_NOTIFY, new FsApiRequest(activity) {
			@Override
			void handleDataJson(JyJsonObject dataJson) throws JSONException {
				dataJson.put("sdk_name", sdkName);
				dataJson.put("fs_bill_no", fsOrderInfo.getFsBillNo());
				dataJson.put("goods_id", fsOrderInfo.getGoodsId());
				// Sent as a number from getPayMoneyLong, so a non-integer amount is reported as 0;
				// pay_request sends the string instead.
				dataJson.put("pay_money", fsOrderInfo.getPayMoneyLong());
				dataJson.put("cp_ext", fsOrderInfo.getCpExt());
				dataJson.put("pay_tokens", payTokens);
			}

			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals) {
				// The reply is only logged; the game hears nothing from this call.
				JyLog.i("callPayNotify,code=" + code + ",msg=" + msg);
			}

			@Override
			public void onNetworkErrOkCallback() {
				callPayNotify(activity, sdkName, fsOrderInfo, payTokens);
			}
		});
	}

	/**
	 * 检查渠道用户信息
	 */
	public void callCheckSdk(final Activity activity, final Map<String, String> userExts, final ApiCheckSdkCallback callback) {
		post("check_sdk.do", REQUEST_CHECK_SDK, new FsApiRequest(activity) {
			@Override
			void handleDataJson(JyJsonObject dataJson) throws JSONException {
				dataJson.put("sdk_name", FusionConfigHelper.getInstance().getSdkName());
				dataJson.put("account_name", FsLocalSaveHelper.getInstance().getLoginAccount());
				dataJson.put("user_exts", new JSONObject(userExts));
			}

			@Override
			public void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals) {
				callback.onCheckSdkCallback(returnVals);
			}

			@Override
			public void onNetworkErrOkCallback() {
				callCheckSdk(activity, userExts, callback);
			}
		});
	}

	/**
	 * 请求聚运额外参数(GET)，结果原样交给回调
	 */
	public void callFsExtInfoRequest(final Activity activity, final JyRequestCallback callback) {
		// Unlike the POST calls, this GET carries its fields in the query string, which
		// Uri.Builder encodes.
		final String url = Uri.parse(getServerUrl("ext_info.do")).buildUpon()
				.appendQueryParameter("fs_app_id", String.valueOf(FusionConfigHelper.getInstance().getFsAppID()))
				.appendQueryParameter("channel_tag", FsLocalSaveHelper.getInstance().getFsInitParams().channel_tag)
				.build().toString();
		netExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The callback gets the raw reply string on the UI thread; no JSON parsing or
				// retry dialog applies unless the callback adds its own.
				JyNetUtil.getRequest(url, onUiThread(activity, callback), REQUEST_EXT_INFO);
			}
		});
	}

	private void post(String action, final int requestType, final FsApiRequest apiRequest) {
		final String url = getServerUrl(action);
		final String parames;
		try {
			// The body is built before queueing, so values come from FsLocalSaveHelper as they are
			// at call time; a JSONException logs and drops the request without any callback.
			parames = apiRequest.getDataJson(FsLocalSaveHelper.getInstance().getFsInitParams()).toString();
		} catch (JSONException e) {
			JyLog.e("build request data fail," + action, e);
			return;
		}
		netExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JyNetUtil.postRequest(url, onUiThread(apiRequest.getContext(), apiRequest), requestType, parames);
			}
		});
	}

	private static JyRequestCallback onUiThread(final Activity activity, final JyRequestCallback callback) {
		return new JyRequestCallback() {
			@Override
			public boolean onRequestCallback(final int requestType, final boolean isReturnSucc, final String result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onRequestCallback(requestType, isReturnSucc, result);
					}
				});
				// Returns before the wrapped callback has run, echoing only the network outcome;
				// the wrapped callback's own return value is discarded.
				return isReturnSucc;
			}
		};
	}

	/**
	 * 聚运接口请求，带上公共参数
	 */
	private abstract static class FsApiRequest extends ApiRequestCallback {
		FsApiRequest(Activity activity) {
			// The url passed up stays empty, so ApiRequestCallback's failure log shows no address;
			// post builds the real one.
			super(activity, "");
		}

		@Override
		public JyJsonObject getDataJson(FsInitParams fsInitParams) throws JSONException {
			JyJsonObject dataJson = new JyJsonObject();
			dataJson.put("req_time", JyUtil.now());
			dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
			dataJson.put("channel_tag", fsInitParams.channel_tag);
			// Common fields go in first, so a subclass that puts the same key overwrites them.
			handleDataJson(dataJson);
			return dataJson;
		}

		abstract void handleDataJson(JyJsonObject dataJson) throws JSONException;

		@Override
		public void onNetworkErrCancelCallback() {
			// Cancel only logs, so the game listener gets no failure for the abandoned request.
			JyLog.e("玩家取消了网络操作");
		}
	}
}
