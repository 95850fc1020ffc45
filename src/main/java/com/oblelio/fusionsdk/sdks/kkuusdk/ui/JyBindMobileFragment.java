/*
 * Binds a phone number to an account. The account field is filled from the saved KKUU account, and
 * the user enters a phone number and a verification code. Tapping "get code" validates the fields
 * and asks KKUUApiManager to send a code; a reply with code 0 starts a 60-second countdown that
 * locks the button. Tapping submit validates the fields plus the code and binds the number; a
 * reply with code 0 closes the screen. Each reply moves to the UI thread and shows the server
 * message. The "iS_FINISH" argument decides whether closing removes only this fragment or finishes
 * the host activity.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.PixValue;

import java.util.Map;

public class JyBindMobileFragment extends JyBaseFragment implements View.OnClickListener {
    private ImageView delImageView;
    private ImageView backImageView;
    private TextView getVerifyTextView;
    private EditText phoneNumEditText;
    private EditText verifyCodeEditText;
    private EditText accountEditText;
    private Button submitButton;

    private String accountName;
    private String phoneNum;
    /**
     * Time of the last accepted click, used by onClick to ignore taps that come within 500 ms.
     */
    private long lastClickTime = 0;
    /**
     * When true, closing finishes the whole activity; when false, only this fragment is removed.
     */
    private boolean isFinishActivity = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Sets type 17 on the host, which must be ObleLioSDKAcitivity or the cast fails. Since 17
        // is neither 11 nor 13, the back key stops reporting login cancel while this screen is
        // shown.
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_bind_mobile_layout");
        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(17);
        Bundle bundle = getArguments();
        // With no arguments the default is to finish the activity. With arguments but no
        // "iS_FINISH" key, Bundle.getBoolean returns false, so only the fragment is removed.
        isFinishActivity = bundle != null ? bundle.getBoolean("iS_FINISH") : true;
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);
        delImageView = (ImageView) contentRootView.findViewWithTag("bind_phone_fragment_delete_im");
        backImageView = (ImageView) contentRootView.findViewWithTag("bind_phone_fragment_back_im");
        ImageView etPhoneImageView = (ImageView) contentRootView.findViewWithTag("bind_phone_fragment_code_phone_im");
        ImageView etVerifyImageView = (ImageView) contentRootView.findViewWithTag("bind_phone_fragment_code_im");
        ImageView etAccountImageView = (ImageView) contentRootView.findViewWithTag("bind_phone_fragment_et_user_im");

        LinearLayout phoneLayout = (LinearLayout) contentRootView.findViewWithTag("bind_phone_fragment_phone_ly");
        LinearLayout codeLayout = (LinearLayout) contentRootView.findViewWithTag("bind_phone_fragment_verify_code_ly");
        LinearLayout accountLayout = (LinearLayout) contentRootView.findViewWithTag("bind_phone_fragment_account_ly");
        TextView infoTextView = (TextView) contentRootView.findViewWithTag("bind_phone_fragment_info_tv");
        getVerifyTextView = (TextView) contentRootView.findViewWithTag("bind_phone_fragment_verify_code_tv");
        submitButton = (Button) contentRootView.findViewWithTag("bind_phone_fragment_bind_btn");

        phoneNumEditText = (EditText) contentRootView.findViewWithTag("bind_phone_fragment_phone_et");
        verifyCodeEditText = (EditText) contentRootView.findViewWithTag("bind_phone_fragment_verify_code_et");
        accountEditText = (EditText) contentRootView.findViewWithTag("bind_phone_fragment_account_et");

        setImageViewSrc(delImageView, "jy_delete_bg");
        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(etPhoneImageView, "jy_verify_code_phone");
        setImageViewSrc(etVerifyImageView, "jy_verify_code");
        setImageViewSrc(etAccountImageView, "jy_et_user");

        setViewBackgroundDRXML(phoneLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(codeLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(accountLayout, "jy_dr_common_edittext_gray_bg");

        delImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        getVerifyTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        setPromptMsg(infoTextView, "请输入您要绑定的", "手机号码", "#07a5ff");
        accountEditText.setText(KKUULocalSaveHelper.getInstance().getKkuuAccount());

    }

    /**
     * Joins msg and prompt and colours only the prompt part. With the arguments used here, msg has
     * 8 chars and prompt has 4, so chars 8 to 12 are coloured. If either string is empty, the
     * view's text is left unchanged. pressedClr must be a format Color.parseColor accepts.
     */
    private void setPromptMsg(TextView textView, String msg, String prompt, String pressedClr) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(prompt)) {
            char[] charmessage = msg.toCharArray();
            String newmessage = new StringBuffer().append(msg).append(prompt).toString();
            char[] newcharmessage = newmessage.toCharArray();
            SpannableStringBuilder builder = new SpannableStringBuilder(newmessage);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(pressedClr));
            builder.setSpan(redSpan, charmessage.length, newcharmessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }

    /**
     * Returns true if the account or phone is empty and shows a tip for the first missing field.
     * It also stores the trimmed values in accountName and phoneNum, which both request methods
     * read, so it must run before they send anything.
     */
    private boolean contentIsEmpty() {
        boolean isEmpty = true;
        this.accountName = accountEditText.getText().toString().trim();
        this.phoneNum = phoneNumEditText.getText().toString().trim();

        if (TextUtils.isEmpty(accountName)) {
            JyUtil.showTip(getActivity(), "账号名不能为空！");
        } else if (TextUtils.isEmpty(phoneNum)) {
            JyUtil.showTip(getActivity(), "手机号码不能为空！");
        } else {
            isEmpty = false;
        }

        return isEmpty;
    }

    private void requestVerifyCode() {
        if (!contentIsEmpty()) {
            KKUUApiManager.getInstance().callSdkSendVerifyCode(getActivity(), KKUUApiManager.getInstance().ACTION_BIND_MOBILE_CODE, accountName, phoneNum, new RequestVerifyCodeCallback());
        }
    }

    private void requestBindMobile(String verifyCode) {
        if (!contentIsEmpty()) {
            // The code is checked only after the account and phone pass, so at most one tip
            // appears per tap.
            if (TextUtils.isEmpty(verifyCode)) {
                JyUtil.showTip(getActivity(), "验证码不能为空！");
            } else {
                KKUUApiManager.getInstance().callSdkBindMobile(getActivity(), accountName, phoneNum, verifyCode, new RequestBindMobile());
            }
        }
    }

    /**
     * Shared by both close icons and by a successful bind.
     */
    private void onFinish() {
        if (!isFinishActivity) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks more than 500 ms after the last accepted click are handled. For example, an
        // accepted tap at 1000 ms means a tap at 1300 ms is ignored and a tap at 1600 ms is
        // handled. Ignored taps do not reset the timer.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            if (v == delImageView || v == backImageView) {
                onFinish();
            } else if (v == getVerifyTextView) {
                requestVerifyCode();
            } else if (v == submitButton) {
                String verifyCode = verifyCodeEditText.getText().toString().trim();
                requestBindMobile(verifyCode);
            }
        }
    }

    //控制获取验证码的计时器
    private class TimeCount extends CountDownTimer {
        /**
         * The "get code" text view whose label, clickability and size the countdown changes.
         */
        private TextView infoTextView;

        public TimeCount(long millisInFuture, long countDownInterval, TextView infoTextView) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
            this.infoTextView = infoTextView;
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // When the countdown ends, restores the original label, makes the view clickable again
            // and resets it to 100 x 32 dp.
            infoTextView.setText("获取验证码");
            infoTextView.setClickable(true);
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(PixValue.dip.valueOf(100), PixValue.dip.valueOf(32));
            infoTextView.setLayoutParams(infoParams);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Blocks new code requests while counting down. The label uses whole seconds, so 59500
            // ms remaining shows 59.
            infoTextView.setClickable(false);
            infoTextView.setText("  " + millisUntilFinished / 1000 + "秒后可重新获取  ");
            // Width switches to wrap content so the longer countdown label fits; height becomes 35
            // dp.
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, PixValue.dip.valueOf(35));
            infoTextView.setLayoutParams(infoParams);
        }
    }

    class RequestVerifyCodeCallback implements IKKUUSDKRequestCallback {
        @Override
        public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
            // A null activity means the fragment is detached, so the reply is dropped without a
            // tip.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int code = (int) mapForJson.get("code");
                    String msg = (String) mapForJson.get("msg");
                    JyUtil.showTip(getActivity(), msg);
                    // Only success starts the timer; on failure the user sees just the message and
                    // can ask again at once.
                    if (code == 0)//短信验证码发送成功
                    {
                        // 60000 ms in total with a tick every 1000 ms, so the label counts down
                        // about once per second.
                        TimeCount time = new TimeCount(60000, 1000, getVerifyTextView);//构造CountDownTimer对象
                        time.start();
                    }
                }
            });
        }
    }

    class RequestBindMobile implements IKKUUSDKRequestCallback {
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
                    // A successful bind closes the screen the same way the close icons do.
                    if (code == 0) {
                        onFinish();
                    }
                }
            });
        }
    }
}
