/*
 * Builds and sends this SDK's account requests: login or register, guest login, password change,
 * mobile binding, password recovery and verification-code sending. Each method creates an
 * anonymous KKUUApiRequestCallback whose handleDataJson adds the request fields on top of the
 * req_time its base class stamps. That callback goes to JyNetWorker.kkuuRequestData with the
 * endpoint and a numeric request type, and results reach the caller's IKKUUSDKRequestCallback
 * through the base class. When the network-error OK path fires, each callback reissues its own
 * method with the same arguments.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import android.app.Activity;

import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.net.JyNetWorker;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.FsStatUtil;
import com.oblelio.fusionsdk.util.JyJsonObject;

import org.json.JSONException;

public class KKUUApiManager {

    /**
     * Created eagerly when the class loads, so getInstance returns this object.
     */
    private static KKUUApiManager instance = new KKUUApiManager();

    /**
     * Loading texts for the account-change requests, passed as the second constructor argument of
     * their callbacks.
     */
    private static String TIP_MODIFY_ACCOUNT = "正在修改密码，请稍候....";
    private static String TIP_BIND_MOBILE = "正在绑定手机号码，请稍候....";
    private static String TIP_FINDBACK_PWD = "正在重置密码，请稍候....";
    private static String TIP_SENDCODE = "正在获取验证码，请稍候....";

    /**
     * These are instance fields, so callers reach them through getInstance().
     */
    public final String ACTION_LOGIN_TYPE = "login";
    public final String ACTION_REGISTER_TYPE = "new_account";
    public final String ACTION_FIND_PWD_CODE = "find_pwd_code";
    public final String ACTION_BIND_MOBILE_CODE = "bind_mobile_code";

    public static KKUUApiManager getInstance() {
        if (instance == null) {
            instance = new KKUUApiManager();
        }
        return instance;
    }

    /**
     * 登陆或者注册
     *
     * @param context
     */
    public void callSdkLoginOrRegister(final Activity context, final String accountName, final String password, final String actionType, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // Login and registration share one endpoint and request type 101; actionType is the only
        // field that differs between them. The payload carries app, game and channel identifiers,
        // the credentials under account_name and pwd, and device and package details from
        // FsStatUtil.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, "http://api-host.example/api/login.do", kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", actionType);
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
                // The result of getKkuuGameParams() is dereferenced here, so the game parameters
                // must be saved in KKUULocalSaveHelper before this payload is built; a null result
                // throws.
                dataJson.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                dataJson.put("channel_tag", fsInitParams.channel_tag);

                dataJson.put("account_name", accountName);
                dataJson.put("pwd", password);

                dataJson.put("fac_no", FsStatUtil.getFacNo(context));
                dataJson.put("devc_info", FsStatUtil.getDeviceInfo());
                dataJson.put("imei", FsStatUtil.getPhoneIMEI(context));

                dataJson.put("pkg_name", FsStatUtil.getPackageName(context));
                dataJson.put("pkg_ver", FsStatUtil.getPackageVersion(context));
            }

            @Override
            public void onNetworkErrOkCallback() {
                // Retries by calling the whole method again, which builds a new callback and a new
                // payload, including a fresh req_time.
                callSdkLoginOrRegister(context, accountName, password, actionType, kkuuRequestCallback);
            }
        };
        // Request type 101 is also the value KKUUNetUtil.postRequest checks, together with login
        // state 10003, to skip its callback and return null.
        JyNetWorker.kkuuRequestData("http://api-host.example/api/login.do", apiRequest, 101);
    }

    /**
     * 游客登陆
     *
     * @param context
     */
    public void callSdkLoginGuest(final Activity context, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // Guest login sends no credentials. It sends only the fixed new_guest action plus the same
        // app, game, channel, device and package fields as the login request, under request type
        // 114.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, "http://api-host.example/api/guest.do", kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", "new_guest");
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
                dataJson.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                dataJson.put("channel_tag", fsInitParams.channel_tag);

                dataJson.put("fac_no", FsStatUtil.getFacNo(context));
                dataJson.put("devc_info", FsStatUtil.getDeviceInfo());
                dataJson.put("imei", FsStatUtil.getPhoneIMEI(context));

                dataJson.put("pkg_name", FsStatUtil.getPackageName(context));
                dataJson.put("pkg_ver", FsStatUtil.getPackageVersion(context));
            }

            @Override
            public void onNetworkErrOkCallback() {
                callSdkLoginGuest(context, kkuuRequestCallback);
            }
        };
        JyNetWorker.kkuuRequestData("http://api-host.example/api/guest.do", apiRequest, 114);
    }

    /**
     * 修改密码
     *
     * @param context
     */
    public void callSdkModifyPwd(final Activity context, final String accountName, final String password, final String newPassword, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // Sends the current password under the key password, unlike the login payload's pwd; keep
        // each key as written for its request.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, TIP_MODIFY_ACCOUNT, kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", "change_pwd");
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());

                dataJson.put("account_name", accountName);
                dataJson.put("password", password);
                dataJson.put("new_pwd", newPassword);
            }

            @Override
            public void onNetworkErrOkCallback() {
                callSdkModifyPwd(context, accountName, password, newPassword, kkuuRequestCallback);
            }
        };
        // Password change, mobile binding and password recovery all post to modifyAccount.do. They
        // are told apart by the action field and by request types 104, 115 and 116.
        JyNetWorker.kkuuRequestData("http://api-host.example/api/modifyAccount.do", apiRequest, 104);
    }


    /**
     * 绑定手机
     *
     * @param context
     */
    public void callSdkBindMobile(final Activity context, final String accountName, final String mobileNum, final String verifyCode, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // Binding sends the account, the mobile number and the verification code; no device or
        // game fields are added.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, TIP_BIND_MOBILE, kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", "bind_mobile");
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());
                dataJson.put("account_name", accountName);
                dataJson.put("mobile", mobileNum);
                dataJson.put("verify_code", verifyCode);
            }

            @Override
            public void onNetworkErrOkCallback() {
                callSdkBindMobile(context, accountName, mobileNum, verifyCode, kkuuRequestCallback);
            }
        };
        JyNetWorker.kkuuRequestData("http://api-host.example/api/modifyAccount.do", apiRequest, 115);
    }


    /**
     * 找回密码
     *
     * @param context
     */
    public void callSdkFindPwd(final Activity context, final String accountName, final String mobileNum,final String verifyCode,final String newPwd, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // Recovery carries the mobile number and verification code with the new password, and no
        // old password.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, TIP_FINDBACK_PWD, kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", "find_pwd");
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());

                dataJson.put("account_name", accountName);
                dataJson.put("mobile", mobileNum);
                dataJson.put("verify_code", verifyCode);
                dataJson.put("new_pwd", newPwd);
            }

            @Override
            public void onNetworkErrOkCallback() {
                callSdkFindPwd(context,accountName, mobileNum, verifyCode, newPwd, kkuuRequestCallback);
            }
        };
        JyNetWorker.kkuuRequestData("http://api-host.example/api/modifyAccount.do", apiRequest, 116);
    }

    /**
     * 获取验证码
     *
     * @param context
     */
    public void callSdkSendVerifyCode(final Activity context, final String action, final String accountName, final String mobileNum, final IKKUUSDKRequestCallback kkuuRequestCallback) {
        // The action comes from the caller, so this one method covers any code action the caller
        // names.
        ApiRequestCallback apiRequest = new KKUUApiRequestCallback(context, TIP_SENDCODE, kkuuRequestCallback) {
            @Override
            public void handleDataJson(FsInitParams fsInitParams, JyJsonObject dataJson) throws JSONException {
                dataJson.put("action", action);
                dataJson.put("fs_app_id", FusionConfigHelper.getInstance().getFsAppID());

                dataJson.put("account_name", accountName);
                dataJson.put("mobile", mobileNum);
            }

            @Override
            public void onNetworkErrOkCallback() {
                callSdkSendVerifyCode(context,action, accountName, mobileNum, kkuuRequestCallback);
            }
        };
        // Sent under request type 117.
        JyNetWorker.kkuuRequestData("http://api-host.example/api/sendVerifyCode.do", apiRequest, 117);
    }

}
