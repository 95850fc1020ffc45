/*
 * Shows the account registration screen: it checks the typed account and the two password entries,
 * then sends a register request through KKUUApiManager while a modal wait dialog is up. The reply
 * is handled in onKKUUSDKRequestCallback. On success it stores the account name, writes the
 * encrypted password to the local jyid_game table, passes the login to the shared adapter and
 * shows the floating view; on failure it reports to the registered FsListener. The back and close
 * icons replace this fragment with JyLoginRegFragment. The SQLite helper is made in onCreate, and
 * its database is closed in onDestroy.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.adapter.IAdapterCallback;
import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyNetUtil;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.Date;
import java.util.Map;

public class JyRegisterFragment extends JyBaseFragment implements View.OnClickListener {

    // 当前账号
    private String accountValue;
    // 当前密码
    private String passwordValue;

    private TextView mobileRegTextView;
    private Button registerButton;
    private EditText accountEditText;
    private EditText psdEditText;
    private EditText psd2EditText;
    private CheckBox eyeCheckBox;
    private CheckBox eye2CheckBox;

    private ImageView delImageView;
    private ImageView backImageView;

    /**
     * Modal wait dialog for a register request. Its own cancel button or onKKUUSDKRequestCallback
     * dismisses it.
     */
    private Dialog waitLoginDialog;

    /**
     * Time of the last handled click in milliseconds. onClick drops any click within 500 ms of it,
     * so a quick double tap sends only one register request.
     */
    private long lastClickTime = 0;
    /**
     * Created in onCreate and used by insertOrUpdate to reach the jyid_game table. Its writable
     * database is closed in onDestroy.
     */
    private LwSQLiteOpenHelper mLwSQLiteOpenHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class gets the layout name, and initView later looks up the views by tag. The
        // host activity must be an ObleLioSDKAcitivity, or the cast below throws
        // ClassCastException; 13 is recorded as its current screen type.
        super.onCreate(savedInstanceState,"jy_kkuu_fragment_register_layout");
        mLwSQLiteOpenHelper=new LwSQLiteOpenHelper(getActivity());
        ((ObleLioSDKAcitivity)getActivity()).setCurrentFragmentType(13);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);

        // Views are found by tag, so these tags must match the layout. A missing tag leaves the
        // field null, and the listener calls below then throw NullPointerException.
        delImageView = (ImageView) contentRootView.findViewWithTag("register_fragment_delete_im");
        backImageView = (ImageView) contentRootView.findViewWithTag("register_fragment_back_im");
        eyeCheckBox = (CheckBox) contentRootView.findViewWithTag("register_fragment_eye1_ck");
        eye2CheckBox = (CheckBox) contentRootView.findViewWithTag("register_fragment_eye2_ck");

        ImageView etUsersImageView = (ImageView) contentRootView.findViewWithTag("register_fragment_et_user_im");
        ImageView etLockImageView = (ImageView) contentRootView.findViewWithTag("register_fragment_et_key_im");
        ImageView etLock2ImageView = (ImageView) contentRootView.findViewWithTag("register_fragment_et_key2_im");

        mobileRegTextView = (TextView) contentRootView.findViewWithTag("register_fragment_phone_tv");
        registerButton = (Button) contentRootView.findViewWithTag("register_fragment_register_btn");

        LinearLayout accountLayout = (LinearLayout) contentRootView.findViewWithTag("register_fragment_account_ly");
        LinearLayout psdLayout = (LinearLayout) contentRootView.findViewWithTag("register_fragment_password_ly");
        LinearLayout psd2Layout = (LinearLayout) contentRootView.findViewWithTag("register_fragment_password_again_ly");

        accountEditText = (EditText) contentRootView.findViewWithTag("register_fragment_account_et");
        psdEditText = (EditText) contentRootView.findViewWithTag("register_fragment_password_et");
        psd2EditText = (EditText) contentRootView.findViewWithTag("register_fragment_password_again_et");


        setImageViewSrc(delImageView, "jy_delete_bg");
        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(etUsersImageView, "jy_et_user");
        setImageViewSrc(etLockImageView, "jy_et_key");
        setImageViewSrc(etLock2ImageView, "jy_et_key");

        // Each eye toggle gets a state drawable built from the jy_eye_gray and jy_light_eye
        // images.
        ResourceUtils.setCheckBoxBackground(eyeCheckBox,
                crMgmt.getCheckStatusDrawable("jy_eye_gray",
                        "jy_light_eye", false));
        ResourceUtils.setCheckBoxBackground(eye2CheckBox,
                crMgmt.getCheckStatusDrawable("jy_eye_gray",
                        "jy_light_eye", false));
        setViewBackgroundDRXML(accountLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psdLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psd2Layout, "jy_dr_common_edittext_gray_bg");

        delImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        mobileRegTextView.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        // 设置密码框是否进行隐藏
        setIsShowPsdBoxState(eyeCheckBox, psdEditText);
        setIsShowPsdBoxState(eye2CheckBox, psd2EditText);
        setPromptMsg(mobileRegTextView, "你也可以选择", "手机号码注册", "#07a5ff");

    }

    /**
     * Joins msg and prompt and colors only the prompt part: the span runs from msg's length to the
     * joined length. For example, with msg "你也可以选择" (6 chars) and prompt "手机号码注册" (6 chars),
     * indices 6 to 12 turn blue. Nothing is set when either string is empty. pressedClr must be a
     * string Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    private void setPromptMsg(TextView textView, String msg, String prompt, String pressedClr) {
        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(prompt)) {
            char[] charmessage = msg.toCharArray();
            String newmessage = new StringBuffer().append(msg)
                    .append(prompt).toString();
            char[] newcharmessage = newmessage.toCharArray();
            SpannableStringBuilder builder = new SpannableStringBuilder(newmessage);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(pressedClr));
            builder.setSpan(redSpan, charmessage.length, newcharmessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
    }

    /**
     * Links an eye toggle to its field: checked shows the password as plain text, unchecked masks
     * it again. The field keeps its layout-defined look until the first toggle, because nothing is
     * applied up front.
     */
    private void setIsShowPsdBoxState(CheckBox eyeCheckBox, final EditText editText){
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * 生成自定义登录进度框
     */
    private void createCustomLoginLoadingDialog() {
        // The translucent theme without a title bar leaves only the inflated layout visible over
        // the screen.
        waitLoginDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View view = CustomResourceMgmt.getInstance(getActivity()).getLayout("jy_custom_reg_wait_dialog");
        Button cancelLoginBt = (Button) view.findViewWithTag("jy_login_cancel_bt");
        cancelLoginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sets login state 10003 and calls JyNetUtil.disconnect before dismissing.
                // setCancelable(false) below makes this button the user's only way to close the
                // dialog.
                KKUULocalSaveHelper.getInstance().setLoginState(10003);
                JyNetUtil.disconnect();
                waitLoginDialog.dismiss();
            }
        });
        waitLoginDialog.setContentView(view);
        waitLoginDialog.setCancelable(false);
        waitLoginDialog.show();
    }

    /**
     * 正常登陆模式，向服务器发起注册请求
     */
    private void userRegister(String account, String pwd) {
        // State 1008 is set before the wait dialog and the request start. The fragment itself is
        // passed as the callback target for the reply.
        KKUULocalSaveHelper.getInstance().setLoginState(1008);
        createCustomLoginLoadingDialog();
        KKUUApiManager.getInstance().callSdkLoginOrRegister(getActivity(), account, pwd, KKUUApiManager.getInstance().ACTION_REGISTER_TYPE, JyRegisterFragment.this);
    }

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the last handled one are dropped. For example, with taps at
        // 1000, 1300 and 1600 ms, the 1300 tap is ignored and the 1600 tap runs again, since 600 >
        // 500.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            lastClickTime = System.currentTimeMillis();
            // Close and back both return to the login screen.
            if (view == delImageView) {
                backLogin();
            } else if (view == backImageView) {
                backLogin();
            } else if (view == mobileRegTextView){

            } else if (view == registerButton) {
                registerLogin();
            }
        }
    }

    /**
     * 返回登录界面
     */
    private void backLogin() {
        // The new login fragment is flagged as coming back from the register view. It then
        // replaces this one, so this fragment is removed rather than kept underneath.
        JyLoginRegFragment jyLoginRegFragment = new JyLoginRegFragment();
        jyLoginRegFragment.setIsRegViewBack(true);
        // The container id is read from a freshly inflated lwsdk layout. It must equal the id of
        // the container in the activity's own view, or the transaction has no view to place the
        // fragment in.
        View contentView = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(contentView.getId(), jyLoginRegFragment).commit();
    }

    /**
     * 注册界面点击注册，进行注册使用
     */
    private void registerLogin() {

        // Values are trimmed, so spaces at either end neither count toward the length checks nor
        // reach the server.
        accountValue = accountEditText.getText().toString().trim();
        passwordValue = psdEditText.getText().toString().trim();
        String passwordValue2 = psd2EditText.getText().toString().trim();
        // Checks run in a fixed order: lengths, password format, account format, then match. The
        // first failing check shows its tip and stops. For example, account "abc12" (5 chars)
        // fails here even if the passwords also differ.
        if(accountValue.length()<6 || passwordValue.length() < 6){
            JyUtil.showTip(getActivity(), "账号和密码不能少于6位");
            return;
        }
        // The confirmation gets its own length check with the same message, so a short
        // confirmation is reported before any mismatch.
        if(passwordValue2.length() < 6){
            JyUtil.showTip(getActivity(), "账号和密码不能少于6位");
            return;
        }
        if (!JyUtil.isAWPwdFormat(passwordValue)) {
            JyUtil.showTip(getActivity(), "密码只能为数字和字母");
            return;
        }

        if (!JyUtil.isAWAccountFormat(accountValue)) {
            JyUtil.showTip(getActivity(), "账号只能为数字、字母和_");
            return;
        }

        // Compared after trimming, so two entries that differ only by surrounding spaces count as
        // equal.
        if (!passwordValue.equals(passwordValue2)) {
            JyUtil.showTip(getActivity(), "前后密码不一致");
            return;
        }

        userRegister(accountValue, passwordValue);
    }

    /**
     * 子插入或修改
     */
    private void insertOrUpdateSub(SQLiteDatabase db, String account, String pwd){
        // Upserts by account. An existing row gets the current game id, the time in milliseconds
        // and the new password. Otherwise a row with those values plus the account is inserted. A
        // null or closed database is skipped without error.
        if(db!=null && db.isOpen()){
            // Only whether a match exists is checked; update then changes every row with that
            // account.
            Cursor query=db.query("jyid_game", null, "account=?", new String[]{account},null,null,null);
            if(query.moveToNext()){
                ContentValues values=new ContentValues();
                values.put("game_id",KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                values.put("last_login_time",new Date().getTime());
                values.put("game_pwd",pwd);
                db.update("jyid_game", values, "account=?", new String[]{account});
            } else {
                ContentValues values=new ContentValues();
                values.put("game_id",KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                values.put("last_login_time",new Date().getTime());
                values.put("account",account);
                values.put("game_pwd",pwd);
                db.insert("jyid_game", null, values);
            }
            query.close();
        }
    }

    /**
     * 插入或修改用户记录
     */
    private void insertOrUpdate(String account, String pwd){
        // The password is encrypted with JyUtil.encrypt and stored as a hex string. If encryption
        // returns null, an empty string is stored instead.
        byte[] encrypt = JyUtil.encrypt(pwd, "jysdk");
        pwd = (encrypt == null) ? "" : JyUtil.parseByte2HexStr(encrypt);

        // getWritableDatabase may create or upgrade the database on first use.
        SQLiteDatabase db = mLwSQLiteOpenHelper.getWritableDatabase();

        insertOrUpdateSub(db, account, pwd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper's writable database when the fragment is destroyed.
        if(mLwSQLiteOpenHelper!=null){
            mLwSQLiteOpenHelper.getWritableDatabase().close();
        }
    }

    @Override
    public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
        super.onKKUUSDKRequestCallback(mapForJson);
        // The dialog is dismissed before the activity check, so it closes even when the reply is
        // then dropped.
        if (waitLoginDialog != null && waitLoginDialog.isShowing()) {
            waitLoginDialog.dismiss();
        }
        // getActivity is null once the fragment is detached. The reply is then dropped, and the
        // login state is left unchanged.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Map values are cast directly. "code" must be present as an Integer, because
                // unboxing null throws NullPointerException. The string entries may be null.
                int code = (int) mapForJson.get("code");
                String strToken = (String) mapForJson.get("login_token");
                String strAccount = (String) mapForJson.get("account_name");
                String msg = (String) mapForJson.get("err_msg");
                if (0 == code) {
                    KKUULocalSaveHelper.getInstance().setKkuuAccount(strAccount);
                    // The saved credentials are reread from the input fields, not taken from the
                    // reply, and trimmed the same way registerLogin trimmed them.
                    insertOrUpdate(accountEditText.getText().toString().trim(),psdEditText.getText().toString().trim());
                    // 登录完成
                    KKUULocalSaveHelper.getInstance().setLoginState(10001);
                    final BaseAdapter adapterHelper = KKUULocalSaveHelper.getInstance().getAdapterHelper();
                    // The login goes to the shared adapter with an account built from the reply's
                    // name and token. Its callback finishes this fragment's activity.
                    adapterHelper.afterLoginSDK(getActivity(), KKUUSDKHelper.getApiLoginAccount(strAccount,strToken), FusionPlatform.Platform_KKUU, new IAdapterCallback() {
                        @Override
                        public void onCallback() {
                            getActivity().finish();
                        }
                    });
                    // The float view is created only while the adapter's app activity exists and
                    // is not finishing.
                    if (adapterHelper.getAppActivity() == null || adapterHelper.getAppActivity().isFinishing()){
                        return;
                    }
                    KKUUFloatView.getInstance().jyCreateFloatView(adapterHelper.getAppActivity());
                    KKUUFloatView.getInstance().jyShowFloatView(0,0.7,true);
                } else {
                    // 登录或注册失败
                    KKUULocalSaveHelper.getInstance().setLoginState(10002);
                    // Failure goes to the listener with the platform name from FsLocalSaveHelper,
                    // the fixed value 2, JYFUSIONSDK_LOGIN_FAIL and the server's err_msg. If no
                    // listener is set, only the login state changes.
                    FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
                    String platformName = FsLocalSaveHelper.getInstance().getLoginPlatform();
                    if (fsListener != null) {
                        fsListener.onLoginFailed(platformName,2, JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL,msg);
                    }
                }
            }
        });
    }

}
