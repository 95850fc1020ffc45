/*
 * Routes a payment request, carried as extras on an Intent, to one of several payment channels.
 * Each entry method first makes the tapped item unclickable, then reads its own extras and either
 * starts a channel Activity, hands off to AlipayHelper or SwiftPassWXPayHandler, or only logs that
 * parameters are missing. weixinPay chooses among the Yeepay, Heepay and SwiftPass routes and
 * reaches yeePay, heepayWXWapPay and swiftPassWXPay through the shared singleton. alipay makes its
 * choice between native and web payment on the UI thread.
 */
package com.oblelio.fusionsdk.payment.jyoupay.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.payment.alipay.AlipayHelper;
import com.oblelio.fusionsdk.payment.jyoupay.BlipayWapActivity;
import com.oblelio.fusionsdk.payment.jyoupay.HeepayWXActivity;
import com.oblelio.fusionsdk.payment.jyoupay.YeepayActivity;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.LoadingProgressDialog;

public class JyPayHelper {

    private static JyPayHelper instance;

    /**
     * Lazily creates the one shared instance on the first call and returns that same instance
     * afterwards; weixinPay reaches the other channels through it rather than through this.
     */
    public static JyPayHelper getInstance() {
        if (instance == null) {
            instance = new JyPayHelper();
        }
        return instance;
    }

