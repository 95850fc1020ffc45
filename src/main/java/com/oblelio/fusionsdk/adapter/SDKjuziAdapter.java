/*
 * Adapts the fusion layer to a channel SDK reached through MCApiFactory.getMCApi(). initSDK sets
 * the SDK parameters from config, starts init, reports success at once and registers an exit
 * observer. Login, pay and exit translate the SDK's result codes into the base class's after*
 * calls. The floating button is shown after a successful login and on resume, and hidden on pause
 * and when exit is confirmed.
 */
package com.oblelio.fusionsdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.util.JyUtil;
import com.mchsdk.open.GPExitResult;
import com.mchsdk.open.GPSDKInitResult;
import com.mchsdk.open.GPUserResult;
import com.mchsdk.open.IGPExitObsv;
import com.mchsdk.open.IGPSDKInitObsv;
import com.mchsdk.open.IGPUserObsv;
import com.mchsdk.open.MCApiFactory;
import com.mchsdk.open.OrderInfo;
import com.mchsdk.open.PayCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKjuziAdapter extends BaseAdapter {


    @Override
    public void initSDK(Activity activity) {

        // Reads every channel setting from the adapter config; any key that is missing arrives as
        // whatever getSdkParam returns.
        String game_id = getSdkParam("game_id");
        String app_id = getSdkParam("app_id");
        String visit_key = getSdkParam("visit_key");
        String url = getSdkParam("sdk_address");
        String promoteAccount = "自然注册";
        String gameName = JyUtil.getAppName(activity, activity.getPackageName());
        // Parameters are set before init is called. The game name passed here is the app's label,
        // not a config value.
        MCApiFactory.getMCApi().setParams("0", promoteAccount, game_id, gameName, app_id, visit_key, url);

        MCApiFactory.getMCApi().init(activity, new IGPSDKInitObsv() {
            // 初始化回调
            @Override
            public void onInitFinish(GPSDKInitResult result) {
            }
        });

        // Init success is reported right after init is started, without waiting for onInitFinish,
        // which ignores the result.
        afterInitSDK();

        // Every result code from this exit observer is ignored, including -2.
        MCApiFactory.getMCApi().initExitFromPersonInfoParams(new IGPExitObsv() {
            // 退出框回调
            @Override
            public void onExitFinish(GPExitResult gpExitResult) {
                switch (gpExitResult.mResultCode) {
                    case -2:
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void login(final Activity activity, String platformName) {
        // Saves the platform name so afterLoginSDKFailed can report it later.
        FsLocalSaveHelper.getInstance().setLoginPlatform(platformName);
        // 登录回调
        MCApiFactory.getMCApi().startlogin(activity, new IGPUserObsv() {
            @Override
            public void onFinish(GPUserResult result) {
                // Only -1 (failure) and 1 (success) are handled; any other code reaches neither
                // the login success nor the login failure callback.
                switch (result.getmErrCode()) {
                    // 登录失败
                    case -1:
                        afterLoginSDKFailed(result.getmErrCode(), "登录回调:登录失败 " + result.getmErrCode());
                        break;
                    // 登录成功
                    case 1:
                        // 登录成功后显示浮标
                        MCApiFactory.getMCApi().startFloating(activity);
                        String uid = result.getAccountNo();
                        String token = result.getToken();
                        // Both uid and token go into the map sent for server verification, with
                        // uid also passed as the first constructor argument.
                        HashMap<String, String> kv = new HashMap<>();
                        kv.put("uid", uid);
                        kv.put("token", token);
                        afterLoginSDK(new ApiLoginAccount(uid, kv));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        afterLogoutSDK();
    }


    @Override
    public void pay(Activity activity, FsOrderInfo fsOrderInfo, GameRoleInfo gameRoleInfo, JSONObject jsPayArgs) {

        OrderInfo order = new OrderInfo();
        order.setProductName(fsOrderInfo.getGoodsName());
        order.setProductDesc(fsOrderInfo.getGoodsDesc());
        // The amount from getPayMoneyLong is narrowed to int by a cast.
        order.setAmount((int) fsOrderInfo.getPayMoneyLong());
        // The fusion bill number is passed through the order's extend-info field.
        order.setExtendInfo(fsOrderInfo.getFsBillNo());
        MCApiFactory.getMCApi().pay(activity, order, new PayCallback() {
            @Override
            public void callback(String errorcode) {
                // "0" and "1" both count as success. "2" fails with code 2, and any other
                // non-empty code fails with code 3, using the raw code string as the message. Null
                // or empty codes are ignored.
                if (!TextUtils.isEmpty(errorcode)) {
                    if ("0".equals(errorcode)) {
                        afterPaySDK();
                    } else if ("1".equals(errorcode)) {
                        afterPaySDK();
                    } else if ("2".equals(errorcode)) {
                        afterPaySDKFailed(2, errorcode);

                    } else {
                        afterPaySDKFailed(3, errorcode);
                    }
                }
            }
        });

    }

    @Override
    public void exit(Activity activity) {
        MCApiFactory.getMCApi().exitDialog(activity, new IGPExitObsv() {
            // 退出框回调
            @Override
            public void onExitFinish(GPExitResult exitResult) {
                // Only -2 acts: the float button is removed, the home screen is opened, and
                // afterExitSDK is called. Any other result leaves the game running.
                switch (exitResult.mResultCode) {
                    // 退出时回到桌面并通知游戏
                    case -2:
                        MCApiFactory.getMCApi().stopFloating(activity);
                        //退出SDK
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        activity.startActivity(intent);
                        afterExitSDK();
                        break;

                    default:

                        break;
                }

            }
        });
    }

    @Override
    public void submitGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo) {
    }

    @Override
    public void showFloatView(Activity activity, final boolean isShow) {
    }


    @Override
    public void onDestroy(Activity context) {
        super.onDestroy(context);

    }

    @Override
    public void onResume(Activity context) {
        super.onResume(context);
        // The floating button is shown on every resume and stopped in onPause, so the two must
        // stay paired.
        MCApiFactory.getMCApi().startFloating(context);
        MCApiFactory.getMCApi().onResume();
    }

    @Override
    public void onPause(Activity context) {
        super.onPause(context);
        MCApiFactory.getMCApi().stopFloating(context);
    }

    @Override
    public void onStop(Activity context) {
        // The channel SDK is told about the stop before the base class forwards it, which is the
        // reverse of the order in onResume and onPause.
        MCApiFactory.getMCApi().onStop(context);
        super.onStop(context);
    }

    @Override
    public boolean isShowExitDialog() {
        // Returns true; exit() opens the channel's exit dialog rather than ending the game
        // directly.
        return true;
    }
}
