/*
 * Holds process-wide state shared by the game, the adapters and the network layer. getInstance
 * creates the single instance lazily under a class lock, but the fields themselves are plain and
 * unguarded. The game sets the listener first. Login results, pay parameters and init flags are
 * stored here, and JyApiManager reads them when it builds requests.
 */
package com.oblelio.fusionsdk.helper;

import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.listener.FsListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 进程内共享的sdk状态：游戏的监听器、登录结果、支付参数等
 */
public class FsLocalSaveHelper {
	private static FsLocalSaveHelper instance;

	private FsListener fsListener;
	private ApiLoginAccount sdkUserLoginRet;
	private String loginPlatform;
	/**
	 * Starts true, so before any login the state counts as logged out.
	 */
	private boolean isLogout = true;
	private FsPayParams fsPayParams;
	private Map<String, String> fsPayExts;
	private FsInitParams fsInitParams;
	/**
	 * A set, so marking the same sdk finished twice is harmless, and the check stays true from
	 * then on.
	 */
	private Set<String> initFinishedSdks = new HashSet<>();

	public static synchronized FsLocalSaveHelper getInstance() {
		if (instance == null) {
			instance = new FsLocalSaveHelper();
		}
		return instance;
	}

	public FsListener getFsListener() {
		return fsListener;
	}

	/**
	 * 游戏设置接收sdk回调的监听器
	 */
	public void setFsListener(FsListener fsListener) {
		this.fsListener = fsListener;
	}

	public void setSdkUserLoginRet(ApiLoginAccount sdkUserLoginRet) {
		this.sdkUserLoginRet = sdkUserLoginRet;
	}

	/**
	 * 渠道登录账号，未登录过时为null
	 */
	public String getLoginAccount() {
		return sdkUserLoginRet == null ? null : sdkUserLoginRet.accountName;
	}

	/**
	 * 渠道登录的扩展参数，未登录过时为null
	 */
	public Map<String, String> getFsLoginExts() {
		return sdkUserLoginRet == null ? null : sdkUserLoginRet.exts;
	}

	public String getLoginPlatform() {
		return loginPlatform;
	}

	public void setLoginPlatform(String loginPlatform) {
		this.loginPlatform = loginPlatform;
	}

	public void setLogoutState(boolean isLogout) {
		this.isLogout = isLogout;
	}

	public FsPayParams getFsPayParams() {
		return fsPayParams;
	}

	public void setFsPayParams(FsPayParams fsPayParams) {
		this.fsPayParams = fsPayParams;
	}

	public Map<String, String> getFsPayExts() {
		return fsPayExts;
	}

	public void setFsPayExts(Map<String, String> fsPayExts) {
		this.fsPayExts = fsPayExts;
	}

	public void setSdkInitFinished(String sdkName) {
		initFinishedSdks.add(sdkName);
	}

	public boolean isSdkInitFinished(String sdkName) {
		return initFinishedSdks.contains(sdkName);
	}

	/**
	 * 初始化参数，渠道标识取自配置文件
	 */
	public FsInitParams getFsInitParams() {
		// Built once on first use and then reused, so channel_tag stays null for the life of the
		// process if the config lacks that key.
		if (fsInitParams == null) {
			fsInitParams = new FsInitParams();
			fsInitParams.channel_tag = FusionConfigHelper.getInstance().getSdkParam("channel_tag");
		}
		return fsInitParams;
	}
}
