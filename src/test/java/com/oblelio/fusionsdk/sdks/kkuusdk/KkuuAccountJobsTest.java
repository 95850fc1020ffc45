/*
 * Drives the KKUU channel's account flows end to end under Robolectric: login by password, by
 * saved account and as a guest, registration, password recovery, mobile binding, the float menu,
 * logout and exit. Each test gets a fresh adapter from initAdapter, opens the SDK's login activity
 * through adapter.login, and works its screens by view tag with type, click and text. Results are
 * read from the game listener's event strings, the latest toast, the saved password and the
 * server's request count. Accounts a test needs on the server are made directly through
 * KKUUApiManager, bypassing the screens. Network answers come back asynchronously, so assertions
 * on them wait through waitFor.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.adapter.BaseAdapter;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.adapter.SDKkkuuAdapter;
import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUApiManager;
import com.oblelio.fusionsdk.sdks.kkuusdk.net.KKUUWorkHandlerThread;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class KkuuAccountJobsTest extends SdkTest {
    /**
     * Rebuilt before every test. With the shipped settings it is an SDKkkuuAdapter, as the first
     * test asserts.
     */
    private IAdapter adapter;

    @Before
    public void kkuuReady() {
        adapter = initAdapter();
    }

    /** An account on the account server, made through the SDK's own request. */
    private void registerOnServer(String account, String pwd) {
        // A synchronized list lets the callback add from whatever thread it runs on while waitFor
        // polls the size on the test thread.
        List<Map<String, Object>> answers = Collections.synchronizedList(new ArrayList<>());
        // The same "new_account" action the register screen sends. The answer is only counted, so
        // a refusal such as an existing account still ends the wait.
        KKUUApiManager.getInstance().callSdkLoginOrRegister(game, account, pwd, "new_account", answers::add);
        waitFor("the account", () -> answers.size() == 1);
    }

    private ObleLioSDKAcitivity openLogin() {
        adapter.login(game, FusionPlatform.Platform_KKUU);
        return startedActivity(game, ObleLioSDKAcitivity.class);
    }

    private static void type(Activity activity, String tag, String text) {
        ((EditText) tagged(activity, tag)).setText(text);
    }

    private static String text(Activity activity, String tag) {
        return ((EditText) tagged(activity, tag)).getText().toString();
    }

    /** Clicks a view; the screens ignore a second click within 500 ms. */
    private static void click(Activity activity, String tag) {
        try {
            // Sleeping 510 ms puts every click past the 500 ms window. Two clicks in a row within
            // one test are then both taken rather than the second being dropped.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tagged(activity, tag).performClick();
        // Idling the main looper runs what the click posted, such as a switch to another screen,
        // before the test reads or types into views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForEvent(String event) {
        // Event strings take the form "loginSuccess:KKUU:<account>" or
        // "loginFailed:KKUU:<code>:<message>". This waits until the exact string appears anywhere
        // in the recorded list.
        waitFor(event, () -> listener.events.contains(event));
    }

    private ViewGroup floatLayout() throws Exception {
        // Reads the private layout of the float view singleton by reflection. Tests use it to
        // check whether the view is shown or detached, and to find its button.
        return (ViewGroup) getField(KKUUFloatView.getInstance(), KKUUFloatView.class, "floatLayout");
    }

    /** Logs in with a typed account and password after a logout left another account saved. */
    private ObleLioSDKAcitivity loginWithPassword(String account, String pwd) {
        // Saves a different account and sets state 1004, the value a logout leaves (see
        // logoutTellsTheGameOnlyWhenLoggedIn). This imitates the screen as it opens after a
        // logout, unlike reopeningLoginFillsTheSavedAccountAndLogsIn, which sets no state and sees
        // an automatic login.
        saveAccount("other_01", "other1234");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity login = openLogin();
        type(login, "login_fragment_account_et", account);
        type(login, "login_fragment_password_et", pwd);
        // The click only starts the request; callers wait for the resulting event themselves.
        click(login, "login_fragment_login_btn");
        return login;
    }

    private void loggedIn() {
        // Registers, logs in through the screens and waits for success. The float menu tests need
        // the float view that a successful login shows.
        registerOnServer("player01", "pass1234");
        loginWithPassword("player01", "pass1234");
        waitForEvent("loginSuccess:KKUU:player01");
    }

    @Test
    public void shippedSettingsGiveTheKkuuAdapterWhoseInitTellsTheGame() {
        assertTrue(adapter instanceof SDKkkuuAdapter);
        assertEquals(101, KKUULocalSaveHelper.getInstance().getKkuuGameParams().getGameId());
        // Only one event so far: initialising alone must not report a login or anything else to
        // the game.
        assertEquals(Collections.singletonList("initSuccess"), listener.events);
        assertEquals("初始化成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithPasswordIsCheckedSavedAndShowsTheFloatView() throws Exception {
        registerOnServer("player01", "pass1234");
        ObleLioSDKAcitivity login = loginWithPassword("player01", "pass1234");
        waitForEvent("loginSuccess:KKUU:player01");
        // The uid joins the fs_app_id 1001 (the same id the help page URL carries) and the account
        // with an underscore.
        assertEquals("1001_player01", listener.loginUserInfo.fsUid);
        assertTrue(login.isFinishing());
        assertTrue(floatLayout().isShown());
        // The password is only saved after the login succeeds; the next test shows a failed login
        // saves none.
        assertEquals("pass1234", savedPassword("player01"));
        assertEquals("player01", adapter.getLoginAccount());
    }

    @Test
    public void wrongPasswordFailsTheLogin() {
        registerOnServer("player01", "pass1234");
        loginWithPassword("player01", "wrong999");
        waitForEvent("loginFailed:KKUU:" + JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL + ":密码错误");
        assertNull(savedPassword("player01"));
    }

    @Test
    public void fusionServerRefusalFailsTheLogin() {
        registerOnServer("player01", "pass1234");
        ((BaseAdapter) adapter).afterLoginSDK(game, KKUUSDKHelper.getApiLoginAccount("player01", "forged"), FusionPlatform.Platform_KKUU, null);
        waitForEvent("loginFailed:KKUU:" + JySDKStateCode.JYFUSIONSDK_LOGIN_FAIL + ":登录验证失败：token无效");
    }

    @Test
    public void badInputGivesATipAndNoRequest() {
        // Counted before any input so the final assertion proves none of the three rejected
        // attempts reached the server.
        int before = server.requestCount();
        // "12345" has five characters, below the six-character minimum, so the first tip is about
        // length.
        ObleLioSDKAcitivity login = loginWithPassword("player01", "12345");
        assertEquals("账号和密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // Long enough but holds a hyphen, so the password's character rule fires.
        type(login, "login_fragment_password_et", "pass-1234");
        click(login, "login_fragment_login_btn");
        assertEquals("密码只能为数字和字母", ShadowToast.getTextOfLatestToast());
        type(login, "login_fragment_password_et", "pass1234");
        // The password is valid again, so only the hyphen in the account can trigger the third
        // tip.
        type(login, "login_fragment_account_et", "player-01");
        click(login, "login_fragment_login_btn");
        assertEquals("账号只能为数字、字母和_", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());
    }

    @Test
    public void reopeningLoginFillsTheSavedAccountAndLogsIn() {
        registerOnServer("player01", "pass1234");
        // No login state is set here, so opening the screen fills the saved account and logs it in
        // without a click.
        saveAccount("player01", "pass1234");
        ObleLioSDKAcitivity login = openLogin();
        assertEquals("player01", text(login, "login_fragment_account_et"));
        assertEquals("pass1234", text(login, "login_fragment_password_et"));
        waitForEvent("loginSuccess:KKUU:player01");
    }

    @Test
    public void theNewestSavedAccountIsFilledFirst() {
        long now = System.currentTimeMillis();
        // Saved out of time order (a minute, a day, then an hour ago). Filling "minute01" shows
        // the screen picks by login time, not by the order of saving.
        saveAccount("minute01", "pass1111", now - 60000);
        saveAccount("dayago01", "pass2222", now - 86400000);
        saveAccount("hourago1", "pass3333", now - 3600000);
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity login = openLogin();
        assertEquals("minute01", text(login, "login_fragment_account_et"));
        assertEquals("pass1111", text(login, "login_fragment_password_et"));
    }

    @Test
    public void quickLoginButtonLogsInANewGuest() {
        saveAccount("other_01", "other1234");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity login = openLogin();
        // The quick button makes a guest even though an account is saved and would otherwise be
        // filled.
        click(login, "login_fragment_quick_btn");
        // Guest names are generated, so the test matches only the prefix.
        waitFor("the guest login", () -> listener.events.stream().anyMatch(e -> e.startsWith("loginSuccess:KKUU:guest")));
        assertTrue(text(login, "login_fragment_account_et").startsWith("guest"));
    }

    @Test
    public void accountHistoryPickFillsBothFields() {
        saveAccount("player01", "pass1111");
        saveAccount("player02", "pass2222");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity login = openLogin();
        click(login, "login_fragment_more_account_im");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewWithTag("pop_list");
        // Two accounts were saved, so the history popup lists exactly two rows.
        assertEquals(2, list.getAdapter().getCount());
        String shown = text(login, "login_fragment_account_et");
        // Picks the row not already shown. If row 0 holds the shown account, other is 1, otherwise
        // 0. For example, with "player02" filled and row 0 being "player02", row 1 is clicked.
        int other = ((KkuuAccountInfo) list.getAdapter().getItem(0)).getAccount().equals(shown) ? 1 : 0;
        String otherAccount = ((KkuuAccountInfo) list.getAdapter().getItem(other)).getAccount();
        list.performItemClick(null, other, other);
        assertEquals(otherAccount, text(login, "login_fragment_account_et"));
        // Each saved account has its own password, so both fields must change together to the
        // picked account's pair.
        assertEquals(otherAccount.equals("player01") ? "pass1111" : "pass2222", text(login, "login_fragment_password_et"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void guestLoginWhenNothingIsSaved() {
        // Nothing is saved and no state is set, so opening the screen alone logs in a new guest.
        ObleLioSDKAcitivity login = openLogin();
        waitFor("the guest login", () -> listener.events.stream().anyMatch(e -> e.startsWith("loginSuccess:KKUU:guest")));
        String guest = text(login, "login_fragment_account_et");
        assertTrue(guest.startsWith("guest"));
        // The server-issued guest password shown in the field is the one stored locally for that
        // guest.
        assertEquals(text(login, "login_fragment_password_et"), savedPassword(guest));
    }

    @Test
    public void registerLogsInTheNewAccount() {
        saveAccount("other_01", "other1234");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity screen = openLogin();
        click(screen, "login_fragment_register_btn");
        type(screen, "register_fragment_account_et", "newbie01");
        type(screen, "register_fragment_password_et", "pass1234");
        // A second password that differs from the first must be refused on the screen with a tip
        // before any request.
        type(screen, "register_fragment_password_again_et", "pass4321");
        click(screen, "register_fragment_register_btn");
        assertEquals("前后密码不一致", ShadowToast.getTextOfLatestToast());
        type(screen, "register_fragment_password_again_et", "pass1234");
        click(screen, "register_fragment_register_btn");
        waitForEvent("loginSuccess:KKUU:newbie01");
        // A successful registration both logs the account in and saves its password.
        assertEquals("pass1234", savedPassword("newbie01"));
    }

    private void bindOnServer(String account, String mobile) {
        List<Map<String, Object>> answers = Collections.synchronizedList(new ArrayList<>());
        KKUUApiManager.getInstance().callSdkSendVerifyCode(game, "bind_mobile_code", account, mobile, answers::add);
        waitFor("the code", () -> answers.size() == 1);
        // The code is read straight from the server's record for the mobile, as a player would
        // read it from a message. The answer at index 1 is the binding, and its code 0 means
        // success.
        KKUUApiManager.getInstance().callSdkBindMobile(game, account, mobile, server.verifyCode(mobile), answers::add);
        waitFor("the binding", () -> answers.size() == 2);
        assertEquals(0, answers.get(1).get("code"));
    }

    @Test
    public void findPasswordResetsItAndReturnsToLogin() {
        registerOnServer("player01", "pass1234");
        // Binds the mobile first, since the recovery form asks for the phone linked to the
        // account.
        bindOnServer("player01", "13800000000");
        saveAccount("player01", "pass1234");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity screen = openLogin();
        click(screen, "login_fragment_findpassword_tv");
        // The recovery form opens with the account from the login screen already filled.
        assertEquals("player01", text(screen, "find_psd_fragment_account_et"));
        type(screen, "find_psd_fragment_phone_et", "13800000000");
        click(screen, "find_psd_fragment_verify_code_tv");
        // Sending the code is asynchronous, so the test waits for the toast before reading the
        // code.
        waitFor("the verify code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, "find_psd_fragment_verify_code_et", server.verifyCode("13800000000"));
        type(screen, "find_psd_fragment_password_new_et", "newpass99");
        click(screen, "find_psd_fragment_submit_btn");
        waitFor("the reset", () -> "密码已重置".equals(ShadowToast.getTextOfLatestToast()));
        // After the reset toast, the main looper is idled again to let the screen switch back to
        // login.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player01", text(screen, "login_fragment_account_et"));
        // The password field is left empty after a reset rather than keeping the old saved
        // password.
        assertEquals("", text(screen, "login_fragment_password_et"));

        // Logging in with the new password proves the reset reached the server.
        type(screen, "login_fragment_password_et", "newpass99");
        click(screen, "login_fragment_login_btn");
        waitForEvent("loginSuccess:KKUU:player01");
    }

    @Test
    public void bindMobileSendsACodeThenBinds() throws Exception {
        loggedIn();
        // The "switch" entry of the float menu opens the bind-phone screen, prefilled with the
        // logged-in account.
        ObleLioSDKAcitivity bind = openFromFloatMenu("float_menu_switch_ly");
        assertEquals("player01", text(bind, "bind_phone_fragment_account_et"));
        type(bind, "bind_phone_fragment_phone_et", "13900000000");
        click(bind, "bind_phone_fragment_verify_code_tv");
        // Polls the server until a code exists for this number; the toast is not used as the
        // signal here.
        waitFor("the verify code", () -> server.verifyCode("13900000000") != null);
        type(bind, "bind_phone_fragment_verify_code_et", server.verifyCode("13900000000"));
        click(bind, "bind_phone_fragment_bind_btn");
        // A successful binding finishes the activity, so isFinishing is the wait condition.
        waitFor("the binding", () -> bind.isFinishing());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyPasswordChangesTheSavedPassword() throws Exception {
        loggedIn();
        ObleLioSDKAcitivity users = openFromFloatMenu("float_menu_users_ly");
        click(users, "users_fragment_modify_psd_rl");
        // The old-password field is prefilled from the saved password of the logged-in account.
        assertEquals("pass1234", text(users, "modify_psd_fragment_password_old_et"));
        type(users, "modify_psd_fragment_password_new_et", "pass5678");
        type(users, "modify_psd_fragment_password_again_et", "pass5678");
        click(users, "modify_fragment_none_btn");
        // Waits until the saved password changes. This only happens after the server accepts the
        // change.
        waitFor("the new password", () -> "pass5678".equals(savedPassword("player01")));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the float view and returns the menu it shows. */
    private Dialog tapFloatView() throws Exception {
        View floatButton = floatLayout().findViewWithTag("float_ib");
        // Down and up at the same point, 50 ms apart, with no move event in between, so the float
        // view takes them as a tap rather than a drag.
        floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the float view, then the menu entry, and opens the screen that entry starts. */
    private ObleLioSDKAcitivity openFromFloatMenu(String entryTag) throws Exception {
        Dialog menu = tapFloatView();
        // Menu entries live in the dialog's window, so they are found through its decor view and
        // not through an activity.
        menu.getWindow().getDecorView().findViewWithTag(entryTag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an entry must also close the menu.
        assertTrue(!menu.isShowing());
        return startedActivity(game, ObleLioSDKAcitivity.class);
    }

    @Test
    public void floatMenuOpensUserCenterGiftsAndHelp() throws Exception {
        loggedIn();
        // Finding a view by its tag is the check that each entry opened the screen it should.
        tagged(openFromFloatMenu("float_menu_users_ly"), "users_fragment_account_tv");
        tagged(openFromFloatMenu("float_menu_gift_ly"), "gift_fragment_back_im");
        WebView help = (WebView) tagged(openFromFloatMenu("float_menu_customserver_ly"), "help_fragment_wv");
        // The help page URL carries both the fs_app_id and the game id 101.
        assertEquals("http://sdk2.gameportal.example/api/help.do?fs_app_id=1001&game_id=101", shadowOf(help).getLastLoadedUrl());
    }

    @Test
    public void logoutTellsTheGameOnlyWhenLoggedIn() {
        // No login state has been set, so logout reports nothing and the events stay as init left
        // them.
        adapter.logout(game);
        assertEquals(Collections.singletonList("initSuccess"), listener.events);
        // 10001 is the state in which logout does report to the game, and afterwards the state is
        // 1004.
        KKUULocalSaveHelper.getInstance().setLoginState(10001);
        adapter.logout(game);
        assertEquals("logoutSuccess", listener.events.get(1));
        assertEquals(1004, KKUULocalSaveHelper.getInstance().getLoginState());
    }

    @Test
    public void exitRemovesTheFloatView() throws Exception {
        adapter.showFloatView(game, true);
        ViewGroup floatLayout = floatLayout();
        assertTrue(floatLayout.isShown());
        adapter.exit(game);
        shadowOf(Looper.getMainLooper()).idle();
        // Exit detaches the float layout from its parent and clears the adapter helper kept by
        // KKUULocalSaveHelper.
        assertNull(floatLayout.getParent());
        assertNull(KKUULocalSaveHelper.getInstance().getAdapterHelper());
    }

    @Test
    public void floatViewShownAgainAfterExitBelongsToTheNewActivityAndStillTucks() throws Exception {
        adapter.showFloatView(game, true);
        adapter.exit(game);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.showFloatView(next, true);
        // The menu dialog's owner is the new activity, not the one used before exit.
        assertEquals(next, tapFloatView().getOwnerActivity());

        KKUUFloatView floatView = KKUUFloatView.getInstance();
        floatView.jyShowFloatView(1, 0.5, true);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getField(floatView, KKUUFloatView.class, "wmParams");
        // For these arguments the view's left edge is expected at the display width minus the
        // view's own width, flush with the right side.
        int rightEdge = next.getWindowManager().getDefaultDisplay().getWidth() - params.width;
        assertEquals(rightEdge, params.x);
        // Shortens the idle time through reflection so the tuck happens within the wait. The tuck
        // is seen as x moving past the right-edge position.
        Field idleTime = KKUUFloatView.class.getDeclaredField("floatViewIdleTime");
        idleTime.setAccessible(true);
        idleTime.set(floatView, 10);
        waitFor("the tuck", () -> params.x > rightEdge);
    }

    /** Asks with the worker held, closes the screen, then lets the answer arrive. */
    private void answerAfterClosing(Activity screen, String requestTag, String closeTag) {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        KKUUWorkHandlerThread worker = KKUUWorkHandlerThread.getInstance();
        // A crash on the worker thread would end its looper, so crashes are collected here. The
        // wait at the end stops on the first crash as well as on the answer.
        worker.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch hold = new CountDownLatch(1);
        Handler handler = new Handler(worker.getLooper());
        // Blocks the worker on the latch. The request sent by the click queues behind this task
        // and cannot run until the screen is closed.
        handler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(screen, requestTag);
        click(screen, closeTag);
        // Releases the worker only after the close click, so the request's answer is handled with
        // its screen already gone.
        hold.countDown();
        AtomicBoolean answered = new AtomicBoolean();
        // The looper runs posted tasks in order, so this marker runs only after the work queued by
        // the request has finished.
        handler.post(() -> answered.set(true));
        waitFor("the answer", () -> answered.get() || !crashes.isEmpty());
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void userCenterScreensClosedBeforeTheirAnswerStayQuiet() throws Exception {
        loggedIn();
        ObleLioSDKAcitivity users = openFromFloatMenu("float_menu_users_ly");
        // Each of the three requests (send code, bind, change password) is made and its screen
        // closed before the answer is handled; none may crash the worker.
        click(users, "users_fragment_bind_phone_rl");
        type(users, "bind_phone_fragment_phone_et", "13900000000");
        answerAfterClosing(users, "bind_phone_fragment_verify_code_tv", "bind_phone_fragment_delete_im");
        click(users, "users_fragment_bind_phone_rl");
        type(users, "bind_phone_fragment_phone_et", "13900000000");
        // Any code will do, because the test only checks that the answer arrives quietly.
        type(users, "bind_phone_fragment_verify_code_et", "000000");
        answerAfterClosing(users, "bind_phone_fragment_bind_btn", "bind_phone_fragment_delete_im");
        click(users, "users_fragment_modify_psd_rl");
        type(users, "modify_psd_fragment_password_new_et", "pass5678");
        type(users, "modify_psd_fragment_password_again_et", "pass5678");
        answerAfterClosing(users, "modify_fragment_none_btn", "modify_psd_fragment_delete_im");
    }

    @Test
    public void savedAccountsKeepTheirLoginTimesAndTheNewestIsOfferedToFindPassword() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long dayAgo = System.currentTimeMillis() - 86400000;
        // dayAgo plus 86340000 is now minus 60000, so "minute01" logged in a minute ago and is the
        // newest.
        saveAccount("minute01", "pass1111", dayAgo + 86340000);
        saveAccount("dayago01", "pass2222", dayAgo);
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        ObleLioSDKAcitivity screen = openLogin();
        click(screen, "login_fragment_findpassword_tv");
        // The newest account is offered to the recovery form, and going back keeps it in the login
        // form.
        assertEquals("minute01", text(screen, "find_psd_fragment_account_et"));
        click(screen, "find_psd_fragment_back_im");
        assertEquals("minute01", text(screen, "login_fragment_account_et"));
        SQLiteDatabase db = new LwSQLiteOpenHelper(game).getReadableDatabase();
        // The stored last_login_time for "dayago01" must equal the value it was saved with,
        // unchanged by opening and using the screens.
        try (Cursor cursor = db.rawQuery("SELECT last_login_time FROM jyid_game WHERE account=?", new String[]{"dayago01"})) {
            assertTrue(cursor.moveToNext());
            assertEquals(dayAgo, cursor.getLong(0));
        } finally {
            db.close();
        }
    }

    @Test
    public void closeButtonAndBackKeyCancelTheLogin() {
        saveAccount("other_01", "other1234");
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
        String cancel = "loginFailed:KKUU:" + JySDKStateCode.JYFUSIONSDK_LOGIN_CANCEL + ":登录取消";
        ObleLioSDKAcitivity login = openLogin();
        // The back key alone cancels the login. The event at index 1 follows "initSuccess", and a
        // toast asks for a second press to exit.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(cancel, listener.events.get(1));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        click(login, "login_fragment_delete_im");
        // The close button reports a second cancel and also finishes the activity.
        assertEquals(cancel, listener.events.get(2));
        assertTrue(login.isFinishing());
    }
}
