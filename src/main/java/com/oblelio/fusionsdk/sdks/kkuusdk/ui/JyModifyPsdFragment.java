/*
 * Shows a password-change form for the locally saved account and prefills the old password by
 * hex-decoding and decrypting the game_pwd column of the "jyid_game" table. Each of the three eye
 * checkboxes switches its own field between masked and plain text. onClick drops repeated taps,
 * then either removes the fragment or checks the new password and hands the request to
 * KKUUApiManager along with this fragment. When onKKUUSDKRequestCallback gets code 0, it encrypts
 * the new password, writes it to the local databases and closes the screen. initView must run
 * first, because it binds the view fields that the click and callback paths read.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class JyModifyPsdFragment extends JyBaseFragment implements View.OnClickListener {

    private ImageView delImageView, backImageView;
    private CheckBox eyeCheckBox, eye2CheckBox, eye3CheckBox;
    private TextView accountTextView;
    private EditText originPsdEditText, newPsdEditText, againPsdEditText;

    private Button cancelButton, submitButton; // 取消按钮和提交按钮

    private String accountName; // 账号用户名
    /**
     * Time in milliseconds of the last tap that onClick accepted; taps arriving within 500 ms of
     * it are ignored.
     */
    private long lastClickTime = 0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class loads the layout by this name; the cast requires the host activity to be
        // ObleLioSDKAcitivity, and the type 18 tells it which screen is showing.
        super.onCreate(savedInstanceState, "jy_kkuu_fragment_modify_psd_layout");

        ((ObleLioSDKAcitivity) getActivity()).setCurrentFragmentType(18);
    }

    @Override
    public void initView(View contentRootView) {
        super.initView(contentRootView);

        // 页面栏
        delImageView = (ImageView) contentRootView.findViewWithTag("modify_psd_fragment_delete_im");
        backImageView = (ImageView) contentRootView.findViewWithTag("modify_psd_fragment_back_im");

        // check
        eyeCheckBox = (CheckBox) contentRootView.findViewWithTag("modify_psd_fragment_eye1_ck");
        eye2CheckBox = (CheckBox) contentRootView.findViewWithTag("modify_psd_fragment_eye2_ck");
        eye3CheckBox = (CheckBox) contentRootView.findViewWithTag("modify_psd_fragment_eye3_ck");

        // icon
        ImageView etUsersImageView = (ImageView) contentRootView.findViewWithTag("modify_psd_fragment_et_key_im"); // 账号icon
        ImageView etLockImageView = (ImageView) contentRootView.findViewWithTag("modify_psd_fragment_et_new_key_im"); // 新密码icon
        ImageView etLock2ImageView = (ImageView) contentRootView.findViewWithTag("modify_psd_fragment_et_new_key2_im"); // 再次输入新密码icon

        // layout
        LinearLayout psdOldLayout = (LinearLayout) contentRootView.findViewWithTag("modify_psd_fragment_password_old_ly");
        LinearLayout psdLayout = (LinearLayout) contentRootView.findViewWithTag("modify_psd_fragment_password_new_ly");
        LinearLayout psd2Layout = (LinearLayout) contentRootView.findViewWithTag("modify_psd_fragment_password_again_ly");

        accountTextView = (TextView) contentRootView.findViewWithTag("modify_psd_fragment_account_tv");
        cancelButton = (Button) contentRootView.findViewWithTag("modify_fragment_cancel_btn");
        submitButton = (Button) contentRootView.findViewWithTag("modify_fragment_none_btn");
        // Only these four views get click handling; the eye checkboxes are wired through change
        // listeners in setIsShowPsdBoxState instead.
        cancelButton.setOnClickListener(this); submitButton.setOnClickListener(this);
        backImageView.setOnClickListener(this); delImageView.setOnClickListener(this);

        originPsdEditText = (EditText) contentRootView.findViewWithTag("modify_psd_fragment_password_old_et");
        newPsdEditText = (EditText) contentRootView.findViewWithTag("modify_psd_fragment_password_new_et");
        againPsdEditText = (EditText) contentRootView.findViewWithTag("modify_psd_fragment_password_again_et");

        // 导航栏 close back
        setImageViewSrc(delImageView, "jy_delete_bg");
        setImageViewSrc(backImageView, "jy_title_back");
        setImageViewSrc(etUsersImageView, "jy_et_user");
        setImageViewSrc(etLockImageView, "jy_et_key");
        setImageViewSrc(etLock2ImageView, "jy_et_key");

        // 原密码
        ResourceUtils.setCheckBoxBackground(eyeCheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));
        // 新密码
        ResourceUtils.setCheckBoxBackground(eye2CheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));
        // 重复新密码
        ResourceUtils.setCheckBoxBackground(eye3CheckBox, crMgmt.getCheckStatusDrawable("jy_eye_gray", "jy_light_eye", false));

        // 密码栏
        setViewBackgroundDRXML(psdOldLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psdLayout, "jy_dr_common_edittext_gray_bg");
        setViewBackgroundDRXML(psd2Layout, "jy_dr_common_edittext_gray_bg");

        // 密码是否可见
        setIsShowPsdBoxState(eyeCheckBox, originPsdEditText);
        setIsShowPsdBoxState(eye2CheckBox, newPsdEditText);
        setIsShowPsdBoxState(eye3CheckBox, againPsdEditText);


        // The account is read once here and kept in accountName, which modifyPwdRequest later uses
        // as its login check; when it is empty, the label keeps its layout text.
        accountName = KKUULocalSaveHelper.getInstance().getKkuuAccount();

        if (!TextUtils.isEmpty(accountName)) accountTextView.setText(KKUULocalSaveHelper.getInstance().getKkuuAccount());
        // getPassWord returns null when there is no saved password, and setText(null) leaves the
        // old-password field empty.
        originPsdEditText.setText(getPassWord());
    }

    /**
     * 设置用户密码框中的密码是否可见
     * @param eyeCheckBox
     * @param editText
     */
    private void setIsShowPsdBoxState(final CheckBox eyeCheckBox, final EditText editText) {
        // Checked shows plain text through HideReturnsTransformationMethod; unchecked masks the
        // field again with PasswordTransformationMethod.
        eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示
                else editText.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 不显示
            }
        });
    }
    /**
     * 发送修改密码请求
     * @param pwd 旧密码
     * @param newPwd 新密码
     */
    private void modifyPwdRequest(String pwd, String newPwd) {
        // An empty accountName means no login, so a toast is shown and no request is sent.
        if (TextUtils.isEmpty(accountName)){
            Toast.makeText(getActivity(),"对不起，您还没有登录哦！",Toast.LENGTH_SHORT).show();
            return;
        }

        // The result is handled in onKKUUSDKRequestCallback, which this fragment overrides.
        KKUUApiManager.getInstance().callSdkModifyPwd(getActivity(), accountName, pwd, newPwd, this);
    }

    /**
     * Returns the stored password for the current account, or null when there is no account, no
     * row, a blank value, or when hex decoding or decryption yields null; the cursor and database
     * are closed on every path.
     */
    private String getPassWord() {
        String account = KKUULocalSaveHelper.getInstance().getKkuuAccount();
        if (account != null && account.length() > 0) {
            LwSQLiteOpenHelper lwSQLiteOpenHelper = new LwSQLiteOpenHelper(getActivity());
            SQLiteDatabase db = lwSQLiteOpenHelper.getWritableDatabase();

            Cursor cursor = db.query("jyid_game",
                    null,
                    "account=?",
                    new String[] { account },
                    null, null, null);

            // On a fresh cursor, moveToNext goes to the first row, so only the first matching row
            // is read.
            if (cursor.moveToNext()) {
                String aesPwd = cursor.getString(cursor
                        .getColumnIndex("game_pwd"));
                if (aesPwd != null && aesPwd.trim().length() > 0) {
                    byte[] aesByte = JyUtil.parseHexStr2Byte(aesPwd);
                    if (aesByte != null) {
                        // Uses the same key that insertOrUpdate encrypts with, so a value written
                        // there round-trips here.
                        byte[] decrypt = JyUtil.decrypt(aesByte, "jysdk");
                        if (decrypt != null) {
                            cursor.close();
                            db.close();
                            return new String(decrypt);
                        }
                    }
                }
            }
            cursor.close();
            db.close();
        }

        return null;
    }

    /**
     * 保存密码到本地
     * @param db
     * @param account
     * @param pwd
     */
    private void insertOrUpdateSub(SQLiteDatabase db, String account, String pwd) {
        // A null or closed database is skipped silently, and the caller is still responsible for
        // closing an open one.
        if (db != null && db.isOpen()) {
            Cursor cursor = db.query("jyid_game", null,
                    "account=?", new String[] { account }, null, null, null);

            // An existing row for the account is updated in place; otherwise a new row is inserted
            // that also sets the account column.
            if (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // The game id comes from the saved game params, so those params must be set before
                // a successful change is stored.
                values.put("game_id",
                        KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                values.put("last_login_time",
                        new Date().getTime());
                values.put("game_pwd", pwd);

                db.update("jyid_game",
                        values,
                        "account=?",
                        new String[] { account }
                );

            } else {

                ContentValues values = new ContentValues();
                values.put("game_id",
                        KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
                values.put("last_login_time",
                        new Date().getTime());
                values.put("account", account);
                values.put("game_pwd", pwd);

                db.insert("jyid_game", null, values);
            }
            cursor.close();
        }
    }

    /**
     * Encrypts the password and hex-encodes it; if encryption returns null, an empty string is
     * stored. The same value goes to both databases.
     */
    private void insertOrUpdate(String account, String pwd) {
        byte[] encrypt = JyUtil.encrypt(pwd, "jysdk");
        String aesPwd = "";
        if (encrypt != null) {
            aesPwd = JyUtil.parseByte2HexStr(encrypt);
        }

        // The external copy is written only when storage is mounted and the database file already
        // exists, so this path never creates a new file.
        if (JyUtil.isSDMOUNTED()) {
            File sdDirectory = Environment.getExternalStorageDirectory();
            File dbDirectory = new File(sdDirectory, "jygamesdk/db");

            File dbFile = new File(dbDirectory, "jygame_sdk.db");
            if (dbFile.exists()) {
                SQLiteDatabase mSDDatabase = SQLiteDatabase.openOrCreateDatabase(
                        dbFile.getPath(),
                        null
                );

                insertOrUpdateSub(mSDDatabase, account, aesPwd);
                if (mSDDatabase.isOpen()) {
                    mSDDatabase.close();
                }
            }
        }

        // The helper-managed database is always written, and it is the one getPassWord reads from.
        LwSQLiteOpenHelper lwSQLiteOpenHelper = new LwSQLiteOpenHelper(getActivity());
        SQLiteDatabase writableDatabase = lwSQLiteOpenHelper.getWritableDatabase();
        insertOrUpdateSub(writableDatabase, account,aesPwd);
        if(writableDatabase.isOpen()){
            writableDatabase.close();
        }
    }

    /**
     * 移除当前页面
     */
    private void backJyUsersFragment() {
        // Removes only this fragment, not the activity; the commit runs asynchronously.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * The checks run in order and stop at the first failure with a tip. For example, "abc12" fails
     * the length check and "abc123" vs "abc124" fails the match check. The old password is passed
     * on as typed, without any check.
     */
    private void modifyPsdLogic() {
        String pwd = originPsdEditText.getText().toString().trim(); // 旧密码
        String newPwd = newPsdEditText.getText().toString().trim(); // 新密码
        String againPwd = againPsdEditText.getText().toString().trim(); // 再次输入的密码

        // Length is counted after trimming, so " abc12 " counts as 5 characters and is rejected.
        if (newPwd.length() < 6) {
            JyUtil.showTip(getActivity(), "密码不能少于6位");
        }
        else if (!JyUtil.isAWPwdFormat(newPwd)) JyUtil.showTip(getActivity(), "密码只能为数字和字母");

        else if (!newPwd.equals(againPwd)) JyUtil.showTip(getActivity(), "前后密码不一致");
        else modifyPwdRequest(pwd, newPwd);

    }

    @Override
    public void onClick(View v) {
        // Example: a tap at 1000 ms is accepted, one at 1400 ms is dropped (diff 400), and one at
        // 1600 ms is accepted, because dropped taps do not move lastClickTime.
        if (System.currentTimeMillis()-lastClickTime>500) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        // Delete, back and cancel all close the screen without sending anything.
        if (v == delImageView || v == backImageView) {
            backJyUsersFragment();
        } else if (v == cancelButton) {
            backJyUsersFragment();
        } else if (v == submitButton) {
            modifyPsdLogic();
        }

    }

    @Override
    public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
        super.onKKUUSDKRequestCallback(mapForJson);
        // A fragment that is no longer attached has no activity, so the result is ignored.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast unboxes, so the map must hold a non-null Integer under "code".
                int code = (int) mapForJson.get("code");
                String msg = (String) mapForJson.get("msg");

                // Non-zero codes do nothing here: msg is not shown and the screen stays open.
                if (code == 0) {
                    // 密码修改成功后
                    KKUULocalSaveHelper.getInstance().setModifyPwd(true);
                    // The new password is read again from the field at callback time and trimmed
                    // the same way as in modifyPsdLogic; the database writes run on the UI thread.
                    insertOrUpdate(KKUULocalSaveHelper.getInstance().getKkuuAccount(),
                            newPsdEditText.getText().toString().trim());
                    backJyUsersFragment();

                    JyUtil.showTip(getActivity(),msg);
                }
            }
        });
    }
}
