/*
 * Runs the Yee web payment in a WebView that is forced to portrait and registered with
 * PayActivityCollector. It loads myYeePayUrl and follows every link inside the WebView, except
 * WeChat pay links, which are handed to the WeChat app. When a finished page's URL starts with
 * myYeePaySuccessUrl, it reports success to the listener once and closes all pay screens. A
 * layout-change listener compares old and new bottoms to detect the soft keyboard and adjusts the
 * content margins.
 */
package com.oblelio.fusionsdk.payment.jyoupay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.JyGameHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.payment.PayManagement;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class YeepayActivity extends Activity implements View.OnLayoutChangeListener {
    private LinearLayout loadingLayout, contentLayout;
    private WebView yeePayWebView;
    private String yeePaySuccessUrl, yeePayUrl;
    // Set on the first success match, so onPaySuccess fires at most once even if success pages
    // finish again.
    private boolean isCallback = false;
    // The inflated root; the WebView callbacks also use it to find the loading and content layouts
    // again.
    private View view;

    private int screenHeight = 0; // 屏幕高度
    // Set in onCreate to a third of the display height; a bottom change larger than this counts as
    // the keyboard opening or closing.
    private int keyHeight = 0; // 软件盘弹起后所占高度阀值

    private WebChromeClient mChromeClient = new WebChromeClient() {
        // Refuses every geolocation request: the callback gets allow=false and retain=false.
        @Override
        public void onGeolocationPermissionsShowPrompt(
                String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("weixin://wap/pay?")) {
                if (JyGameHelper.hasInstallApk(YeepayActivity.this, PayManagement.WXPackageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    Toast.makeText(YeepayActivity.this, "亲，当前设备未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
                    loadUrl(yeePayUrl);
                }
            } else {
                yeePayWebView.loadUrl(url);
            }
            return true;
        }


        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
            // The layouts are looked up again if either field is null, because both callbacks
            // dereference them.
            if (loadingLayout == null || contentLayout == null) {
                loadingLayout = (LinearLayout) view.findViewWithTag("yeepay_loading_ly");
                contentLayout = (LinearLayout) view.findViewWithTag("yeepay_content_ly");
            }
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // The length check keeps substring in range. For a success URL of 20 characters, any
            // finished URL whose first 20 characters equal it, such as the success URL plus query
            // parameters, triggers success.
            if (url.length() >= yeePaySuccessUrl.length() && !isCallback) {
                if (yeePaySuccessUrl.equals(url.substring(0, yeePaySuccessUrl.length()))) {
                    isCallback = true;
                    FsListener jySDKFsListener = FsLocalSaveHelper.getInstance().getFsListener();
                    if (jySDKFsListener != null) {
                        jySDKFsListener.onPaySuccess();
                    }
                    PayActivityCollector.finishAll();
                }
            }
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (loadingLayout == null || contentLayout == null) {
                loadingLayout = (LinearLayout) view.findViewWithTag("yeepay_loading_ly");
                contentLayout = (LinearLayout) view.findViewWithTag("yeepay_content_ly");
            }
            loadingLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }


        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // 证书无效时不继续加载支付页面
            handler.cancel();
        }


    };

    // The extras must be read before initView, because initView loads yeePayUrl straight away.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        PayActivityCollector.addActivity(this);
        view = CustomResourceMgmt.getInstance(this).getYeepayLayout(this, "jy_act_yeepay_layout");
        setContentView(view);

        view.addOnLayoutChangeListener(this);
        // For example, a display 1920 pixels high gives a keyboard threshold of 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;

        yeePaySuccessUrl = this.getIntent().getStringExtra("myYeePaySuccessUrl");
        yeePayUrl = this.getIntent().getStringExtra("myYeePayUrl");
        initView();
    }

    private void initView() {
        yeePayWebView = (WebView) view.findViewWithTag("yeepay_content_wv");
        loadingLayout = (LinearLayout) view.findViewWithTag("yeepay_loading_ly");
        contentLayout = (LinearLayout) view.findViewWithTag("yeepay_content_ly");

        WebSettings webSettings = yeePayWebView.getSettings();
        yeePayWebView.setVerticalScrollBarEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);// 关闭Zoom

        webSettings.setAppCacheEnabled(true);


        String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Before KitKat, images are not loaded until onPageFinished turns automatic loading back
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            yeePayWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            yeePayWebView.getSettings().setLoadsImagesAutomatically(false);
        }

        yeePayWebView.setWebChromeClient(mChromeClient);
        yeePayWebView.setWebViewClient(mWebViewClient);
        loadUrl(yeePayUrl);

    }

    // Guarded because shouldOverrideUrlLoading can call this, and yeePayWebView is only set in
    // initView.
    private void loadUrl(String url) {
        if (yeePayWebView != null) {
            yeePayWebView.loadUrl(url);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The margin is 12dp converted to pixels, for example 36 at density 3. A zero old or new
        // bottom is ignored. A bottom that shrinks by more than keyHeight means the keyboard
        // opened, and margins are applied on all four sides. A bottom that grows by more than
        // keyHeight means it closed, and the bottom margin drops to 0.
        float scale = this.getResources().getDisplayMetrics().density;
        int viewPadding = (int) (12 * scale);

        // 只要控件将Activity向上推的高度超过1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            if (view != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout
                        .getLayoutParams();
                lp.setMargins(viewPadding, viewPadding, viewPadding, viewPadding);
                contentLayout.setLayoutParams(lp);
            }
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            if (view != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout
                        .getLayoutParams();
                lp.setMargins(viewPadding, viewPadding, viewPadding, 0);
                contentLayout.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the screen from the collector so that finishAll no longer tracks a destroyed
        // activity.
        PayActivityCollector.removeActivity(this);
    }
}
