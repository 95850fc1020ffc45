/*
 * Holds KKUU session state in memory for the whole process: a login state, the account name, game
 * parameters, dynamic URL info, an adapter, two flags and a context. One lazily created instance
 * is shared through getInstance; callers set values and read them back, and nothing here writes
 * them to storage. The stored context also backs resource lookup: getOtherApkRes caches its
 * Resources and getReflectResource wraps them with the package name.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.JyDynamicUrlInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KKUUGameParams;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.ReflectResource;

public class KKUULocalSaveHelper {
    private static KKUULocalSaveHelper _instance;

    private Resources otherApkRes;
    /**
     * Default until setLoginState runs; calling releaseInstance and then getInstance brings it
     * back.
     */
    private int loginState = 1000;

    private BaseAdapter adapterHelper;
    private boolean isModifyPwd;
    private boolean isShowExitBt;

    private String kkuuAccount;
    private KKUUGameParams kkuuGameParams;
    private Context context;

    public BaseAdapter getAdapterHelper() {
        return adapterHelper;
    }

    public void setAdapterHelper(BaseAdapter adapterHelper) {
        this.adapterHelper = adapterHelper;
    }

    public boolean isModifyPwd() {
        return isModifyPwd;
    }

    public void setModifyPwd(boolean isModifyPwd) {
        this.isModifyPwd = isModifyPwd;
    }

    public boolean isShowExitBt() {
        return isShowExitBt;
    }

    public void setShowExitBt(boolean isShowExitBt) {
        this.isShowExitBt = isShowExitBt;
    }

    private KKUULocalSaveHelper() {
    }

    public static KKUULocalSaveHelper getInstance() {
        if (_instance == null) {
            _instance = new KKUULocalSaveHelper();
        }
        return _instance;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public String getKkuuAccount() {
        return kkuuAccount;
    }

    public void setKkuuAccount(String account) {
        this.kkuuAccount = account;
    }

    /**
     * Drops only the static reference: the next getInstance builds a fresh helper with defaults
     * and no context, while callers still holding this object keep its values.
     */
    public void releaseInstance() {
        if (_instance != null) {
            _instance = null;
        }
    }

    /**
     * 设置手游平台系统上下文。
     */
    public void setContext(Context context) {
        // The first non-null context is kept and later ones are ignored; callers pass the
        // application context, which outlives any activity.
        if (this.context == null && context != null) {
            this.context = context;
        }
    }

    private Resources getOtherApkRes() {
        // Resources are cached on the first call that has a context; with no context yet it logs
        // and returns null, and tries again on the next call.
        if (otherApkRes == null) {
            if (context == null) {
                JyLog.e("context,create otherApkRes error basecase of context is null");
            } else {
                otherApkRes = context.getResources();
            }
        }
        return otherApkRes;
    }

    /**
     * setContext has to have run first, since the context's package name is read directly.
     */
    public ReflectResource getReflectResource() {
        return ReflectResource.getInstance(getOtherApkRes(),
                context.getPackageName());
    }

    private JyDynamicUrlInfo jyDynamicUrlInfo;

    public void setJyDynamicUrlInfo(JyDynamicUrlInfo jyDynamicUrlInfo) {
        this.jyDynamicUrlInfo = jyDynamicUrlInfo;
    }

    public JyDynamicUrlInfo getJyDynamicUrlInfo() {
        return this.jyDynamicUrlInfo;
    }

    public KKUUGameParams getKkuuGameParams() {
        return kkuuGameParams;
    }

    public void setKkuuGameParams(KKUUGameParams kkuuGameParams) {
        this.kkuuGameParams = kkuuGameParams;
    }

}
