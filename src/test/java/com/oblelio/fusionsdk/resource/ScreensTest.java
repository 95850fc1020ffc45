/*
 * Opens the SDK's screens under Robolectric and checks that they build and react. These are the
 * account screens of `ObleLioSDKAcitivity` chosen by `fragment_type`, the payment screens fed only
 * extras, the KKUU float view with its menu, and the account and gift list adapters. Views are
 * found by tag through `tagged`, and for several screens that lookup is the whole check. Tests
 * that open account screens first save a logged-out account, so the login screen has an account to
 * show.
 */
package com.oblelio.fusionsdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblelio.fusionsdk.SdkTest;
import com.oblelio.fusionsdk.payment.jyoupay.BlipayWapActivity;
import com.oblelio.fusionsdk.payment.jyoupay.HeepayWXActivity;
import com.oblelio.fusionsdk.payment.jyoupay.MainPaymentActivity;
import com.oblelio.fusionsdk.payment.jyoupay.YeepayActivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.adapter.JyGiftListAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.adapter.LwAccountListAdapter;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUFloatView;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ScreensTest extends SdkTest {

    @Before
    public void kkuuReady() {
        initAdapter();
    }

    /** A saved account after a logout: the login screen fills it in and sends nothing. */
    private void saveLoggedOutAccount() {
        saveAccount("player01", "pass1234");
        // Login state 1004 is set after saving, so the saved account is treated as logged out.
        KKUULocalSaveHelper.getInstance().setLoginState(1004);
    }

    private ObleLioSDKAcitivity open(int fragmentType) {
        // The "fragment_type" extra picks which account screen the activity shows. `setup()` runs
        // it through create, start and resume.
        Intent intent = new Intent(game, ObleLioSDKAcitivity.class).putExtra("fragment_type", fragmentType);
        return Robolectric.buildActivity(ObleLioSDKAcitivity.class, intent).setup().get();
    }

    @Test
    public void eachAccountScreenOpensFromItsFragmentType() {
        saveLoggedOutAccount();
        // Each pair is a fragment type and a view tag found on that screen; each check is only
        // that `tagged` finds the tag.
        String[][] screens = {{"11", "login_fragment_login_btn"}, {"13", "register_fragment_register_btn"},
                {"14", "help_fragment_wv"}, {"15", "gift_fragment_back_im"},
                {"16", "users_fragment_modify_psd_rl"}, {"17", "bind_phone_fragment_bind_btn"}};
        for (String[] screen : screens) {
            tagged(open(Integer.parseInt(screen[0])), screen[1]);
        }
    }

    @Test
    public void findAndModifyPasswordOpenThroughTheirButtons() {
        saveLoggedOutAccount();
        ObleLioSDKAcitivity login = open(11);
        // The login screen is prefilled from the saved account.
        assertEquals("player01", ((TextView) tagged(login, "login_fragment_account_et")).getText().toString());
        tagged(login, "login_fragment_findpassword_tv").performClick();
        // Idling after the click lets the find-password screen replace the login screen inside the
        // same activity.
        shadowOf(Looper.getMainLooper()).idle();
        tagged(login, "find_psd_fragment_submit_btn");

        ObleLioSDKAcitivity users = open(16);
        tagged(users, "users_fragment_modify_psd_rl").performClick();
        // The modify row on the users screen likewise swaps in the modify-password screen.
        shadowOf(Looper.getMainLooper()).idle();
        tagged(users, "modify_fragment_none_btn");
    }

    @Test
    public void checkBoxesShowTheirCheckedState() {
        saveLoggedOutAccount();
        CheckBox eye = (CheckBox) tagged(open(11), "login_fragment_eye_ck");
        // The background is read again after `setChecked`, and a different current drawable shows
        // the checked state changes it.
        Object unchecked = eye.getBackground().getCurrent();
        eye.setChecked(true);
        assertNotSame(unchecked, eye.getBackground().getCurrent());
    }

    @Test
    public void paymentScreensOpenWithTheirExtras() {
        Intent pay = new Intent(game, MainPaymentActivity.class).putExtra("rmb", "6")
                .putExtra("myYeePayUrl", "http://pay-host.example/yeepay").putExtra("myYeePaySuccessUrl", "http://pay-host.example/yeepay/ok");
        MainPaymentActivity main = Robolectric.buildActivity(MainPaymentActivity.class, pay).setup().get();
        // The "rmb" extra is shown as given: "6" becomes ￥6.
        assertEquals("总价：￥6", ((TextView) tagged(main, "jy_paytype_value_tv")).getText().toString());

        // The same intent opens Yeepay on `myYeePayUrl`. Heepay and the Alipay WAP screen likewise
        // load their first URL extra.
        Activity yeepay = Robolectric.buildActivity(YeepayActivity.class, pay).setup().get();
        assertEquals("http://pay-host.example/yeepay", loadedUrl(yeepay, "yeepay_content_wv"));
        Intent heepay = new Intent().putExtra("heePayH5Url", "http://pay-host.example/h5").putExtra("heePayH5SuccessUrl", "http://pay-host.example/h5/result");
        assertEquals("http://pay-host.example/h5", loadedUrl(Robolectric.buildActivity(HeepayWXActivity.class, heepay).setup().get(), "heepay_content_wv"));
        Intent alipay = new Intent().putExtra("alipayWapUrl", "http://pay-host.example/wap").putExtra("alipaySuccessUrl", "http://pay-host.example/wap/ok");
        assertEquals("http://pay-host.example/wap", loadedUrl(Robolectric.buildActivity(BlipayWapActivity.class, alipay).setup().get(), "alipay_content_wv"));
    }

    private static String loadedUrl(Activity activity, String webViewTag) {
        return shadowOf((WebView) tagged(activity, webViewTag)).getLastLoadedUrl();
    }

    @Test
    public void floatViewShowsAndItsTapOpensTheMenu() throws Exception {
        KKUUFloatView floatView = KKUUFloatView.getInstance();
        // Showing before creating only logs an error under the showFloatView tag.
        floatView.jyShowFloatView(0, 0.7, true);
        assertTrue(ShadowLog.getLogsForTag("showFloatView").get(0).msg.contains("必须先创建悬浮窗"));

        floatView.jyCreateFloatView(game);
        floatView.jyShowFloatView(0, 0.7, true);
        // Reads the private `floatLayout` to see whether the float view is on screen.
        ViewGroup floatLayout = (ViewGroup) getField(floatView, KKUUFloatView.class, "floatLayout");
        assertTrue(floatLayout.isShown());
        View floatButton = floatLayout.findViewWithTag("float_ib");
        // A down and an up at the same point 50 ms apart make a tap, which opens the menu dialog.
        floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        floatButton.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        TextView users = menu.getWindow().getDecorView().findViewWithTag("float_menu_users_tv");
        // The users item turns #F6FF02 when pressed.
        assertEquals(Color.parseColor("#F6FF02"), users.getTextColors().getColorForState(new int[]{android.R.attr.state_pressed}, 0));
    }

    @Test
    public void accountAndGiftListsGiveRows() {
        KkuuAccountInfo account = new KkuuAccountInfo();
        account.setAccount("player01");
        // A null convertView makes the adapter build a new row, which shows the account name.
        View row = new LwAccountListAdapter(game, new ArrayList<>(Collections.singletonList(account))).getView(0, null, null);
        assertEquals("player01", ((TextView) row.findViewWithTag("popwin_account_tv")).getText().toString());

        HashMap<String, Object> gift = new HashMap<>();
        gift.put("gift_name", "新手礼包");
        // A gift whose start and end times are both 0 is shown as valid forever.
        gift.put("gift_stime", 0);
        gift.put("gift_etime", 0);
        View giftRow = new JyGiftListAdapter(game, new ArrayList<>(Collections.singletonList(gift))).getView(0, null, null);
        assertEquals("新手礼包", ((TextView) giftRow.findViewWithTag("gift_name")).getText().toString());
        assertEquals("有效时间：永久有效", ((TextView) giftRow.findViewWithTag("end_time")).getText().toString());
    }
}
