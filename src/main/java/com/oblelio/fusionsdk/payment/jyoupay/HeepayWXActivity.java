/*
 * Shows a web payment page in a portrait WebView, sends weixin: links to an external app, and
 * reports success or failure from the URLs of finished pages. onCreate registers the activity with
 * PayActivityCollector, reads the start and result URLs from the intent and resets the order
 * state; initView configures the WebView and loads the start URL. shouldOverrideUrlLoading,
 * onPageFinished and onActivityResult share mOrderUrl and mWXPayUrl to track an order handed to
 * the external app. The first result URL seen decides the outcome, and isCallback blocks any later
 * report.
 */
package com.oblelio.fusionsdk.payment.jyoupay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.util.JyLog;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class HeepayWXActivity extends Activity {

	private LinearLayout contentLayout;
	private LinearLayout loadingLayout;
	private WebView heepPayWebView;
	private FsListener jySDKFsListener;
	private String heepPayUrl;
	private String heepPaySuccessUrl;
	private View view;
	private boolean isCallback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		PayActivityCollector.addActivity(this);
		view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this,
				"jy_act_heepay_layout");
		setContentView(view);

		heepPayUrl = getIntent().getStringExtra("heePayH5Url");
		heepPaySuccessUrl = getIntent().getStringExtra("heePayH5SuccessUrl");
		// The older extra keys are read only when both newer ones are empty; if just one is empty,
		// it stays empty.
		if (TextUtils.isEmpty(heepPayUrl) && TextUtils.isEmpty(heepPaySuccessUrl)) {
			heepPaySuccessUrl = getIntent().getStringExtra("heePaySuccessUrl");
			heepPayUrl = getIntent().getStringExtra("heepayUrl");
		}
		jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();

		mOrderUrl = null;
		mWXPayUrl = null;

		initView();
	}

	private void initView() {

		heepPayWebView = (WebView) view.findViewWithTag("heepay_content_wv");

		loadingLayout = (LinearLayout) view.findViewWithTag("heepay_loading_ly");
		contentLayout = (LinearLayout) view.findViewWithTag("heepay_content_ly");

		WebSettings webSettings = heepPayWebView.getSettings();
		heepPayWebView.setVerticalScrollBarEnabled(false);
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		String appCacheDir = getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			heepPayWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			heepPayWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		heepPayWebView.setWebChromeClient(mChromeClient);
		heepPayWebView.setWebViewClient(mWebViewClient);

		loadUrl(heepPayUrl);

	}

	// Set when a weixin: link has been handed to another app and cleared when a page from the host
	// checked in onPageFinished finishes; while it is set, tenpay page loads are held back.
	protected String mOrderUrl = null;
	// Set together with mOrderUrl and cleared in onActivityResult, so it is null once the user has
	// come back from the launched app.
	protected String mWXPayUrl = null;// 微信支付返回时清空此地址

	private WebChromeClient mChromeClient = new WebChromeClient() {
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			callback.invoke(origin, false, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			JyLog.e("shouldOverrideUrlLoading =" + url);
			boolean defaultValue = true;
			// weixin: links open in an external app through an ACTION_VIEW intent with request
			// code 1; the WebView never loads them because the method returns true.
			if (url.startsWith("weixin:")) // 微信客户端支付
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivityForResult(intent, 1);
					mOrderUrl = url;
					mWXPayUrl = url;
				} catch (ActivityNotFoundException e) {
					// With no app to handle the link, both URLs stay unset, so later tenpay pages
					// load normally.
					Toast.makeText(HeepayWXActivity.this, "请先安装微信!", Toast.LENGTH_SHORT).show();
				}
			} else if (url.contains("//wx.tenpay.com/")
					&& mOrderUrl != null) {// 微信浏览器
				if (null == mWXPayUrl) {
					Toast.makeText(HeepayWXActivity.this, "正在同步信息, 请稍后",
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Other URLs take the default WebViewClient answer, which lets the WebView load
				// them itself.
				defaultValue = super.shouldOverrideUrlLoading(view, url);
			}
			return defaultValue;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			JyLog.e("onPageFinished =" + url);
			if (url.contains("zhongxin.junka.com")) {
				mOrderUrl = null;
			}
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

			// 地址包含匹配的成功字符串，代表支付成功
			if (url.contains(heepPaySuccessUrl + "?result=1")
					&& isCallback == false) {
				if (jySDKFsListener != null) {
					jySDKFsListener.onPaySuccess();
				}
				isCallback = true;
				PayActivityCollector.finishAll();
			}

			// 地址包含匹配的失败字符串，代表支付失败
			if (url.contains(heepPaySuccessUrl + "?result=0")
					&& isCallback == false) {
				if (jySDKFsListener != null) {
					jySDKFsListener.onPayFailed(2,
							JySDKStateCode.JYSDK_PAY_FAIL, "支付失败");
				}
				isCallback = true;
				finish();
			}

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			JyLog.e("onPageStarted =" + url);
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}

	};

	private void loadUrl(String url) {
		if (heepPayWebView != null) {
			heepPayWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayActivityCollector.removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any result code, since returning here only means the user has left the
		// external app.
		mWXPayUrl = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

}
