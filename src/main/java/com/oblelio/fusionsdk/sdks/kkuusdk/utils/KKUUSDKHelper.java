/*
 * Static entry points that connect the fusion layer to the KKUU screens. initSDK records KKUU as
 * initialised in FsLocalSaveHelper and calls its callback at once. loginKKUUSDK uses that record
 * to log in directly, initialise first, or show a tip, and login opens ObleLioSDKAcitivity.
 * exitKKUU tears down the float icon, and the remaining methods read the stored account or wrap a
 * token.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.app.Activity;
import android.content.Intent;

import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.JyInitSDKCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.HashMap;
import java.util.Map;

public class KKUUSDKHelper {

    public static String getUserId() {
        return KKUULocalSaveHelper.getInstance().getKkuuAccount();
    }

    public static void exitKKUU() {
        KKUUFloatView.getInstance().destroyFloatView();
    }

    /**
     * The token goes into the map under the key "token"; HashMap keeps a null token as a null
     * value.
     */
    public static ApiLoginAccount getApiLoginAccount(String accountName, String token) {
        Map<String, String> kv = new HashMap<>();
        kv.put("token", token);
        return new ApiLoginAccount(accountName, kv);
    }

    /**
     * 初始化sdk
     */
    public static void initSDK(final Activity activity, final JyInitSDKCallback jyInitSDKCallback) {
        // Nothing here is asynchronous, so the callback runs before initSDK returns.
        FsLocalSaveHelper.getInstance().setSdkInitFinished(FusionPlatform.SDK_KKUU);
        jyInitSDKCallback.initCallback();
    }

    /**
     * sdk登录
     */
    public static void loginKKUUSDK(final Activity activity) {
        if (activity.isFinishing()) {
            JyLog.e("activitygame activity finish");
            return;
        }

        // Three cases: an initialised SDK logs in at once; with init params present it initialises
        // first and logs in from the callback; otherwise a tip says init has not been done.
        if (FsLocalSaveHelper.getInstance().isSdkInitFinished(FusionPlatform.SDK_KKUU)) {
            login(activity);
        } else if (FsLocalSaveHelper.getInstance().getFsInitParams() != null) {
            initSDK(activity, new JyInitSDKCallback() {
                @Override
                public void initCallback() {
                    login(activity);
                }
            });
        } else {
            JyUtil.showTip(activity, "对不起，你还没有对KKUUSDK进行初始化！");
        }

    }

    private static void login(Activity activity) {
        // Stores the application context, of which only the first one sticks, so resource lookups
        // work in the screen opened next.
        KKUULocalSaveHelper.getInstance().setContext(activity.getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(activity, ObleLioSDKAcitivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 11 selects the screen ObleLioSDKAcitivity opens for login.
        intent.putExtra("fragment_type", 11);
        activity.startActivity(intent);
    }

}
