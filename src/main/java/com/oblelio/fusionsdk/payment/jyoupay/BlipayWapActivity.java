/*
 * Shows a payment web page in a portrait WebView and detects success by watching the URLs of
 * finished pages. onCreate registers the activity with PayActivityCollector, inflates a layout by
 * name and reads the start and success URLs from the intent. initView then configures the WebView
 * and loads the start URL. Each page start shows the loading layout and each page finish shows the
 * content. A finished URL that extends the success URL fires onPaySuccess once and closes all
 * collected activities; onDestroy unregisters this one.
 */
package com.oblelio.fusionsdk.payment.jyoupay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.resource.base.BaseActivity;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;

@SuppressLint("SetJavaScriptEnabled")
public class BlipayWapActivity extends BaseActivity {

	private LinearLayout contentLayout, loadingLayout;
	private WebView aliPayWebView;
	private FsListener jySDKFsListener;
	private String alipayWapUrl;
	private String alipaySuccessUrl;
	private boolean isCallback = false;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The orientation request is made only when portrait is not already requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		PayActivityCollector.addActivity(this);
		view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this,
				"jy_act_alipay_layout");
		setContentView(view);

		// The listener is read once here, so one registered after creation is not used by this
		// page.
		jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
		alipaySuccessUrl = getIntent().getStringExtra("alipaySuccessUrl");
		alipayWapUrl = getIntent().getStringExtra("alipayWapUrl");
		initView();

	}

	private void initView() {

		// Views are found by tag, so the inflated layout has to carry these three tags; a missing
		// tag leaves null and fails at its first use below.
		aliPayWebView = (WebView) view.findViewWithTag("alipay_content_wv");

		loadingLayout = (LinearLayout) view.findViewWithTag("alipay_loading_ly");
		contentLayout = (LinearLayout) view.findViewWithTag("alipay_content_ly");

		WebSettings webSettings = aliPayWebView.getSettings();
		aliPayWebView.setVerticalScrollBarEnabled(false);
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		String appCacheDir = getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Before KitKat, images are held back during the first load and switched on in
		// onPageFinished.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			aliPayWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			aliPayWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		aliPayWebView.setWebChromeClient(mChromeClient);
		aliPayWebView.setWebViewClient(mWebViewClient);

		loadUrl(alipayWapUrl);

	}

	private WebChromeClient mChromeClient = new WebChromeClient() {
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Every origin's location request is refused and the refusal is not remembered.
			callback.invoke(origin, false, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, redirects included, is loaded back into this same WebView, so
			// links never leave the activity.
			aliPayWebView.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}
			loadingLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

			if (url.length() > alipaySuccessUrl.length()
					&& alipaySuccessUrl.equals(url.substring(0,
							alipaySuccessUrl.length())) && !isCallback) {
				isCallback = true;
				if (jySDKFsListener != null) {
					jySDKFsListener.onPaySuccess();
				}
				PayActivityCollector.finishAll();
			}

			// An exact match closes only this activity and reports nothing to the listener.
			if (url.equals(alipaySuccessUrl)) {
				finish();
			}

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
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
		if (aliPayWebView != null) {
			aliPayWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayActivityCollector.removeActivity(this);
	}

}
