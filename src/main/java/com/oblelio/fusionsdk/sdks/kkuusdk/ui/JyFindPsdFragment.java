/*
 * Lets the user reset a forgotten password with an account name, a phone number, an SMS
 * verification code and a new password. The account field is pre-filled with the most recently
 * logged-in account from the local SQLite table. A button click is routed through a debounced
 * onClick to either request a code or submit the reset, and each request first checks the inputs
 * through contentIsEmpty. Server replies arrive in the inner callback classes, which switch to the
 * UI thread. A successful code request starts a 60-second countdown on the code button, and a
 * successful reset returns to the login fragment with the account name.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.PixValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 找回密码界面
 */
public class JyFindPsdFragment extends JyBaseFragment implements View.OnClickListener {
    private EditText accountEditText;
    private EditText phoneNumEditText;    //手机号码
    private EditText verifyCodeEditText;  //验证码
    private EditText psdEditText;        //新密码

    private ImageView delImageView;
    private ImageView backImageView;

    private TextView getVerifyCodeTextView;

    private Button submitButton;

    /**
     * Holds the time of the last accepted click in epoch milliseconds. It starts at 0, so the
     * first click always passes the 500 ms check.
     */
    private long lastClickTime = 0;

    /**
     * Filled by contentIsEmpty on every validation, then read by both request methods and by
     * backLogin.
     */
    private String accountName;
    private String phoneNum;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes the layout name to the base fragment, which inflates it by name, then reports
        // this screen's type number to the host activity.
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_find_psd_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(19);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        // Views are looked up by tag strings in the inflated layout, not by resource ids, so the
        // tags must match the layout exactly.
        delImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_delete_im");
        backImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_back_im");

        ImageView etUsersImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_et_user_im");
        ImageView etPhoneImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_code_phone_im");
        ImageView etCodeImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_verify_code_im");
        ImageView etKeyImageView = (ImageView) contentRootView.findViewWithTag("find_psd_fragment_et_new_key_im");
        CheckBox isShowPsdBox = (CheckBox) contentRootView.findViewWithTag("find_psd_fragment_eye_ck");

        LinearLayout usersLayout = (LinearLayout) contentRootView.findViewWithTag("find_psd_fragment_account_ly");
        LinearLayout phoneLayout = (LinearLayout) contentRootView.findViewWithTag("find_psd_fragment_phone_ly");
        LinearLayout codeLayout = (LinearLayout) contentRootView.findViewWithTag("find_psd_fragment_verify_code_ly");
        LinearLayout psdLayout = (LinearLayout) contentRootView.findViewWithTag("find_psd_fragment_password_new_ly");

        accountEditText = (EditText) contentRootView.findViewWithTag("find_psd_fragment_account_et");
        phoneNumEditText = (EditText) contentRootView.findViewWithTag("find_psd_fragment_phone_et");
        verifyCodeEditText = (EditText) contentRootView.findViewWithTag("find_psd_fragment_verify_code_et");
        psdEditText = (EditText) contentRootView.findViewWithTag("find_psd_fragment_password_new_et");
        getVerifyCodeTextView = (TextView) contentRootView.findViewWithTag("find_psd_fragment_verify_code_tv");
        submitButton = (Button) contentRootView.findViewWithTag("find_psd_fragment_submit_btn");

        setImageViewSrc(delImageView, "jy_delete_bg");
        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(etUsersImageView, "jy_et_user");
        setImageViewSrc(etPhoneImageView, "jy_verify_code_phone");
        setImageViewSrc(etCodeImageView, "jy_verify_code");
        setImageViewSrc(etKeyImageView, "jy_et_new_key");
        setViewBackgroundDRXML(usersLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(phoneLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(codeLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psdLayout, "jy_dr_common_edittext_gray_bg");
        // Builds a two-state drawable from the two image names for the eye toggle, so the icon
        // changes with the checked state.
        ResourceUtils.setCheckBoxBackground(isShowPsdBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));
        setIsShowPsdBoxState(isShowPsdBox, psdEditText);
        getVerifyCodeTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        delImageView.setOnClickListener(this);
        // Pre-fills the last used account, or an empty string when none can be read.
        accountEditText.setText(getDBAccountName());
    }

