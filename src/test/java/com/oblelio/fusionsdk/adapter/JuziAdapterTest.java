/*
 * Tests the adapter chosen when sdk_name is juzi: init, login, pay, exit, lifecycle, extras,
 * checks, switching, logout and debug mode. Channel calls are observed through the MCApi log
 * lines, and game callbacks through the recorded events.
 */
package com.oblelio.fusionsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mchsdk.open.MCApiFactory;
import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.define.FusionExtendListenerType;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.payment.PayManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class JuziAdapterTest extends SdkTest {
    private BaseAdapter adapter;

    @Before
    public void juziConfigured() throws Exception {
        // Set before initAdapter so that the adapter it yields is the juzi one, which the first
        // test asserts.
        setSetting("sdk_name", "juzi");
        // The account the channel reports on login; tests expect it in loginSuccess:juzi:juzi001.
        MCApiFactory.getMCApi().setLoginAccount("juzi001");
        adapter = (BaseAdapter) initAdapter();
    }

    private static List<String> logs(String tag) {
        // Messages captured for one log tag, in the order they were written.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private void login() {
        adapter.login(game, "juzi");
        // Login finishes on other threads, so the test waits for the exact success event.
        waitFor("the juzi login", () -> listener.events.contains("loginSuccess:juzi:juzi001"));
    }

    @Test
    public void initHandsTheSettingsToTheChannel() {
        assertTrue(adapter instanceof SDKjuziAdapter);
        // The first MCApi line must carry the configured values in this order, and init must
        // report success and nothing else.
        assertEquals("setParams 0,自然注册,2001,FusionSDK,3001,example_visit_key,http://juzi-host.example/sdk/", logs("MCApi").get(0));
        assertEquals(Collections.singletonList("initSuccess"), listener.events);
    }

    @Test
    public void loginIsCheckedByTheFusionServerOrFails() {
        login();
        assertEquals("juzi001", adapter.getLoginAccount());
        // The fusion uid comes from the server's check of the channel login.
        assertEquals("1001_juzi001", listener.loginUserInfo.fsUid);
        MCApiFactory.getMCApi().setLoginAccount(null);
        adapter.login(game, "juzi");
        // With no account, the failure arrives after only one main looper idle, as the third event
        // after initSuccess and loginSuccess.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loginFailed:juzi:-1:登录回调:登录失败 -1", listener.events.get(2));
    }

    @Test
    public void payHandsTheOrderToTheChannelWhichAnswersUnpaid() {
        login();
        server.setPayType(2);
        FsPayParams params = new FsPayParams();
        params.setGoodsName("元宝");
        params.setPayMoney("600");
        PayManagement.fusionSdkPay(game, "juzi", params, new GameRoleInfo());
        // List.contains compares whole strings, so the event must read exactly payFailed:2:2, that
        // is code 2 and message 2.
        waitFor("the channel's answer", () -> listener.events.contains("payFailed:2:2"));
        // The channel's pay log must show the goods name, the amount, and an order number of FS
        // followed by digits.
        assertTrue(logs("MCApi").stream().anyMatch(log -> log.matches("pay 元宝,600,FS\\d+")));
    }

    @Test
    public void exitDialogLeavesOnlyOnExit() {
        adapter.exit(game);
        // The negative button must neither leave the app nor add any event beyond initSuccess.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, listener.events.size());

        adapter.exit(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts the home screen and reports exitSuccess as the second event.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("exitSuccess", listener.events.get(1));
    }

    @Test
    public void lifecycleReachesTheChannelAndThirdComponents() {
        adapter.onResume(game);
        adapter.onPause(game);
        adapter.onStop(game);
        List<String> channel = logs("MCApi");
        // The last four channel lines must appear in this order after resume, pause and stop.
        assertEquals(List.of("startFloating", "onResume", "stopFloating", "onStop"), channel.subList(channel.size() - 4, channel.size()));
        List<String> sdk = logs("FusionSDK");
        // Each hook also reaches ThirdComponentsUtil, which only logs its event name.
        assertTrue(sdk.containsAll(List.of("ThirdComponents onResume", "ThirdComponents onPause", "ThirdComponents onStop")));
    }

    @Test
    public void extrasConfigComesFromTheExtraInfoRequest() throws Exception {
        // Points the fusion server URL at the test server's port so that the extra info request
        // reaches it.
        setSetting("fs_server_url", "http://localhost:" + server.port() + "/fusion/");
        // The call returns null at once. The result comes later as a type 2 extend event carrying
        // JSON with the channel tag.
        assertNull(adapter.getExtrasConfig(FusionExtendListenerType.getDesc(2)));
        waitFor("the extra info", () -> listener.events.size() == 2);
        assertTrue(listener.events.get(1), listener.events.get(1).startsWith("extend:2:{")
                && listener.events.get(1).contains("\"channel_tag\":\"kkuu_official\""));
    }

    @Test
    public void checkSdkAnswersItsCallback() {
        List<Map<String, Object>> answers = new ArrayList<>();
        adapter.callCheckSdk(game, Collections.singletonMap("uid", "juzi001"), answers::add);
        waitFor("the check", () -> answers.size() == 1);
        login();
        adapter.callCheckSdk(game, Collections.singletonMap("uid", "juzi001"), answers::add);
        waitFor("the second check", () -> answers.size() == 2);
        // Before login the check answers code 1018; after login it answers 0.
        assertEquals(1018, answers.get(0).get("code"));
        assertEquals(0, answers.get(1).get("code"));
    }

    @Test
    public void switchLoginLogsInAgain() {
        login();
        adapter.switchLogin(game, "juzi");
        // Counts events by prefix, so the second successful login is what ends the wait.
        waitFor("the second login", () -> listener.events.stream().filter(e -> e.startsWith("loginSuccess")).count() == 2);
    }

    @Test
    public void logoutIsToldAfterItsDelay() {
        adapter.logout(game);
        shadowOf(Looper.getMainLooper()).idle();
        // One idle is not enough, because logoutSuccess comes only after a delay; the test then
        // polls for it.
        assertFalse(listener.events.contains("logoutSuccess"));
        waitFor("the logout", () -> listener.events.contains("logoutSuccess"));
    }

    @Test
    public void debugModeIsTrueInAnyCaseOnly() throws Exception {
        // Starts true here. Setting TRUE keeps it true and yes makes it false, so only the word
        // true, in any letter case, counts.
        assertTrue(adapter.isDebugMode());
        setSetting("is_debug", "TRUE");
        assertTrue(adapter.isDebugMode());
        setSetting("is_debug", "yes");
        assertFalse(adapter.isDebugMode());
    }
}
