/*
 * Base for Robolectric tests. Before each test, startGame clears SDK singletons and collector
 * lists by reflection, starts the HTTP test server, registers a RecordingListener, and builds a
 * game activity with a payment manager. Helpers then write and read saved accounts in the real
 * SQLite table, change settings, follow started activities, and pump the main looper while worker
 * threads answer.
 */
package com.oblelio.fusionsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.oblelio.fusionsdk.adapter.AdapterManager;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.payment.PayManagement;
import com.oblelio.fusionsdk.payment.jyoupay.PayActivityCollector;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sql.LwSQLiteOpenHelper;
import com.oblelio.fusionsdk.util.JyActivityCollector;
import com.oblelio.fusionsdk.util.JyUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A game activity with the SDK's process-wide state fresh for each test, the game's listener
 * handed in, and the stand-in server reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected StandInServer server;
    protected RecordingListener listener;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        // Static fields live for the whole JVM, so each singleton is nulled to stop one test's
        // state from reaching the next.
        setStatic(FsLocalSaveHelper.class, "instance", null);
        setStatic(FusionConfigHelper.class, "instance", null);
        setStatic(AdapterManager.class, "adapter", null);
        setStatic(KKUUFloatView.class, "instance", null);
        setStatic(CustomResourceMgmt.class, "instance", null);
        // This helper is released through its own method rather than by nulling a field.
        KKUULocalSaveHelper.getInstance().releaseInstance();
        ((List<?>) getStatic(JyActivityCollector.class, "activities")).clear();
        ((List<?>) getStatic(PayActivityCollector.class, "activities")).clear();
        server = new StandInServer();
        server.start();
        server.useAsProxy();
        listener = new RecordingListener();
        // Registered after the reset, so the listener lands in the fresh FsLocalSaveHelper rather
        // than one about to be dropped.
        FsLocalSaveHelper.getInstance().setFsListener(listener);
        // setup drives the activity through create, start and resume, like a running game.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        PayManagement.createManagement(game);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The configured adapter, as a game starts it. */
    protected IAdapter initAdapter() {
        // Mirrors a game's start: the activity is set before initSDK runs.
        IAdapter adapter = AdapterManager.getAdapter();
        adapter.setAppActivity(game);
        adapter.initSDK(game);
        return adapter;
    }

    /** An account the login screen finds saved, as a past login leaves it. */
    protected void saveAccount(String account, String pwd) {
        saveAccount(account, pwd, System.currentTimeMillis());
    }

    protected void saveAccount(String account, String pwd, long lastLoginTime) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        // Fixed game id. The password key jysdk must match the one savedPassword decrypts with.
        values.put("game_id", 101);
        values.put("last_login_time", lastLoginTime);
        values.put("game_pwd", JyUtil.parseByte2HexStr(JyUtil.encrypt(pwd, "jysdk")));
        // Opening the helper creates jyid_game on first use, so no schema setup is needed here.
        SQLiteDatabase db = new LwSQLiteOpenHelper(game).getWritableDatabase();
        db.insert("jyid_game", null, values);
        db.close();
    }

    /** The password saved for the account, decrypted; null when none is saved. */
    protected String savedPassword(String account) {
        SQLiteDatabase db = new LwSQLiteOpenHelper(game).getReadableDatabase();
        // try-with-resources closes the cursor, and then finally closes the database.
        try (Cursor cursor = db.query("jyid_game", new String[]{"game_pwd"}, "account=?", new String[]{account}, null, null, null)) {
            // Reads only the first matching row and reverses saveAccount: hex to bytes, decrypt,
            // then bytes to a string.
            return cursor.moveToNext() ? new String(JyUtil.decrypt(JyUtil.parseHexStr2Byte(cursor.getString(0)), "jysdk")) : null;
        } finally {
            db.close();
        }
    }

    protected static View tagged(Activity activity, String tag) {
        // Searches the whole window from the decor view. A missing view fails with the tag as the
        // message.
        View view = activity.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    /** Sets one value of the settings file for this test. */
    protected static void setSetting(String key, String value) throws Exception {
        ((Properties) getField(FusionConfigHelper.getInstance(), FusionConfigHelper.class, "props")).setProperty(key, value);
    }

    /** Starts the activity the given one asked for. */
    protected static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // Takes the next intent from the shadow's queue, so each started activity can be claimed
        // once. A null intent or another class fails with the intent in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // Builds the requested activity from that intent and brings it to the resumed state.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; network work runs on real threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds, polling about every 10 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs callbacks that worker threads posted to the main thread, so the
            // condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        // A null target reads the static field.
        return getField(null, type, name);
    }

    protected static Object getField(Object target, Class<?> type, String name) throws Exception {
        // getDeclaredField sees only fields declared on the given class itself, so callers must
        // name the declaring class, not a subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target writes the static field, including a private one once setAccessible has
        // been called.
        field.set(null, value);
    }
}
