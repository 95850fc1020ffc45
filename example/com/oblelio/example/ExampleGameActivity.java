/*
 * Shows a game driving the fusion SDK end to end. onCreate registers this activity as the
 * FsListener, creates the PayManagement and fetches the configured adapter, giving it this
 * activity before initSDK. Each later lifecycle callback goes to that same adapter. The listener
 * methods then chain the flow: onInitSuccess starts login, onLoginSuccess starts a payment, and
 * every callback prints what it heard.
 */
package com.oblelio.example;

import android.app.Activity;
import android.os.Bundle;

import com.oblelio.fusionsdk.adapter.AdapterManager;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.payment.PayManagement;

/**
 * A game's part: it hands the SDK its listener and itself, forwards its lifecycle, initialises the
 * configured channel, logs in, and once logged in buys 60 gold for 6 yuan.
 */
public class ExampleGameActivity extends Activity implements FsListener {
    /**
     * Set once in onCreate; every later method assumes it is non-null, so sdk_name in the config
     * must name an existing adapter class.
     */
    private IAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that any callback the SDK sends through FsLocalSaveHelper's listener
        // during the calls below reaches this activity.
        FsLocalSaveHelper.getInstance().setFsListener(this);
        PayManagement.createManagement(this);
        adapter = AdapterManager.getAdapter();
        adapter.setAppActivity(this);
        adapter.onCreate(this);
        adapter.initSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down the adapter hears first and the framework second, the reverse of the way
        // up.
        adapter.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        adapter.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy(this);
        super.onDestroy();
    }

    private static void heard(String what) {
        System.out.println("[game heard] " + what);
    }

    @Override
    public void onInitSuccess() {
        heard("onInitSuccess");
        // The configured sdk name doubles as the platform name passed to login.
        adapter.login(this, adapter.getSdkName());
    }

    @Override
    public void onInitFailed(int type, int code, String msg) {
        heard("onInitFailed " + code + " " + msg);
    }

    @Override
    public void onLoginSuccess(String platformName, LoginUserInfo loginUserInfo) {
        heard("onLoginSuccess " + platformName + " " + loginUserInfo);
        FsPayParams payParams = new FsPayParams();
        payParams.setGoodsId("gold60");
        payParams.setGoodsName("元宝");
        payParams.setGoodsDesc("60元宝");
        // Whole fen as text: 600 is 6 yuan, which at FsPayParams' default rate of 10 per yuan and
        // count 1 matches the 60 in the description.
        payParams.setPayMoney("600");
        // An empty GameRoleInfo is enough here since that class has no fields.
        PayManagement.fusionSdkPay(this, adapter.getSdkName(), payParams, new GameRoleInfo());
    }

    @Override
    public void onLoginFailed(String platformName, int type, int code, String msg) {
        heard("onLoginFailed " + platformName + " " + code + " " + msg);
    }

    @Override
    public void onLogoutSuccess() {
        heard("onLogoutSuccess");
    }

    @Override
    public void onLogoutFailed(int type, int code, String msg) {
        heard("onLogoutFailed " + code + " " + msg);
    }

    @Override
    public void onExitSuccess() {
        heard("onExitSuccess");
    }

    @Override
    public void onPaySuccess() {
        heard("onPaySuccess");
    }

    @Override
    public void onPayFailed(int type, int code, String msg) {
        heard("onPayFailed " + code + " " + msg);
    }

    @Override
    public void onExtendResult(int extendType, String extendMessage) {
        heard("onExtendResult " + extendType + " " + extendMessage);
    }
}
