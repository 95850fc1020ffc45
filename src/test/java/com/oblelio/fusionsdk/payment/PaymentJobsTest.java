/*
 * Drives payments end to end: a KKUU login handed to the adapter, `PayManagement.fusionSdkPay`,
 * the server's pay answer whose `pay_type` picks a path, and the payment screens. Those screens
 * are `MainPaymentActivity` with its Alipay WAP page, WeChat through Heepay, Yeepay or SwiftPass,
 * and bank payment through Yeepay. Outcomes are read from `listener.events`, strings such as
 * "paySuccess" or "payFailed:code:msg". Several assertions use fixed positions in that list, so
 * any event raised earlier in a flow, by setup or by `login()`, shifts them. Screens can be
 * reached through the full flow (`payWithOwnScreens`) or built straight from hand-made extras
 * (`paymentScreen`).
 */
package com.oblelio.fusionsdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.inf.ApiPayRequestCallback;
import com.oblelio.fusionsdk.net.JyApiManager;
import com.oblelio.fusionsdk.payment.alipay.AlipayHelper;
import com.oblelio.fusionsdk.payment.alipay.Result;
import com.oblelio.fusionsdk.payment.alipay.Rsa;
import com.oblelio.fusionsdk.payment.jyoupay.BlipayWapActivity;
import com.oblelio.fusionsdk.payment.jyoupay.HeepayWXActivity;
import com.oblelio.fusionsdk.payment.jyoupay.MainPaymentActivity;
import com.oblelio.fusionsdk.payment.jyoupay.YeepayActivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentJobsTest extends SdkTest {
    /**
     * Adapter from `initAdapter`, cast to `BaseAdapter` where the tests call `afterLoginSDK` and
     * `afterPayNotify` directly.
     */
    private IAdapter adapter;

    @Before
    public void kkuuReady() {
        adapter = initAdapter();
    }

    /** A KKUU login the fusion server has checked, as the login screen hands it on. */
    private void login() {
        List<Map<String, Object>> answers = Collections.synchronizedList(new ArrayList<>());
        // Registering yields a `login_token`. It is passed on as a KKUU account, and the test
        // waits for the loginSuccess event that names the platform and the account.
        KKUUApiManager.getInstance().callSdkLoginOrRegister(game, "player01", "pass1234", "new_account", answers::add);
        waitFor("the account", () -> answers.size() == 1);
        String token = (String) answers.get(0).get("login_token");
        ((BaseAdapter) adapter).afterLoginSDK(game, KKUUSDKHelper.getApiLoginAccount("player01", token), FusionPlatform.Platform_KKUU, null);
        waitForEvent("loginSuccess:KKUU:player01");
    }

    private void pay(String money) {
        // Goods fields are fixed and only the money varies. The empty `GameRoleInfo` is enough for
        // these paths.
        FsPayParams params = new FsPayParams();
        params.setGoodsId("gold60");
        params.setGoodsName("元宝");
        params.setGoodsDesc("60元宝");
        params.setPayMoney(money);
        PayManagement.fusionSdkPay(game, "kkuu", params, new GameRoleInfo());
    }

    private MainPaymentActivity payWithOwnScreens() {
        login();
        pay("600");
        // The screen starts only after the server's pay answer arrives asynchronously, so the next
        // started activity is polled before it is fetched.
        waitFor("the payment screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        return startedActivity(game, MainPaymentActivity.class);
    }

    private MainPaymentActivity paymentScreen(Intent extras) {
        // Builds the screen directly from the given extras, skipping login and the server, so each
        // extra can be switched on or off.
        return Robolectric.buildActivity(MainPaymentActivity.class, extras).setup().get();
    }

    private void waitForEvent(String event) {
        waitFor(event, () -> listener.events.contains(event));
    }

    private static void finishPage(Activity activity, String webViewTag, String url) {
        WebView webView = (WebView) tagged(activity, webViewTag);
        // Calls the WebView client's `onPageFinished` directly, as a real page load would, so the
        // activity's URL checks run without any network.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    private static void click(Activity activity, String tag) {
        tagged(activity, tag).performClick();
        // Idling after the click runs posted work, such as starting an activity or showing a
        // dialog, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownPayTypeOpensThePaymentScreenWithTheOrder() {
        MainPaymentActivity main = payWithOwnScreens();
        Intent extras = main.getIntent();
        // The order number starts with FS and the money, 600, is carried in the Yeepay URL.
        assertTrue(extras.getStringExtra("outTradeNo").startsWith("FS"));
        assertTrue(extras.getStringExtra("myYeePayUrl").contains("money=600"));
        assertEquals("元宝", ((TextView) tagged(main, "jy_paytype_product_tv")).getText().toString());
        assertEquals("数量：60", ((TextView) tagged(main, "jy_paytype_number_tv")).getText().toString());
        assertEquals("总价：￥6.0", ((TextView) tagged(main, "jy_paytype_value_tv")).getText().toString());
        assertTrue(tagged(main, "jy_paytype_item_alipay").isShown());
        assertTrue(tagged(main, "jy_paytype_item_wx").isShown());
        // Bank and card rows start hidden, and clicking the `jy_paytype_item_action` row reveals
        // them.
        assertFalse(tagged(main, "jy_paytype_item_bank").isShown());
        click(main, "jy_paytype_item_action");
        assertTrue(tagged(main, "jy_paytype_item_bank").isShown());
        assertTrue(tagged(main, "jy_paytype_item_card").isShown());
    }

    @Test
    public void encryptedPayArgsAreDecrypted() {
        // The server now sends encrypted `pay_args`. The H5 URL still carrying money=600 shows
        // they were decrypted before going into the intent.
        server.setEncryptPayArgs(true);
        assertTrue(payWithOwnScreens().getIntent().getStringExtra("heePayH5Url").contains("money=600"));
    }

    @Test
    public void otherPayTypesAndAnswersReachTheirPaths() {
        pay("600");
        // Paying before any login fails with code -1.
        waitForEvent("payFailed:-1:程序错误，请联系GM，KKUU平台没有自己独立SDK支付系统");
        login();
        // A money of "0" is rejected with 1012. Pay type 3 fails with 3001 for lack of a
        // third-party payment.
        pay("0");
        waitForEvent("payFailed:1012:支付金额错误");
        server.setPayType(3);
        pay("600");
        waitForEvent("payFailed:3001:没有可用的第三方支付");
        // Pay type 2 goes to the channel's own pay, which for KKUU fails with -1 again, so the
        // test waits for a second -1 event.
        server.setPayType(2);
        pay("600");
        waitFor("the channel pay", () -> listener.events.stream().filter(e -> e.startsWith("payFailed:-1")).count() == 2);
    }

    @Test
    public void emptyPayArgsFailThePayment() throws Exception {
        // Replaces the `JyApiManager` singleton with one that answers at once with code 0, pay
        // type 1, AES and empty `pay_args`. The finally block puts a new manager back so later
        // tests see the normal path.
        setStatic(JyApiManager.class, "instance", new JyApiManager() {
            @Override
            public void callPayRequest(Activity activity, String sdkName, FsPayParams fsPayParams, GameRoleInfo gameRoleInfo, String payTokens, ApiPayRequestCallback callback) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("code", 0);
                answer.put("pay_type", 1);
                answer.put("enc_type", "AES");
                answer.put("pay_args", "");
                callback.onPayRequestCallback(answer);
            }
        });
        try {
            pay("600");
            // The failure keeps the answer's code 0, and because the answer arrives synchronously
            // the event can be read without waiting.
            assertEquals("payFailed:0:充值API参数不能为空！", listener.events.get(1));
        } finally {
            setStatic(JyApiManager.class, "instance", new JyApiManager());
        }
    }

    @Test
    public void screenShowsOnlyMethodsWithExtrasAndBackClosesAll() {
        // Only the Yeepay extras are given, so the Alipay and WeChat rows must be gone.
        Intent yeepayOnly = new Intent().putExtra("rmb", "6").putExtra("myYeePayUrl", "http://pay-host.example/yeepay")
                .putExtra("myYeePaySuccessUrl", "http://pay-host.example/yeepay/ok");
        MainPaymentActivity main = paymentScreen(yeepayOnly);
        assertEquals(View.GONE, tagged(main, "jy_paytype_item_alipay").getVisibility());
        assertEquals(View.GONE, tagged(main, "jy_paytype_item_wx").getVisibility());
        Activity yeepay = Robolectric.buildActivity(YeepayActivity.class, yeepayOnly).setup().get();
        // The back key on the main screen must finish both it and a `YeepayActivity` that was
        // built on its own.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertTrue(yeepay.isFinishing());
    }

    @Test
    public void alipayUsesTheWapPageWhoseSuccessUrlPays() {
        MainPaymentActivity main = payWithOwnScreens();
        click(main, "jy_paytype_item_alipay");
        BlipayWapActivity wap = startedActivity(main, BlipayWapActivity.class);
        finishPage(wap, "alipay_content_wv", main.getIntent().getStringExtra("alipaySuccessUrl") + "?out_trade_no=FS1");
        // The success page is finished twice, but only one paySuccess is reported, so the list
        // holds three events and the main screen closes.
        finishPage(wap, "alipay_content_wv", main.getIntent().getStringExtra("alipaySuccessUrl") + "?out_trade_no=FS1");
        assertEquals("paySuccess", listener.events.get(2));
        assertEquals(3, listener.events.size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void alipayNativePartsSignReadAndReport() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Signs with a base64 PKCS#8 private key, which is the form `getEncoded` gives for an RSA
        // private key. The signature must then verify as base64 SHA1withRSA over the UTF-8 bytes
        // of the same text.
        String sign = Rsa.sign("partner=\"2088\"&total_fee=\"6.0\"", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("partner=\"2088\"&total_fee=\"6.0\"".getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));

        // `Result` takes the status from inside the braces of the `resultStatus` field.
        assertEquals("6001", new Result("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
        // Reads `AlipayHelper`'s `mHandler` and feeds it message 1 with raw result strings. Status
        // 9000 becomes paySuccess and 6001 becomes payFailed 3001.
        Handler handler = (Handler) getStatic(AlipayHelper.class, "mHandler");
        handler.obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
        handler.obtainMessage(1, "resultStatus={6001};memo={};result={}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paySuccess", listener.events.get(1));
        assertEquals("payFailed:3001:支付失败", listener.events.get(2));
    }

    private static Intent weChat(String type) {
        // The "rmb" extra sets the amount and "weixinPayType" picks which WeChat route the main
        // screen takes.
        return new Intent().putExtra("rmb", "6").putExtra("weixinPayType", type);
    }

    private void installWeChat() {
        // Registers `PayManagement.WXPackageName` with the shadow package manager, so the screen's
        // WeChat-installed check passes.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = PayManagement.WXPackageName;
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = PayManagement.WXPackageName;
        shadowOf(game.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weChatNeedsTheAppThenPaysThroughHeepay() {
        MainPaymentActivity main = paymentScreen(weChat("weixinheepay")
                .putExtra("heePayH5Url", "http://pay-host.example/h5").putExtra("heePayH5SuccessUrl", "http://pay-host.example/h5/result")
                .putExtra("heePayUrl", "http://pay-host.example/old").putExtra("heePaySuccessUrl", "http://pay-host.example/old/result"));
        click(main, "jy_paytype_item_wx");
        // Without the WeChat package, tapping WeChat only shows an alert asking to install WeChat.
        assertEquals("请先安装微信!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        installWeChat();
        click(main, "jy_paytype_item_wx");
        HeepayWXActivity heepay = startedActivity(main, HeepayWXActivity.class);
        WebView page = (WebView) tagged(heepay, "heepay_content_wv");
        // When both the H5 and the old Heepay URLs are given, the H5 one is loaded.
        assertEquals("http://pay-host.example/h5", shadowOf(page).getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        // result=1 on the success URL reports paySuccess.
        finishPage(heepay, "heepay_content_wv", "http://pay-host.example/h5/result?result=1");
        assertEquals("paySuccess", listener.events.get(1));

        MainPaymentActivity older = paymentScreen(weChat("weixinheepay")
                .putExtra("heePayUrl", "http://pay-host.example/old").putExtra("heePaySuccessUrl", "http://pay-host.example/old/result"));
        click(older, "jy_paytype_item_wx");
        HeepayWXActivity fallback = startedActivity(older, HeepayWXActivity.class);
        assertEquals("http://pay-host.example/old", shadowOf((WebView) tagged(fallback, "heepay_content_wv")).getLastLoadedUrl());
        finishPage(fallback, "heepay_content_wv", "http://pay-host.example/old/result?result=0");
        assertEquals("payFailed:3001:支付失败", listener.events.get(2));
    }

    @Test
    public void weChatGoesToYeepayOrSwiftPassWhenTheOrderSaysSo() {
        installWeChat();
        // `isUseYeepWXPay` set to "1" sends WeChat to `YeepayActivity` instead of Heepay.
        MainPaymentActivity main = paymentScreen(weChat("weixinheepay").putExtra("isUseYeepWXPay", "1")
                .putExtra("myYeePayUrl", "http://pay-host.example/yeepay").putExtra("myYeePaySuccessUrl", "http://pay-host.example/yeepay/ok"));
        click(main, "jy_paytype_item_wx");
        startedActivity(main, YeepayActivity.class);

        // The SwiftPass route shows a progress dialog, reports its failure, and must dismiss that
        // dialog afterwards.
        MainPaymentActivity swift = paymentScreen(weChat("weixinswiftpass").putExtra("swiftPassWXPayParams", "<xml><total_fee>600</total_fee></xml>"));
        click(swift, "jy_paytype_item_wx");
        Dialog progress = ShadowDialog.getLatestDialog();
        waitForEvent("payFailed:3001:威富通微信支付失败");
        assertFalse(progress.isShowing());
    }

    @Test
    public void bankPaysThroughYeepay() {
        MainPaymentActivity main = payWithOwnScreens();
        click(main, "jy_paytype_item_action");
        click(main, "jy_paytype_item_bank");
        YeepayActivity yeepay = startedActivity(main, YeepayActivity.class);
        WebView page = (WebView) tagged(yeepay, "yeepay_content_wv");
        boolean[] located = {false};
        // The Yeepay page's chrome client refuses geolocation, so the callback receives
        // allow=false.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://pay-host.example", (origin, allow, retain) -> located[0] = allow);
        assertFalse(located[0]);
        String successUrl = main.getIntent().getStringExtra("myYeePaySuccessUrl");
        finishPage(yeepay, "yeepay_content_wv", successUrl);
        assertEquals("paySuccess", listener.events.get(2));
        // Once success is reported, another finish on the success URL adds no event, so the count
        // stays at 3.
        finishPage(yeepay, "yeepay_content_wv", successUrl + "?r1_Code=1");
        assertEquals(3, listener.events.size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void payNotifyReachesTheServer() {
        ((BaseAdapter) adapter).afterPayNotify(game, new FsOrderInfo("600", "元宝", "60元宝", "gold60", "FS9", ""), "");
        // The notify is sent to the server asynchronously, and the order number FS9 arrives there
        // as `fs_bill_no`.
        waitFor("the notify", () -> server.payNotifies().size() == 1);
        assertEquals("FS9", server.payNotifies().get(0).optString("fs_bill_no"));
    }
}
