/*
 * Drives a login screen that prefills saved accounts, can log in on its own, and hands the
 * server's login result to the fusion adapter layer. On each resume, operationDB merges accounts
 * from an external-storage SQLite file and the app's LwSQLiteOpenHelper database into
 * mAccountListData, newest first, and then initAccountAndPass fills the fields from that list.
 * That order matters, because the fill step reads the list the merge step builds. Manual,
 * automatic and guest logins all set state 1008, show a blocking dialog and pass this fragment to
 * KKUUApiManager. onKKUUSDKRequestCallback then stores the credentials in both databases, updates
 * the shared login state and reports success or failure.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.adapter.IAdapterCallback;
import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyNetUtil;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceString;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.adapter.LwAccountListAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JyLoginRegFragment extends JyBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView delImageView;//退出ImageView
	private ImageView moreImageView;//更多按钮	
	private CheckBox eyeCheckBox;//是否显示密码
	private CheckBox isAutoLoginBox;//是否自动登录
	
	private TextView missPsdTextView;//找回密码
	
	private Button loginButton;//登录按钮
	private Button registerButton;//快速注册按钮
	private Button quickLoginButton;//快速登录按钮
	private EditText accountEditText;//账号EditText
	private EditText psdEditText;//密码EditText

	/**
	 * Trimmed field values captured only when the login button passes validation.
	 */
	private String accountValue;
	private String passwordValue;
	
	/**
	 * Account drop-down, rebuilt on every arrow tap; onItemClick acts only while this is non-null.
	 */
	private PopupWindow window;
	private LwSQLiteOpenHelper mLwSQLiteOpenHelper;
	/**
	 * Database in the external-storage file; it stays null when storage is not mounted or the file
	 * cannot be made, and insertOrUpdateSub skips it then.
	 */
	private SQLiteDatabase mSDDatabase;

	/**
	 * Saved accounts, one per account name, sorted newest login first, so index 0 is the account
	 * to prefill.
	 */
	private ArrayList<KkuuAccountInfo> mAccountListData = new ArrayList<KkuuAccountInfo>();
	/**
	 * Set in onDestroy so a pending initAccountAndPass does nothing once the fragment is gone.
	 */
	private boolean isDestroyed=false;
	/**
	 * Set by setIsRegViewBack; while true, returning to this screen prefills but does not
	 * auto-click login.
	 */
	private boolean isRegBack=false;
	/**
	 * Time of the last accepted click, used by onClick to drop taps that come within 500 ms.
	 */
	private long lastClickTime = 0;
	private Dialog waitLoginDialog;
	/**
	 * True from guestLogin until the next callback, so the callback knows to show or clear the
	 * guest fields.
	 */
	private boolean isGuestLogin = false;
	/**
	 * Account name passed under the "iS_RESET_SUCCESS" argument; initAccountAndPass puts it in the
	 * field once and then empties it.
	 */
	private String resetAccountName = "";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,"jy_kkuu_fragment_login_layout");
		((ObleLioSDKAcitivity)getActivity()).setCurrentFragmentType(11);
		Bundle bundle = getArguments();
		if(bundle != null){
			// getString can return null here; the later TextUtils.isEmpty check treats null the
			// same as empty.
			resetAccountName = bundle.getString("iS_RESET_SUCCESS");
		}else {
			resetAccountName = "";
		}
		
	}
	
	@Override
	public void initView(View view) {
		super.initView(view);

		ImageView logoImageView= (ImageView) view.findViewWithTag("login_fragment_logo_im");
		delImageView = (ImageView) view.findViewWithTag("login_fragment_delete_im");
		ImageView etUsersImageView = (ImageView) view.findViewWithTag("login_fragment_et_user_im");
		ImageView etLockImageView = (ImageView) view.findViewWithTag("login_fragment_et_lock");
		moreImageView = (ImageView) view.findViewWithTag("login_fragment_more_account_im");
		eyeCheckBox = (CheckBox) view.findViewWithTag("login_fragment_eye_ck");
		isAutoLoginBox = (CheckBox) view.findViewWithTag("login_fragment_autologin_ck");

		LinearLayout accountLayout= (LinearLayout) view.findViewWithTag("login_fragment_account_ly");
		LinearLayout psdLayout= (LinearLayout) view.findViewWithTag("login_fragment_password_ly");


		accountEditText= (EditText) view.findViewWithTag("login_fragment_account_et");
		psdEditText= (EditText) view.findViewWithTag("login_fragment_password_et");
		missPsdTextView= (TextView) view.findViewWithTag("login_fragment_findpassword_tv");


		loginButton= (Button) view.findViewWithTag("login_fragment_login_btn");
		registerButton= (Button) view.findViewWithTag("login_fragment_register_btn");
		quickLoginButton= (Button) view.findViewWithTag("login_fragment_quick_btn");

		//LogoImageView背景图片
		setImageViewSrc(logoImageView,"jy_logo");
		//ImageView背景图片
		setImageViewSrc(delImageView,"jy_delete_bg");
		setImageViewSrc(etUsersImageView,"jy_et_user");
		setImageViewSrc(etLockImageView,"jy_et_lock");
		setImageViewSrc(moreImageView,"jy_arrow_down");
		//CheckBox的Drawable背景图
		ResourceUtils.setCheckBoxBackground(isAutoLoginBox,crMgmt.getCheckStatusDrawable("jy_checkbox_bg_n","jy_checkbox_bg_p",false));
		ResourceUtils.setCheckBoxBackground(eyeCheckBox,crMgmt.getCheckStatusDrawable("jy_eye_gray","jy_light_eye",false));

		//设置输入框背景
		setViewBackgroundDRXML(accountLayout,"jy_dr_common_edittext_gray_bg");
		setViewBackgroundDRXML(psdLayout,"jy_dr_common_edittext_gray_bg");
		
		// set listener
		delImageView.setOnClickListener(this);
		moreImageView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		quickLoginButton.setOnClickListener(this);
		missPsdTextView.setOnClickListener(this);
		
		// The auto-login box's listener is attached before its saved state is applied, so the
		// preference is written back whenever the restored state differs from the layout default.
		setIsAutoLoginBoxState();
		setIsShowPsdBoxState();
	}
	
	
	
	private void setIsShowPsdBoxState() {
		eyeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked){
					psdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					psdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	private void setIsAutoLoginBoxState() {
		isAutoLoginBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setIsAutologinTag(getActivity(), isChecked);
			}
		});
		//默认选择自动登录，之后按保存的选择
		isAutoLoginBox.setChecked(getIsAutologinTag(getActivity()));
	}

	/**保存自动登录状态*/
	private void setIsAutologinTag(Context mContext, boolean isAutologin){
		SharedPreferences sp = mContext.getSharedPreferences("jy_kkuu_sdk_settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_auto_login", isAutologin);
		// commit writes synchronously, so a getIsAutologinTag call made right after sees the new
		// value.
		editor.commit();
	}
	
	/**获取自动登录状态*/
	private Boolean getIsAutologinTag(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("jy_kkuu_sdk_settings", Context.MODE_PRIVATE);
		return sp.getBoolean("is_auto_login", true);
	}

	
	
	
	
	/**
	 * Reverses insertOrUpdate: hex string to bytes, then decrypt with the same "jysdk" key. A null
	 * or blank value, or a failed parse or decrypt, leaves the password field empty while the
	 * account is still filled.
	 */
	private void setAccountAndPass(String account,String aesPwd){
		String pwd = "";
		if(aesPwd != null &&  aesPwd.trim().length() > 0){
			byte[] aesByte = JyUtil.parseHexStr2Byte(aesPwd);
			if(aesByte != null){
				byte[] pwdByte = JyUtil.decrypt(aesByte, "jysdk");
				if( pwdByte != null){
					pwd = new String(pwdByte);
				}
			}
		}
		psdEditText.setText(pwd);
		accountEditText.setText(account.trim());
		
	}
	
	private void initAccountAndPass() {
		if(getActivity()==null||isDestroyed){
			return;
		}
		// Posted to the UI thread because it writes to views and may trigger a click.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mAccountListData.size() > 0){
					
					// Index 0 is the most recent login after operationDB's sort.
					KkuuAccountInfo mJyAccountInfo = mAccountListData.get(0);
					setAccountAndPass(mJyAccountInfo.getAccount(), mJyAccountInfo.getAesPwd());
				
					// Auto-login is skipped when the shared login state is 1004, when coming back
					// from registration, or when the auto-login box is unchecked.
					if(KKUULocalSaveHelper.getInstance().getLoginState()!= 1004){
						
						//是否为注册返回视图
						if(!isRegBack){
							//是否设置自动登录
							if(getIsAutologinTag(getActivity())){
								loginButton.performClick();		
							}
						}
					}
							
				}else {
					// With no saved account at all, a guest login starts without any tap.
					guestLogin();	
				}
				// Runs after the prefill, so a passed reset account replaces the saved one and its
				// password is cleared.
				if(!TextUtils.isEmpty(resetAccountName)){
					accountEditText.setText(resetAccountName);
					psdEditText.setText("");
					resetAccountName = "";
				}

				
				
			}
		});
	}
	/**
	 * 游客登录
	 */
	private void guestLogin() {
		isGuestLogin = true;
		eyeCheckBox.setChecked(false);
		// Fixed values fill both fields, and both are masked so the text is not shown; on success
		// the callback puts in the server's account and password instead.
		accountEditText.setText("123456");
		psdEditText.setText("123456123456");
		accountEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		psdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// 设置状态登录中
		KKUULocalSaveHelper.getInstance().setLoginState(1008);
		// 显示自定义加载层
		createCustomLoginLoadingDialog();
		// Guest and normal logins share onKKUUSDKRequestCallback; isGuestLogin tells the two apart
		// there.
		KKUUApiManager.getInstance().callSdkLoginGuest(getActivity(), this);
	}
	
	public void setIsRegViewBack(boolean isBack){
		isRegBack = isBack;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// operationDB must come first, because initAccountAndPass reads the list it rebuilds.
		operationDB();
		initAccountAndPass();
	}
	
	
	private KkuuAccountInfo getAccountInfoInstance(String account,int gameId,String aesPwd,String registerTime){
		KkuuAccountInfo mJyAccountInfo = new KkuuAccountInfo();
		mJyAccountInfo.setGameId(gameId);
		mJyAccountInfo.setAccount(account);
		mJyAccountInfo.setAesPwd(aesPwd);
		mJyAccountInfo.setLastLoginTime(registerTime);
		return mJyAccountInfo;
	}
	
	
	/**
	 * Upsert keyed on the account column: an existing row gets a new game id, time and password,
	 * and a missing one is inserted. game_id always comes from the current game parameters, not
	 * from the source row. A null or closed database is skipped.
	 */
	private void insertOrUpdateSub(SQLiteDatabase data,String account,String pwd,String lastLoginTime){
		if (data!= null && data.isOpen()) {//save
			Cursor query = data.query("jyid_game", null, "account=?",new String[]{account}, null, null, null);
			if(query.moveToNext()){
				ContentValues initialValues = new ContentValues();
				initialValues.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
				initialValues.put("last_login_time", lastLoginTime);
				initialValues.put("game_pwd", pwd);
				data.update("jyid_game", initialValues, "account=?", new String[]{account});
			}else {
				ContentValues initialValues = new ContentValues();
				initialValues.put("game_id", KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
				initialValues.put("last_login_time", lastLoginTime);
				initialValues.put("account", account);
				initialValues.put("game_pwd", pwd);
				data.insert("jyid_game", null, initialValues);
			}
			query.close();
		}
	}
	
	
	private void insertOrUpdate(String account,String pwd){
		// The password is encrypted with "jysdk" and stored as a hex string; if encryption returns
		// null, an empty string is stored, which setAccountAndPass turns back into an empty field.
		byte[] encryptBytes = JyUtil.encrypt(pwd, "jysdk");
		String aesPwd = "";
		if(encryptBytes != null){
			aesPwd = JyUtil.parseByte2HexStr(encryptBytes);
		}else {
			aesPwd = "";
		}
		// The login time is stored as milliseconds in a string, the form the comparator in
		// operationDB parses with Long.valueOf.
		String loginTime = String.valueOf(new Date().getTime());
		// The same row is written to both stores so each keeps a full copy.
		insertOrUpdateSub(mSDDatabase,account,aesPwd,loginTime);
		SQLiteDatabase mSQLiteDatabase =  mLwSQLiteOpenHelper.getWritableDatabase();
		insertOrUpdateSub(mSQLiteDatabase,account,aesPwd,loginTime);
	}
	
	/**
	 * Closes any earlier handles and builds a new helper on each resume, then reads both stores
	 * and copies every row of each into the other. The results go into a map keyed by account, so
	 * for an account in both stores the app database row, read second, wins.
	 */
	private void operationDB(){
		if(mSDDatabase != null && mSDDatabase.isOpen()){
			mSDDatabase.close();
		}
		if(mLwSQLiteOpenHelper != null){
			mLwSQLiteOpenHelper.close();
		}
		mLwSQLiteOpenHelper = new LwSQLiteOpenHelper(getActivity());
		
		Map<String, KkuuAccountInfo> mAccountMapData = new HashMap<String, KkuuAccountInfo>();
		
		// 1.SD卡可用时，必要时创建SD卡数据库文件；文件存在则读取其中的账号信息
		if(JyUtil.isSDMOUNTED()){
			File sdParent = Environment.getExternalStorageDirectory();
			File parent = new File(sdParent, "jygamesdk/db");
			File mFile = new File(parent,"jygame_sdk.db");
			// The file is created only when its folder is newly made; if the folder exists but the
			// file does not, mFile.exists() is false and the external database is not opened.
			if (!parent.exists()) {
				if (parent.mkdirs()) {
					if (!mFile.exists()) {
						try {
							mFile.createNewFile();
						} catch (IOException e) {
							JyLog.e(e.getMessage(), e);
						}
					}
				}
			}
			if(mFile.exists()){
				mSDDatabase = SQLiteDatabase.openOrCreateDatabase(mFile.getPath(), null);
				// Gives the external file the table layout the app-side queries expect, so a new
				// empty file can be queried at once.
				mSDDatabase.execSQL("CREATE TABLE IF NOT EXISTS jyid_game(id INTEGER PRIMARY KEY AUTOINCREMENT,account text,game_id INTEGER,last_login_time text,game_pwd text);");
				if(mSDDatabase.isOpen()){
					 Cursor query = mSDDatabase.query("jyid_game", null, null,null, null, null,"last_login_time DESC");
				     while (query.moveToNext()) {
				    	String  account = query.getString(query.getColumnIndex("account"));
				    	int gameId = query.getInt(query.getColumnIndex("game_id"));
				    	String aesPwd  = query.getString(query.getColumnIndex("game_pwd"));
				    	String lastLoginTime = query.getString(query.getColumnIndex("last_login_time"));
				    	
				    	KkuuAccountInfo mJyAccountInfo = getAccountInfoInstance(account, gameId, aesPwd, lastLoginTime);
				    	
				    	mAccountMapData.put(account, mJyAccountInfo);
				    			    
				    	//同步到app数据库中
				    	insertOrUpdateSub(mLwSQLiteOpenHelper.getWritableDatabase(),account,aesPwd,lastLoginTime);
				     }
				     query.close();
				}
			}
		}
		
		
		//2.获取app数据库中账号信息
		SQLiteDatabase sqDatabase = mLwSQLiteOpenHelper.getWritableDatabase();
		if(sqDatabase.isOpen()){
			 Cursor query = sqDatabase.query("jyid_game", null, null,null, null, null,"last_login_time DESC");
		     while (query.moveToNext()) {
		    	String  account = query.getString(query.getColumnIndex("account"));
		    	int gameId = query.getInt(query.getColumnIndex("game_id"));
		    	String lastLoginTime = query.getString(query.getColumnIndex("last_login_time"));
		    	String aesPwd  = query.getString(query.getColumnIndex("game_pwd"));
		    	KkuuAccountInfo mJyAccountInfo = getAccountInfoInstance(account, gameId, aesPwd, lastLoginTime);
		    	
		    	mAccountMapData.put(account, mJyAccountInfo);	
		    	
		    	//同步到sd卡数据库中
		    	insertOrUpdateSub(mSDDatabase,account,aesPwd,lastLoginTime);
		     }
		     query.close();
		}
		
		Iterator<String> iterator = mAccountMapData.keySet().iterator();
		// HashMap order is arbitrary, so the list is rebuilt and then sorted below.
		mAccountListData.clear();
		while(iterator.hasNext()){
			String key = iterator.next();
			mAccountListData.add(mAccountMapData.get(key));
		}
		
		Comparator<KkuuAccountInfo> lwAccountInfoCom = new Comparator<KkuuAccountInfo>(){
			public int compare(KkuuAccountInfo lhs, KkuuAccountInfo rhs) {
				// Compares newest first only when both times have at least 5 characters. For lhs
				// "20000" and rhs "30000", Long.compare(30000, 20000) is 1, so rhs sorts ahead. If
				// either time is shorter, -1 is returned.
				int re = -1;
				String lhsLastTime = lhs.getLastLoginTime();
				String rhsLastTime = rhs.getLastLoginTime();
				if(lhsLastTime.length() >= 5 && rhsLastTime.length() >= 5){
					long lhsTime = Long.valueOf(lhsLastTime);
					long rhsTime = Long.valueOf(rhsLastTime);
					re = Long.compare(rhsTime, lhsTime);
				}
				return re;
			}
		};
		Collections.sort(mAccountListData,lwAccountInfoCom);
	}
	
	/**
	 * Each call makes a new dialog and stores it in waitLoginDialog, so the callback dismisses
	 * only the most recent one.
	 */
	private void createCustomLoginLoadingDialog() {
		waitLoginDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		View dialogView = CustomResourceMgmt.getInstance(getActivity()).getLayout(
				"jy_custom_login_wait_dialog");
		
		
		Button cancelLoginBt = (Button) dialogView.findViewWithTag("jy_login_cancel_bt");
		cancelLoginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button sets state 10003 and drops the network request, but does not
				// close the activity or tell the fusion listener; only the close icon does that.
				KKUULocalSaveHelper.getInstance().setLoginState(10003);
				JyNetUtil.disconnect();
				waitLoginDialog.dismiss();

			}
		});
		waitLoginDialog.setContentView(dialogView);
		waitLoginDialog.setCancelable(false);
		waitLoginDialog.show();
	}
	
	

	private PopupWindow makePopupWindow(Context cx) {

		window = new PopupWindow(cx);
		View contentView = CustomResourceMgmt.getInstance(getActivity()).getLayout("lw_popwin_list_layout");
		ListView listview = (ListView) contentView.findViewWithTag("pop_list");
		listview.setOnItemClickListener(this);
		listview.setBackgroundColor(Color.WHITE);

		LwAccountListAdapter popAdapter = new LwAccountListAdapter(cx, mAccountListData);
		listview.setAdapter(popAdapter);
		
		// Sizes are in dp scaled by density. With density 2 and 5 accounts: width 275*2=550 px,
		// row height 100 px, 5*100=500 capped to 3 rows, giving 300 px.
		float density = getResources().getDisplayMetrics().density;
		
		int width = (int)(275 * density);

		int popHeight = (int)(50 * density);
		int popSize = mAccountListData.size();
		int heightCount = popSize * popHeight;
		if(popSize > 3){
			heightCount = popHeight * 3;
		}
		
		window.setWidth(width);
		window.setHeight(heightCount);
		window.setContentView(contentView);
		window.setBackgroundDrawable(CustomResourceMgmt.getInstance(getActivity()).getDrawable("lw_btn_white",true));
		// Focusable and outside-touchable together let a tap outside the popup close it.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}
	
	private void loginGame(String account,String pwd) {
		// 设置状态登录中
		KKUULocalSaveHelper.getInstance().setLoginState(1008);
		// 显示自定义加载层
		createCustomLoginLoadingDialog();
		// Passing this as the listener routes the server reply to onKKUUSDKRequestCallback.
		KKUUApiManager.getInstance().callSdkLoginOrRegister(getActivity(),account,pwd,KKUUApiManager.getInstance().ACTION_LOGIN_TYPE, this);
	}
	
	
	
	private void cancelLoginGame() {
		KKUULocalSaveHelper.getInstance().setLoginState(10003);
		//清除游戏登录信息
		KKUULocalSaveHelper.getInstance().setKkuuAccount("");
		FsListener fusionLoginCallback=	FsLocalSaveHelper.getInstance().getFsListener();
		String loginPlatform=FsLocalSaveHelper.getInstance().getLoginPlatform();
		if(fusionLoginCallback!=null){
			// Tells the fusion listener of a cancel, passing code 2 and JYFUSIONSDK_LOGIN_CANCEL,
			// then closes the host activity.
			fusionLoginCallback.onLoginFailed(loginPlatform,2, JySDKStateCode.JYFUSIONSDK_LOGIN_CANCEL, "登录取消");
		}
		getActivity().finish();
	}
	
	
	@Override
	public void onClick(View view) {
		// A click accepted at 0 ms blocks any other click until after 500 ms, so a double tap does
		// not start two logins.
		if(System.currentTimeMillis()-lastClickTime>500){
		lastClickTime = System.currentTimeMillis();
		if (view == delImageView) {//取消
			cancelLoginGame();
			
		} else if (view == loginButton) {//登录
			accountValue = accountEditText.getText().toString().trim();
			passwordValue = psdEditText.getText().toString().trim();
			// Checked in this order: length of at least 6 for both, then password characters, then
			// account characters; the first failing check shows its message and stops.
			if(passwordValue.length() < 6 || accountValue.length() < 6){
				JyUtil.showTip(getActivity(), "账号和密码不能少于6位");
				return;
			}
			if(!JyUtil.isAWPwdFormat(passwordValue)){
				JyUtil.showTip(getActivity(), "密码只能为数字和字母");
				return;
			}
			if(!JyUtil.isAWAccountFormat(accountValue)){
				JyUtil.showTip(getActivity(), "账号只能为数字、字母和_");
				return;
			}
			loginGame(accountValue, passwordValue);
			
		}else if(view == registerButton){
			
			JyRegisterFragment jyRegFragment = new JyRegisterFragment();
			//开始事务
			View container = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
			// The container id is read from a freshly inflated "lwsdk" layout and used to swap in
			// the registration fragment.
			getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), jyRegFragment).commit();
			
		}else if(view == moreImageView){
			// With no saved accounts, a message is shown instead of an empty popup.
			if(mAccountListData.size() <= 0){
				JyUtil.showTip(getActivity(), ResourceString.getString("lw_no_reg_account"));
				return;
			}
			PopupWindow makePopupWindow = makePopupWindow(getActivity());
			makePopupWindow.showAsDropDown(accountEditText, 0, 0);
			
		}else if(view == quickLoginButton){
			guestLogin();
		}else if(view == missPsdTextView){
			JyFindPsdFragment jyFindPsdFragment = new JyFindPsdFragment();
			View container = CustomResourceMgmt.getInstance(getActivity()).getLayout("lwsdk").findViewWithTag("container");
			getActivity().getSupportFragmentManager().beginTransaction().replace(container.getId(), jyFindPsdFragment).commit();
		}
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if(window!=null){
        	// Guards against a position beyond the current list; the popup is dismissed either
        	// way.
        	if(mAccountListData.size() > position){
        		KkuuAccountInfo mAccountInfo = mAccountListData.get(position);
        		String accountValue = mAccountInfo.getAccount();
        		String aesPwd = mAccountInfo.getAesPwd();
        		setAccountAndPass(accountValue, aesPwd);
        	}
        	window.dismiss();
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes both database handles; onResume's operationDB opens them again before they are
		// used.
		if(mSDDatabase != null && mSDDatabase.isOpen()){
			mSDDatabase.close();
		}
		if(mLwSQLiteOpenHelper != null){
			mLwSQLiteOpenHelper.getWritableDatabase().close();
		}
	}

	@Override
	public void onKKUUSDKRequestCallback(final Map<String, Object> mapForJson) {
		super.onKKUUSDKRequestCallback(mapForJson);
		// The wait dialog is dismissed before the activity check, so it closes even when no
		// activity is attached.
		if(waitLoginDialog!=null&&waitLoginDialog.isShowing()){
			waitLoginDialog.dismiss();
		}
		if(getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "code" must be present as an Integer; 0 means success and any other value is
				// treated as a failure.
				int code = (Integer) mapForJson.get("code");
				String strToken = (String) mapForJson.get("login_token");
				String strAccount = (String) mapForJson.get("account_name");
				String strPassword = (String) mapForJson.get("pwd");
				String msg=(String)mapForJson.get("msg");
				if (code == 0) {
					if(isGuestLogin){
						isGuestLogin = false;
						// For a guest, the server's account and password replace the masked
						// values, and the account field is unmasked so the account is shown.
						accountEditText.setText(strAccount );
						psdEditText.setText(strPassword );
						accountEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}
					//保存用户名
					KKUULocalSaveHelper.getInstance().setKkuuAccount(strAccount);
					//保存登录信息
					insertOrUpdate(accountEditText.getText().toString().trim(), psdEditText.getText().toString().trim());
					KKUULocalSaveHelper.getInstance().setLoginState(10001);
					//回调到adapter当中
					BaseAdapter adapterHelper=KKUULocalSaveHelper.getInstance().getAdapterHelper();
					// The adapter finishes the host activity through this callback once its own
					// post-login work is done.
					adapterHelper.afterLoginSDK(getActivity(), KKUUSDKHelper.getApiLoginAccount(strAccount, strToken), FusionPlatform.Platform_KKUU, new IAdapterCallback() {
						@Override
						public void onCallback() {
							getActivity().finish();
						}
					});
					//显示浮动按钮
					if(adapterHelper.getAppActivity()!=null&&!adapterHelper.getAppActivity().isFinishing()){
						KKUUFloatView.getInstance().jyCreateFloatView(adapterHelper.getAppActivity());
						KKUUFloatView.getInstance().jyShowFloatView(0, 0.7, true);
					}
					
				} else {
					// A failed guest login clears the masked values so they are not left in the
					// fields.
					if(isGuestLogin){
						isGuestLogin = false;
						accountEditText.setText("" );
						psdEditText.setText("" );
					}
					// 登录失败
					KKUULocalSaveHelper.getInstance().setLoginState(10002);
					FsListener fsListener=FsLocalSaveHelper.getInstance().getFsListener();
					String loginPlatform=FsLocalSaveHelper.getInstance().getLoginPlatform();
					if(fsListener!=null){
						// Reports failure with code 2, JYFUSIONSDK_LOGIN_FAIL and the server's
						// msg; unlike a cancel, the activity stays open so the user can retry.
						fsListener.onLoginFailed(loginPlatform,2, JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL, msg);
					}
				}
			}
		});
	}
}
