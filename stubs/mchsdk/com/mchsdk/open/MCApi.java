/*
 * Stand-in for the juzi channel SDK (com.mchsdk.open), a channel sign-in and billing SDK that no
 * registry serves. It holds only the members SDKjuziAdapter calls; see MCApi.
 */
package com.mchsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * The stand-in channel SDK. It shows no account screens and talks to no server: its login answers
 * with the account the run set by setLoginAccount (success, 1, with a fresh token) or fails (-1)
 * when none is set; its pay always answers unpaid ("2"); its exit dialog is a plain dialog whose
 * buttons give exit (-2) or stay (1). Each call is logged under the tag "MCApi". Answers arrive on
 * the main thread, as a channel SDK's would.
 */
public class MCApi {
	private static final String TAG = "MCApi";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String loginAccount;

	/** The account the channel's login screen would sign in; null makes login fail. */
	public void setLoginAccount(String account) {
		loginAccount = account;
	}

	public void setParams(String promoteId, String promoteAccount, String gameId, String gameName, String appId, String visitKey, String sdkAddress) {
		Log.i(TAG, "setParams " + promoteId + "," + promoteAccount + "," + gameId + "," + gameName + "," + appId + "," + visitKey + "," + sdkAddress);
	}

	public void init(Context context, final IGPSDKInitObsv obsv) {
		Log.i(TAG, "init");
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				obsv.onInitFinish(new GPSDKInitResult());
			}
		});
	}

	public void initExitFromPersonInfoParams(IGPExitObsv obsv) {
		Log.i(TAG, "initExitFromPersonInfoParams");
	}

	public void startlogin(Activity activity, final IGPUserObsv obsv) {
		final String account = loginAccount;
		Log.i(TAG, "startlogin " + account);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				obsv.onFinish(account == null ? new GPUserResult(-1, null, null) : new GPUserResult(1, account, UUID.randomUUID().toString()));
			}
		});
	}

	public void startFloating(Activity activity) {
		Log.i(TAG, "startFloating");
	}

	public void stopFloating(Activity activity) {
		Log.i(TAG, "stopFloating");
	}

	public void pay(Activity activity, OrderInfo order, final PayCallback callback) {
		Log.i(TAG, "pay " + order.productName + "," + order.amount + "," + order.extendInfo);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.callback("2");
			}
		});
	}

	public void exitDialog(Activity activity, final IGPExitObsv obsv) {
		Log.i(TAG, "exitDialog");
		new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						obsv.onExitFinish(new GPExitResult(-2));
					}
				}).setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						obsv.onExitFinish(new GPExitResult(1));
					}
				}).show();
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}
}