    /*
        显示或隐藏
     */
    private void setIsShowPsdBoxState(CheckBox eyeCheckBox, final EditText editText) {
        // Toggling only swaps the transformation method, so the typed text is kept while it is
        // masked or shown.
        eyeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // HideReturnsTransformationMethod shows the characters as typed, and
                // PasswordTransformationMethod masks them again.
                if (isChecked) {
                    // 选中，密码框显示密码
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Reads every account from the local table, newest login first, and returns only the first
     * one. If the table is empty or the database is not open, get(0) throws. The catch block then
     * leaves the result as an empty string.
     */
    private String getDBAccountName() {
        LwSQLiteOpenHelper mLwSQLiteOpenHelper = new LwSQLiteOpenHelper(getActivity());
        String accountName = "";
        List<String> accountNameList = new ArrayList<>();
        try {
            SQLiteDatabase sqDatabase = mLwSQLiteOpenHelper.getWritableDatabase();
            if (sqDatabase.isOpen()) {
                // Sorting by last_login_time DESC puts the most recent login at index 0 of
                // accountNameList.
                Cursor query = sqDatabase.query("jyid_game", null, null, null, null, null, "last_login_time DESC");
                //遍历游标
                while (query.moveToNext()) {
                    String account = query.getString(query.getColumnIndex("account"));
                    accountNameList.add(account);
                }
                query.close();
                sqDatabase.close();
            }
            accountName = accountNameList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountName;
    }

    private boolean contentIsEmpty() {
        boolean flag = false;
        // Trimming means input made only of spaces counts as empty.
        accountName = accountEditText.getText().toString().trim();
        phoneNum = phoneNumEditText.getText().toString().trim();
        // Only the first missing field gets a tip. If both are empty, only the account message is
        // shown.
        if (TextUtils.isEmpty(accountName)) {
            JyUtil.showTip(getActivity(), "账号名不能为空！");
            flag = true;
        } else if (TextUtils.isEmpty(phoneNum)) {
            JyUtil.showTip(getActivity(), "手机号码不能为空！");
            flag = true;
        }
        return flag;
    }

    private void requestVerifyCode() {
        if (!contentIsEmpty()) {
            // Sends the code request with the find-password action, so the server knows which flow
            // the code is for.
            KKUUApiManager.getInstance().callSdkSendVerifyCode(getActivity(), KKUUApiManager.getInstance().ACTION_FIND_PWD_CODE, accountName, phoneNum, new RequestVerifyCodeCallback());
        }
    }

    private void requestResetPsd() {
        if (!contentIsEmpty()) {
            String verifyCode = verifyCodeEditText.getText().toString().trim();
            // The new password is trimmed too, so any spaces at its start or end are not sent.
            String newPsd = psdEditText.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                JyUtil.showTip(getActivity(), "验证码不能为空！");
            } else if (TextUtils.isEmpty(newPsd)) {
                JyUtil.showTip(getActivity(), "密码不能为空！");
            } else {
                // Runs only when all four fields are non-empty. Checking the phone number's format
                // is left to the server.
                KKUUApiManager.getInstance().callSdkFindPwd(getActivity(), accountName, phoneNum, verifyCode, newPsd, new RequestResetPsdCallback());
            }
        }
    }

    private void backLogin(boolean resetState) {
        JyLoginRegFragment jyLoginRegFragment = new JyLoginRegFragment();
        if (resetState) {
            Bundle bundle = new Bundle();
            // On a successful reset, the login fragment gets the account name under the key
            // iS_RESET_SUCCESS. When resetState is false, no arguments are set.
            bundle.putString("iS_RESET_SUCCESS", accountName);
            jyLoginRegFragment.setArguments(bundle);
        }
        // Finds the shared container view by tag in the lwsdk layout, and uses its id as the
        // target for the fragment replace.
        View contentView = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
        getActivity().getSupportFragmentManager().beginTransaction().replace(contentView.getId(), jyLoginRegFragment).commit();
    }

    class RequestResetPsdCallback implements IKKUUSDKRequestCallback {
        @Override
        public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
            // The reply can arrive after the fragment has been detached. In that case
            // getActivity() returns null, and the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            // The UI is updated inside runOnUiThread, because the callback thread is not
            // guaranteed to be the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The map is expected to hold an Integer under "code" and a String under
                    // "msg". The server message is shown whether the reset succeeded or failed.
                    final int code = (int) mapForJson.get("code");
                    final String msg = (String) mapForJson.get("msg");
                    JyUtil.showTip(getActivity(), msg);
                    // Only code 0 moves on to the login screen, and other codes leave the form as
                    // it is.
                    if (code == 0) {
                        backLogin(true);
                    }
                    JyLog.d(mapForJson.toString());
                }
            });
        }
    }

    class RequestVerifyCodeCallback implements IKKUUSDKRequestCallback {
        @Override
        public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int code = (int) mapForJson.get("code");
                    String msg = (String) mapForJson.get("msg");
                    JyUtil.showTip(getActivity(), msg);
                    if (code == 0) {
                        // Starts a 60 s countdown that ticks every 1 s on the code button. This
                        // blocks new requests until onFinish makes it clickable again.
                        new TimeCount(60 * 1000, 1000, getVerifyCodeTextView).start();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View view) {
        // Debounces clicks. For example, clicks at 1000 ms and 1300 ms differ by 300, which is not
        // over 500, so the second click is ignored. A click at 1600 ms would be accepted.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            // The delete icon and the back icon both go back to login without reset arguments.
            if (view == delImageView || view == backImageView) {
                backLogin(false);
            } else if (view == getVerifyCodeTextView) {
                requestVerifyCode();
            } else if (view == submitButton) {
                requestResetPsd();
            }
        }
    }

    //CountDownTimer 这个类中有一个 cancel() 方法，该方法是用来停止计时。
    private class TimeCount extends CountDownTimer {
        /**
         * The text view whose label, clickability and size the countdown controls.
         */
        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView infoTextView) {// 参数依次为总时长,和计时的时间间隔 最后一个参数是用来显示信息的文本框
            super(millisInFuture, countDownInterval);// 第一个参数表示总时间，第二个参数表示间隔时间
            this.infoTextView = infoTextView;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 每隔一个计时间隔回调一次
            infoTextView.setClickable(false);
            // Integer division rounds the seconds down. For example, 59400 ms left shows 59.
            infoTextView.setText("  " + millisUntilFinished / 1000 + "秒后可重新获取  ");
            // While counting, the width wraps the longer countdown text at a height of 35 dp.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(35));
            infoTextView.setLayoutParams(infoParams);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the original label and makes the view clickable, so a new code can be
            // requested.
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            // Resets the size to a fixed 100 by 32 dp, replacing the wrap-content width used while
            // counting.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(PixValue.dip.valueOf(100), PixValue.dip.valueOf(32));
            infoTextView.setLayoutParams(infoParams);

        }
    }
}
