/*
 * Hosts the SDK's screens. It inflates the "lwsdk" layout and, on first creation, adds the
 * fragment chosen by the "fragment_type" extra into the view tagged "container". Fragments may
 * call setCurrentFragmentType to change how the back key behaves. On types 11 and 13, each back
 * press reports a login cancel to the listener. Two back presses within 2 seconds shut down the
 * SDK, finish all collected activities and end the process.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUUSDKHelper;
import com.oblelio.fusionsdk.util.JyActivityCollector;

public class ObleLioSDKAcitivity extends FragmentActivity {

    /**
     * Defaults to 11, the login/register screen, and is overwritten by the intent extra in
     * onCreate.
     */
    private int currentFragmentType = 11;//当前Fragment类型
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JyActivityCollector.addActivity(this);

        View contentRootView = CustomResourceMgmt.getInstance(this).getLayout("lwsdk");
        // This view's id is the container for every fragment added below.
        View view = contentRootView.findViewWithTag("container");
        setContentView(contentRootView);
        int viewType = getIntent().getIntExtra("fragment_type", 11);
        currentFragmentType = viewType;
        // Only on first creation; after a restore, the fragment manager brings back the earlier
        // fragments. A type with no matching case adds no fragment.
        if (savedInstanceState == null) {
            switch (viewType) {
                case 11:
                    JyLoginRegFragment jyLoginRegFragment = new JyLoginRegFragment();
                    getSupportFragmentManager().beginTransaction().add(view.getId(), jyLoginRegFragment).commit();
                    break;
                case 16:
                    JyUsersFragment jyUsersFragment = new JyUsersFragment();
                    getSupportFragmentManager().beginTransaction().add(view.getId(), jyUsersFragment).commit();
                    break;
                case 13:
                    JyRegisterFragment jyRegisterFragment = new JyRegisterFragment();
                    getSupportFragmentManager().beginTransaction().add(view.getId(), jyRegisterFragment).commit();
                    break;
                case 15:
                    JyReceiverGiftFragment jGiftFragment = new JyReceiverGiftFragment();
                    getSupportFragmentManager().beginTransaction().add(view.getId(), jGiftFragment).commit();
                    break;
                case 14:
                    JyHelpFragment helpFragment = new JyHelpFragment();
                    getSupportFragmentManager().beginTransaction().add(view.getId(), helpFragment).commit();
                    break;
                case 17:
                    JyBindMobileFragment jyBindMobileFragment = new JyBindMobileFragment();
                    Bundle bundle = new Bundle();
                    // Tells the bind screen to finish this activity when it closes.
                    bundle.putBoolean("iS_FINISH", true);
                    jyBindMobileFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction().add(view.getId(), jyBindMobileFragment).commit();
                    break;
            }
        }
    }

    public void setCurrentFragmentType(int fragmentType) {
        this.currentFragmentType = fragmentType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (currentFragmentType == 11 || currentFragmentType == 13)) { //是否响应按键

            // Runs on every back press, including the first one that only shows the toast, so the
            // listener can get several cancel reports.
            KKUULocalSaveHelper.getInstance().setLoginState(10003);
            FsListener lwCallback = FsLocalSaveHelper.getInstance().getFsListener();
            String platform = FsLocalSaveHelper.getInstance().getLoginPlatform();
            if (lwCallback != null) {
                lwCallback.onLoginFailed(platform, 2, JySDKStateCode.JYFUSIONSDK_LOGIN_CANCEL, "登录取消");
            }

            // exitTime starts at 0, so the first press always shows the toast. A second press
            // within 2000 ms exits; a later press shows the toast again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                KKUUSDKHelper.exitKKUU();
                JyActivityCollector.finishAll();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        } else {
            // Back presses on any other screen type, and all other keys, go to the default
            // activity handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
