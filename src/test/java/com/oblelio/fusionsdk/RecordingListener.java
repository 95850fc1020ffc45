/*
 * Turns every FsListener callback into one string in events, so tests can assert on order and
 * content. Login success also keeps the LoginUserInfo so its fields can be checked.
 */
package com.oblelio.fusionsdk;

import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.listener.FsListener;

import java.util.ArrayList;
import java.util.List;

/** Records each callback the game would hear, one line each. */
public class RecordingListener implements FsListener {
    public final List<String> events = new ArrayList<>();
    public LoginUserInfo loginUserInfo;

    @Override public void onInitSuccess() { events.add("initSuccess"); }
    /**
     * Failure strings keep code and message but drop the type, so onInitFailed(0, -1, "x") records
     * "initFailed:-1:x".
     */
    @Override public void onInitFailed(int type, int code, String msg) { events.add("initFailed:" + code + ":" + msg); }
    @Override public void onLoginSuccess(String platformName, LoginUserInfo info) { loginUserInfo = info; events.add("loginSuccess:" + platformName + ":" + info.accountName); }
    @Override public void onLoginFailed(String platformName, int type, int code, String msg) { events.add("loginFailed:" + platformName + ":" + code + ":" + msg); }
    @Override public void onLogoutSuccess() { events.add("logoutSuccess"); }
    /**
     * Logout failures keep only the code, not the message.
     */
    @Override public void onLogoutFailed(int type, int code, String msg) { events.add("logoutFailed:" + code); }
    @Override public void onExitSuccess() { events.add("exitSuccess"); }
    @Override public void onPaySuccess() { events.add("paySuccess"); }
    @Override public void onPayFailed(int type, int code, String msg) { events.add("payFailed:" + code + ":" + msg); }
    /**
     * Extend events read extend, type and message, for example extend:2:{...} for a JSON message.
     */
    @Override public void onExtendResult(int extendType, String extendMessage) { events.add("extend:" + extendType + ":" + extendMessage); }
}
