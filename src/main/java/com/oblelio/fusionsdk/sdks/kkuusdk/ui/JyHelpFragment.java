/*
 * Shows the game help page in a WebView, with the URL built from the configured app id and the
 * saved game id. A progress bar follows page loading. Tapped links open inside the same WebView.
 * SSL errors are logged and then passed to the default handling. The back icon closes the hosting
 * activity.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KKUUGameParams;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyLog;

/**
 * 游戏帮助页面
 */
public class JyHelpFragment extends BaseFragment {


    private WebView helpWv;

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        helpWv = (WebView) contentRootView.findViewWithTag("help_fragment_wv");
        final ProgressBar mWebProgressBar = (ProgressBar) contentRootView.findViewWithTag("help_fragment_web_progress_bar");
        ImageView backImageView = (ImageView) contentRootView.findViewWithTag("help_fragment_back_im");
        setImageViewSrc(backImageView, "jy_title_back");

        helpWv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Below 100 it is shown again if hidden and updated, so
                // it reappears when a new page starts loading.
                if (newProgress == 100) {
                    mWebProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mWebProgressBar.getVisibility()) {
                        mWebProgressBar.setVisibility(View.VISIBLE);
                    }
                    mWebProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        helpWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                JyLog.e("游戏帮助页面  SSL error: " + error);
                // The super call uses the default WebViewClient behaviour, which cancels the load
                // for the failing page.
                super.onReceivedSslError(view, handler, error);
            }
        });
        loadHelpUrl();
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity instead of popping this fragment.
                getActivity().finish();
            }
        });
    }

    private void loadHelpUrl() {
        KKUUGameParams kkuuGameParams = KKUULocalSaveHelper.getInstance().getKkuuGameParams();
        // Without saved game params no URL is loaded, so the WebView stays blank.
        if (kkuuGameParams == null) {
            JyLog.e("游戏帮助页面  游戏参数实体类为空");
        } else {
            // Fills the two %s slots with the fusion app id and the game id.
            String helpUrl = String.format("http://sdk2.gameportal.example/api/help.do?fs_app_id=%s&game_id=%s", FusionConfigHelper.getInstance().getFsAppID(), kkuuGameParams.getGameId());
            helpWv.loadUrl(helpUrl);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Inflates the help layout by name and reports this screen's type number to the host
        // activity.
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_help_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(14);
    }
}