    /**
     * Expects the Intent to carry either the eight native-payment extras or the two web-payment
     * extras. The channel decision is posted to the UI thread, so this returns before any payment
     * starts; when activity is null, nothing happens beyond disabling itemView.
     */
    public void alipay(final Activity activity, final View itemView, final Intent intent) {
        // 支付宝原生支付参数
        final String subject = intent.getStringExtra("subject");
        final String body = intent.getStringExtra("body");
        final String rmb = intent.getStringExtra("rmb");
        final String notifyUrl = intent.getStringExtra("notifyUrl");
        final String outTradeNo = intent.getStringExtra("outTradeNo");
        final String partner = intent.getStringExtra("partner");
        final String sellerID = intent.getStringExtra("sellerID");
        final String myPrivateKey = intent.getStringExtra("myPrivateKey");
        // 支付宝网页支付参数
        final String alipaySuccessUrl = intent.getStringExtra("alipaySuccessUrl");
        final String alipayWapUrl = intent.getStringExtra("alipayWapUrl");

        // Blocks further clicks on the tapped item before the payment is dispatched.
        itemView.setClickable(false);

        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String sdkChannelName = FusionConfigHelper.getInstance().getSdkName();
                    // Native Alipay is used only when the helper reports it available and the
                    // channel SDK is neither YSDK nor MSDK; otherwise the web flow is tried. For
                    // example, on the YSDK channel the native extras are ignored even when all
                    // eight are present.
                    if (AlipayHelper.checkCanUseNativeAli() && !FusionPlatform.SDK_YSDK.equals(sdkChannelName) && !FusionPlatform.SDK_MSDK.equals(sdkChannelName)) {
                        // All eight native fields must be non-empty; a single missing field only
                        // logs an error, with no fallback to the web flow.
                        if (!TextUtils.isEmpty(subject) && !TextUtils.isEmpty(body) && !TextUtils.isEmpty(rmb) &&
                                !TextUtils.isEmpty(notifyUrl) && !TextUtils.isEmpty(outTradeNo) && !TextUtils.isEmpty(partner) &&
                                !TextUtils.isEmpty(sellerID) && !TextUtils.isEmpty(myPrivateKey)
                                ) {
                            //不为空
                            LoadingProgressDialog.getInstance().showProgressDialog(activity);
                            AlipayHelper alipay = new AlipayHelper();
                            alipay.pay(subject, body, rmb, notifyUrl, outTradeNo, partner, sellerID, myPrivateKey);
                        } else {
                            JyLog.e("支付宝支付出错，参数不全，请检查支付宝参数");
                        }
                    } else {
                        // The web flow needs both URLs, which BlipayWapActivity receives under the
                        // same extra names.
                        if (!TextUtils.isEmpty(alipaySuccessUrl) && !TextUtils.isEmpty(alipayWapUrl)) {
                            //不为空
                            Intent alipayWapIntent = new Intent(activity, BlipayWapActivity.class);
                            alipayWapIntent.putExtra("alipaySuccessUrl", alipaySuccessUrl);
                            alipayWapIntent.putExtra("alipayWapUrl", alipayWapUrl);
                            activity.startActivity(alipayWapIntent);
                        } else {
                            Toast.makeText(activity, "支付宝H5支付出错，请联系客服", Toast.LENGTH_LONG).show();
                            // On failure every extra of the incoming Intent is written to the
                            // error log for diagnosis.
                            Bundle bundles = intent.getExtras();
                            for (String key : bundles.keySet()) {
                                // 私钥不写入日志
                                final String content = "myPrivateKey".equals(key) ? "***" : bundles.getString(key);
                                JyLog.e("Alipay H5 error Bundle Content Key=" + key + ", content=" + content);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Dispatch order: an empty weixinPayType stops with a log. Otherwise isUseYeepWXPay equal to
     * "1" wins over the type, then "weixinheepay" selects Heepay, and any other value falls to
     * SwiftPass. For example, type "weixinheepay" with isUseYeepWXPay "1" still goes to Yeepay.
     */
    public void weixinPay(final Activity activity, final View itemView, final Intent intent) {
        // 汇付宝微信支付
        String heePayUrl = intent.getStringExtra("heePayUrl");
        String heePaySuccessUrl = intent.getStringExtra("heePaySuccessUrl");
        // 威富通微信支付
        String swiftPassWXPayParams = intent.getStringExtra("swiftPassWXPayParams");
        String weixinPayType = intent.getStringExtra("weixinPayType");
        // 易宝支付
        String isUseYeepWXPay = intent.getStringExtra("isUseYeepWXPay");
        // 汇付宝微信H5支付
        String heePayH5Url = intent.getStringExtra("heePayH5Url");
        String heePayH5SuccessUrl = intent.getStringExtra("heePayH5SuccessUrl");

        itemView.setClickable(false);

        if (!TextUtils.isEmpty(weixinPayType)) {
            if ("1".equals(isUseYeepWXPay)) {
                // yeePay reads its own myYeePay extras from the same Intent, so the Heepay and
                // SwiftPass values read above play no part on this route.
                yeePay(activity, itemView, intent);
            } else {
                //不为空
                if (weixinPayType.equals("weixinheepay")) {
                    //汇付宝微信支付
                    JyPayHelper.getInstance().heepayWXWapPay(activity, heePayUrl, heePaySuccessUrl, heePayH5Url, heePayH5SuccessUrl);
                } else {
                    //威富通微信支付
                    JyPayHelper.getInstance().swiftPassWXPay(activity, swiftPassWXPayParams);
                }
            }
        } else {
            JyLog.e("微信支付 未传递微信支付类型参数");
        }
    }

    /**
     * Starts YeepayActivity only when both Yeepay URLs are non-empty, passing them on under the
     * same extra names; otherwise it only logs.
     */
    public void yeePay(final Activity activity, final View itemView, final Intent intent) {
        //易宝支付参数
        String myYeePayUrl = intent.getStringExtra("myYeePayUrl");
        String myYeePaySuccessUrl = intent.getStringExtra("myYeePaySuccessUrl");

        itemView.setClickable(false);

        if (!TextUtils.isEmpty(myYeePayUrl) && !TextUtils.isEmpty(myYeePaySuccessUrl)) {
            Intent mIntent = new Intent();
            mIntent.putExtra("myYeePayUrl", myYeePayUrl);
            mIntent.putExtra("myYeePaySuccessUrl", myYeePaySuccessUrl);
            mIntent.setClass(activity, YeepayActivity.class);
            activity.startActivity(mIntent);
        } else {
            JyLog.e("易宝支付 参数不全，请检查参数");
        }
    }

    /**
     * 威富通微信支付
     *
     * @param mActivity
     */
    public void swiftPassWXPay(Activity mActivity, String xmlParams) {
        // A null or empty XML string stops here with a log, so the background task is only started
        // with non-empty input.
        if (!TextUtils.isEmpty(xmlParams)) {
            SwiftPassWXPayHandler.swiftPassWXPay(mActivity, xmlParams);
        } else {
            JyLog.e("威富通微信支付错误，参数不全，请检查威富通微信参数");
        }
    }

    /**
     * 汇付宝微信支付，优先使用H5参数
     *
     * @param mActivity
     */
    public void heepayWXWapPay(Activity mActivity, String heePayUrl, String heePaySuccessUrl,
                               String heePayH5Url, String heePayH5SuccessUrl) {
        // The H5 URLs take precedence: when both H5 values are present, the plain pair is ignored.
        // The plain pair is used only if both of its values are present, and a half-filled pair
        // counts as absent. Both routes open HeepayWXActivity but under different extra keys
        // (heePayH5Url/heePayH5SuccessUrl versus heepayUrl/heePaySuccessUrl), so the extra names
        // show the Activity which route was taken.
        if (!TextUtils.isEmpty(heePayH5Url) && !TextUtils.isEmpty(heePayH5SuccessUrl)) {
            Intent intent = new Intent();
            intent.putExtra("heePayH5Url", heePayH5Url);
            intent.putExtra("heePayH5SuccessUrl", heePayH5SuccessUrl);
            intent.setClass(mActivity, HeepayWXActivity.class);
            mActivity.startActivity(intent);
        } else if (!TextUtils.isEmpty(heePayUrl) && !TextUtils.isEmpty(heePaySuccessUrl)) {
            Intent intent = new Intent();
            intent.putExtra("heepayUrl", heePayUrl);
            intent.putExtra("heePaySuccessUrl", heePaySuccessUrl);
            intent.setClass(mActivity, HeepayWXActivity.class);
            mActivity.startActivity(intent);
        } else {
            JyLog.e("汇付宝微信支付错误，参数不全，请检查汇付宝微信参数");
        }
    }
}
