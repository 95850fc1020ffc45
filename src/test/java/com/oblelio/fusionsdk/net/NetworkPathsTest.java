/*
 * Exercises the SDK's request paths against the `server` that `SdkTest` provides. These are KKUU
 * account calls through `KKUUApiManager`, a fusion login check through `JyApiManager`, a plain GET
 * through `JyNetUtil`, and the JSON parsing in `ApiRequestCallback`. Each test starts from the
 * adapter built by `initAdapter` in the `@Before` method, fires a request, then polls with
 * `waitFor` until a callback has filled a list or array, because answers arrive asynchronously.
 * The retry test also depends on a fixed order: wait for the error dialog, click one of its
 * buttons, then idle the main looper.
 */
package com.oblelio.fusionsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.entity.ApiLoginAccount;
import com.oblelio.fusionsdk.entity.FsInitParams;
import com.oblelio.fusionsdk.entity.LoginUserInfo;
import com.oblelio.fusionsdk.inf.ApiRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyJsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class NetworkPathsTest extends SdkTest {
    /**
     * Collects every KKUU answer map handed to `answers::add`. It is synchronized because
     * callbacks add to it on the thread that delivers them while the test thread polls its size.
     * JUnit builds a new instance per test, so it starts empty each time.
     */
    private final List<Map<String, Object>> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void kkuuReady() {
        initAdapter();
    }

    private void register(String account) {
        // Sends a "new_account" request with a fixed password, so each call adds one answer map to
        // `answers` once it succeeds or is retried.
        KKUUApiManager.getInstance().callSdkLoginOrRegister(game, account, "pass1234", "new_account", answers::add);
    }

    @Test
    public void kkuuRequestTravelsThroughTheWorkerToItsCallback() {
        register("player01");
        waitFor("the register answer", () -> answers.size() == 1);
        // Code 0 together with the echoed account name shows the request reached the server and
        // its answer came back through the callback.
        assertEquals(0, answers.get(0).get("code"));
        assertEquals("player01", answers.get(0).get("account_name"));
    }

    @Test
    public void fusionRequestAnswersOnTheMainThread() {
        // One-element arrays let the lambda hand back the user info and its calling thread, since
        // locals captured by a lambda must be effectively final.
        LoginUserInfo[] info = new LoginUserInfo[1];
        Thread[] thread = new Thread[1];
        ApiLoginAccount account = new ApiLoginAccount("juzi001", Collections.singletonMap("token", "t-1"));
        JyApiManager.getInstance().callLoginAccount(game, "juzi", "juzi", account, userInfo -> {
            info[0] = userInfo;
            thread[0] = Thread.currentThread();
        });
        waitFor("the login check", () -> info[0] != null);
        assertEquals("1001_juzi001", info[0].fsUid);
        // The fusion callback must run on the main looper's thread, not on the thread that did the
        // request.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    @Test
    public void serverDownGivesThreeTriesThenRetryOrCancel() {
        // With the server down every request fails. The count of 3 shows the manager tries three
        // times before it shows the error dialog.
        server.setAvailable(false);
        register("player01");
        waitFor("the network error dialog", () -> errorDialog() != null);
        assertEquals(3, server.requestCount());

        server.setAvailable(true);
        // The positive button retries. With the server back, one more request (count 4) brings the
        // first answer.
        errorDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the answer after retry", () -> answers.size() == 1);
        assertEquals(4, server.requestCount());

        server.setAvailable(false);
        register("player02");
        waitFor("the second error dialog", () -> errorDialog() != null);
        // The second failing register adds three more tries: 4 + 3 = 7.
        assertEquals(7, server.requestCount());
        errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the cancel handling posted by the negative button. It logs under the
        // FusionSDK tag and adds no answer, so the size stays 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FusionSDK").stream().anyMatch(log -> log.msg.equals("玩家取消了网络操作")));
        assertEquals(1, answers.size());
    }

    /** The showing retry-or-cancel dialog; the worker's loading dialog is an AlertDialog too. */
    private static AlertDialog errorDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring `isShowing` means a dismissed dialog from an earlier round yields null, so
        // `waitFor` keeps polling until a new one is shown.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void loginAnswerAfterCancelIsDropped() {
        register("player01");
        waitFor("the register answer", () -> answers.size() == 1);
        // With the login state set to 10003, the login that follows must not deliver its answer to
        // `answers`.
        KKUULocalSaveHelper.getInstance().setLoginState(10003);
        KKUUApiManager.getInstance().callSdkLoginOrRegister(game, "player01", "pass1234", "login", answers::add);
        List<Map<String, Object>> later = new ArrayList<>();
        // The password change is queued behind the login, so its answer arriving means the login
        // has finished. Three server requests (register, login, modify) with still only one answer
        // show that the login answer was dropped.
        KKUUApiManager.getInstance().callSdkModifyPwd(game, "player01", "pass1234", "pass5678", later::add);
        waitFor("the request queued after the login", () -> later.size() == 1);
        assertEquals(3, server.requestCount());
        assertEquals(1, answers.size());
    }

    @Test
    public void getRequestReadsTheStandIn() {
        String[] got = new String[1];
        // `getRequest` returns the response body and also calls the callback with the request type
        // passed in (7) and a success flag.
        String content = JyNetUtil.getRequest("http://localhost:" + server.port() + "/fusion/ext_info.do?channel_tag=tag1", (type, succ, result) -> {
            got[0] = type + ":" + succ;
            return true;
        }, 7);
        assertEquals("7:true", got[0]);
        // The server echoes the `channel_tag` query value back in its JSON body.
        assertTrue(content, content.contains("\"channel_tag\":\"tag1\""));
    }

    @Test
    public void answerIsParsedIntoTheMap() throws Exception {
        List<Object[]> parsed = new ArrayList<>();
        // Records each parsed result. The request-building and network-error hooks are left empty
        // because only the parsing is under test.
        ApiRequestCallback callback = new ApiRequestCallback(game, "test") {
            @Override
            public JyJsonObject getDataJson(FsInitParams fsInitParams) {
                return null;
            }

            @Override
            public void onApiRequestCallback(int code, String msg, Map<String, Object> returnVals) {
                parsed.add(new Object[]{code, msg, returnVals});
            }

            @Override
            public void onNetworkErrOkCallback() {
            }

            @Override
            public void onNetworkErrCancelCallback() {
            }
        };
        // Valid JSON yields its code and msg, and the other fields go into the map, with a nested
        // object kept as a `JSONObject`.
        assertTrue(callback.onRequestCallback(1, true, "{\"code\":1018,\"msg\":\"请重新登录\",\"pay_args\":{\"need_relogin\":1}}"));
        // A body that is not JSON still reaches the callback, with code -1 and no `pay_args`
        // entry. Its return value is not checked.
        callback.onRequestCallback(1, true, "<html>502</html>");

        assertEquals(1018, parsed.get(0)[0]);
        assertEquals("请重新登录", parsed.get(0)[1]);
        Map<?, ?> first = (Map<?, ?>) parsed.get(0)[2];
        assertEquals(1, ((JSONObject) first.get("pay_args")).getInt("need_relogin"));
        assertEquals(-1, parsed.get(1)[0]);
        assertNull(((Map<?, ?>) parsed.get(1)[2]).get("pay_args"));
    }
}
