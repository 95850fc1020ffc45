/*
 * Shows a draggable 45 dp icon over an activity through its WindowManager, and on a tap shows a
 * dialog menu whose entries open ObleLioSDKAcitivity with a fragment code. jyCreateFloatView must
 * run first: it adds the icon hidden, builds the menu dialog and wires the touch handler.
 * jyShowFloatView then places and reveals the icon and starts a background idle thread. The touch
 * handler, the idle thread and a main-looper Handler share floatViewIdleTime and wmParams: touches
 * reset the count, the thread counts 1.5 s ticks, and after enough quiet ticks the Handler slides
 * the icon mostly off its screen edge. destroyFloatView detaches the icon and stops the thread.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.ui.ObleLioSDKAcitivity;
import com.oblelio.fusionsdk.util.JyLog;

public class KKUUFloatView {
    /**
     * Single shared instance, created lazily on the first getInstance call; all state below lives
     * on it, so a later jyCreateFloatView call takes over the icon from an earlier one.
     */
    private static KKUUFloatView instance = null;

    public static KKUUFloatView getInstance() {
        if (instance == null) {
            instance = new KKUUFloatView();
        }

        return instance;
    }

    private Activity activity;
    private ViewGroup floatLayout;
    private Dialog floatDialog;
    private WindowManager floatWindowManager;
    private WindowManager.LayoutParams wmParams;
    private Thread idleThread;
    /**
     * Touch point of ACTION_DOWN relative to the icon; a move counts as a drag only once the
     * finger is more than 20 px from it on either axis.
     */
    private float downx = 0;
    private float downy = 0;
    /**
     * Set once a drag starts; ACTION_UP reads it to tell a tap, which toggles the menu, from a
     * drag, which snaps the icon to a side.
     */
    private boolean isMoveEvent = false;
    private Handler floatViewIdleHandler;
    /**
     * Idle counter shared with the idle thread: a positive value counts up once per 1.5 s tick,
     * and -2 pauses counting until a touch release or jyShowFloatView sets it back to 1.
     */
    private int floatViewIdleTime = 1;
    /**
     * Stop flag for the idle thread, set by destroyFloatView and cleared when a new thread starts.
     */
    private boolean isExitSDK = false;
    private CustomResourceMgmt customResourceMgmt;

    /**
     * Sizes the window 45 dp square at the top-left origin; with density 2.0 that is 90 px.
     * FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_LAYOUT_NO_LIMITS lets the
     * idle tuck place the icon at a negative x or past the right edge.
     */
    private WindowManager.LayoutParams createWMParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        float scale = activity.getResources().getDisplayMetrics().density;
        int menuSize = (int) (45.0f * scale);
        wmParams.width = menuSize;
        wmParams.height = menuSize;
        wmParams.x = 0;
        wmParams.y = 0;
        return wmParams;
    }

    /**
     * Builds the menu as a dialog owned by the activity, with no title, a transparent window
     * background and no dimming, so only the menu layout shows; touching outside it closes it.
     */
    private Dialog createFloatDialog() {
        Dialog floatDialog = new Dialog(activity);
        floatDialog.setOwnerActivity(activity);
        final View view = CustomResourceMgmt.getInstance(activity).getLayout("jy_kkuu_float_nemu_layout");
        ResourceUtils.setBackground(view, customResourceMgmt.getDrawable("jy_menu_content_bg", false));
        setFloatMenuClick(view);
        floatDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        floatDialog.setCanceledOnTouchOutside(true);
        floatDialog.setContentView(view);
        floatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        floatDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return floatDialog;
    }

    /**
     * 创建浮动窗口结构
     */
    @SuppressLint("HandlerLeak")
    public void jyCreateFloatView(Activity activity) {
        this.activity = activity;
        customResourceMgmt = CustomResourceMgmt.getInstance(activity);

        // Detaches an icon left from an earlier call so it does not stay on screen beside the new
        // one; a layout that was never attached is just replaced below.
        if (floatLayout != null) {
            if (floatWindowManager != null && floatLayout.getParent() != null) {
                floatWindowManager.removeView(floatLayout);
                floatLayout = null;
            }
        }

        // Gives the shared helper a context; jyShowFloatView reads its error text through that
        // helper.
        KKUULocalSaveHelper.getInstance().setContext(activity.getApplicationContext());

        floatWindowManager = activity.getWindowManager();
        floatLayout = (ViewGroup) customResourceMgmt.getLayout("lw_float_view");

        ImageButton floatIg = (ImageButton) floatLayout.findViewWithTag("float_ib");
        ResourceUtils.setBackground(floatIg, customResourceMgmt.getDrawable("lw_logo", false));

        wmParams = createWMParams();

        // The dialog is built once per activity and reused by later calls for that activity.
        if (floatDialog == null || floatDialog.getOwnerActivity() != activity) {
            floatDialog = createFloatDialog();
        }

        // Attaching here is what jyShowFloatView checks through getParent(); the icon stays hidden
        // until that call.
        floatWindowManager.addView(floatLayout, wmParams);
        float scale = activity.getResources().getDisplayMetrics().density;
        // Must match the size in createWMParams. Every position calculation below assumes the
        // icon is this many pixels wide and high.
        final int floatIgSize = (int) (45.0f * scale);

        // Captured for the handlers below, which read the display's current width and height on
        // each event.
        final Display mDisplay = floatWindowManager.getDefaultDisplay();
        // 初始化时隐藏浮动窗口
        floatLayout.setVisibility(View.GONE);

        // 添加handler 用于浮动布局处理
        floatViewIdleHandler = new Handler(activity.getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final int showW = mDisplay.getWidth();
                // This Handler runs on the main looper, so the view can be moved here even though
                // message 10 is sent from the idle thread.
                if (msg.what == 10) {
                    // destroyFloatView nulls wmParams and floatWindowManager, so a message that
                    // arrives after destroy is dropped.
                    if (wmParams != null && floatWindowManager != null) {
                        // 说明浮动窗口可见
                        if (isShowFloatView()) {
                            // Tucks the icon into the nearer side so only a third of it stays on
                            // screen: with a 90 px icon on a 1080 px display, a left icon moves to
                            // x = -60 and a right one to x = 1050. Any open menu is closed as
                            // well.
                            if (wmParams.x < showW / 2) {
                                wmParams.x = -floatIgSize * 2 / 3;
                            } else {
                                wmParams.x = showW - floatIgSize / 3;
                            }
                            floatWindowManager.updateViewLayout(floatLayout, wmParams);
                            setFloatMenuDismiss();
                        }
                    }
                }
            }
        };

        floatIg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // -2 pauses the idle count for as long as the finger is down.
                        floatViewIdleTime = -2;
                        isMoveEvent = false;
                        downx = event.getX();
                        downy = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Jitters of 20 px or less keep the gesture a tap; past that, the icon
                        // follows the raw screen point and any open menu closes.
                        if ((Math.abs(event.getX() - downx) > 20) || (Math.abs(event.getY() - downy) > 20)) {
                            isMoveEvent = true;
                            wmParams.x = (int) event.getRawX() - floatIgSize / 2 / 2;
                            wmParams.y = (int) event.getRawY() - floatIgSize;
                            floatWindowManager.updateViewLayout(floatLayout, wmParams);
                            setFloatMenuDismiss();
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Restarts the idle count from 1, so the icon tucks about 15 s after
                        // release unless it is touched again.
                        floatViewIdleTime = 1;
                        final int showW = mDisplay.getWidth();
                        final int showH = mDisplay.getHeight();

                        // 点击事件
                        if (!isMoveEvent) {
                            // A tap while the icon is tucked past the right edge (x > width -
                            // size) first pulls it fully back into view; only a tap on a fully
                            // visible icon opens or closes the menu.
                            if (event.getRawX() > showW / 2) {
                                if (wmParams.x > showW - floatIgSize) {
                                    wmParams.x = showW - floatIgSize;
                                    floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                } else {
                                    if (floatDialog != null && floatDialog.isShowing()) {
                                        floatDialog.dismiss();
                                    } else if (floatDialog != null && !floatDialog.isShowing()) {
                                        floatDialog.show();
                                    }

                                }
                            } else {
                                // The same rule for the left edge, where a tucked icon has a
                                // negative x.
                                if (wmParams.x < 0) {
                                    wmParams.x = 0;
                                    floatWindowManager.updateViewLayout(floatLayout, wmParams);
                                } else {
                                    if (floatDialog != null && floatDialog.isShowing()) {
                                        floatDialog.dismiss();
                                    } else if (floatDialog != null && !floatDialog.isShowing()) {
                                        floatDialog.show();
                                    }

                                }
                            }
                        } else {
                            // After a drag the icon is centred under the finger, then kept off the
                            // bottom edge and snapped to whichever half of the display the finger
                            // ended in.
                            wmParams.x = (int) event.getRawX() - floatIgSize / 2;
                            wmParams.y = (int) event.getRawY() - floatIgSize / 2;
                            // If less than one icon height remains below it, y is lifted to 1.5
                            // icon heights above the bottom: with showH 1920 and a 90 px icon, a
                            // release at raw y 1900 gives y 1855, which becomes 1785.
                            if ((showH - wmParams.y) < floatIgSize) {
                                wmParams.y = showH - floatIgSize * 3 / 2;
                            }
                            if (event.getRawX() > showW / 2) {
                                wmParams.x = showW - floatIgSize;
                            } else {
                                wmParams.x = 0;
                            }
                            floatWindowManager.updateViewLayout(floatLayout, wmParams);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        isMoveEvent = false;
                        break;
                    }
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the ImageButton's own touch
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * 设置浮动菜单点击事件
     */
    private void setFloatMenuClick(final View menuView) {
        // Views are found by tag, and each result is used without a null check, so the layout has
        // to carry every tag below.
        final LinearLayout usersLayout = (LinearLayout) menuView.findViewWithTag("float_menu_users_ly");
        final LinearLayout giftLayout = (LinearLayout) menuView.findViewWithTag("float_menu_gift_ly");
        final LinearLayout switchLayout = (LinearLayout) menuView.findViewWithTag("float_menu_switch_ly");
        final LinearLayout customServerLayout = (LinearLayout) menuView.findViewWithTag("float_menu_customserver_ly");

        final ImageView usersImageView = (ImageView) menuView.findViewWithTag("float_menu_users_im");
        final ImageView giftImageView = (ImageView) menuView.findViewWithTag("float_menu_gift_im");
        final ImageView switchImageView = (ImageView) menuView.findViewWithTag("float_menu_switch_im");
        final ImageView customServerImageView = (ImageView) menuView.findViewWithTag("float_menu_customserver_im");
        final ImageView deleteImageView = (ImageView) menuView.findViewWithTag("float_menu_del_im");

        final TextView usersTextView = (TextView) menuView.findViewWithTag("float_menu_users_tv");
        final TextView giftTextView = (TextView) menuView.findViewWithTag("float_menu_gift_tv");
        final TextView switchTextView = (TextView) menuView.findViewWithTag("float_menu_switch_tv");
        final TextView customServerTextView = (TextView) menuView.findViewWithTag("float_menu_customserver_tv");

        // Each icon gets a drawable built from a pair of resource names, and each label a colour
        // selector built from two colours.
        ResourceUtils.setBackground(usersImageView, customResourceMgmt.getStatusDrawable("jy_menu_users_n", "jy_menu_users_p", false));
        ResourceUtils.setBackground(giftImageView, customResourceMgmt.getStatusDrawable("jy_menu_gift_n", "jy_menu_gift_p", false));
        ResourceUtils.setBackground(switchImageView, customResourceMgmt.getStatusDrawable("jy_menu_switch_n", "jy_menu_switch_p", false));
        ResourceUtils.setBackground(customServerImageView, customResourceMgmt.getStatusDrawable("jy_menu_customserver_n", "jy_menu_customserver_p", false));
        ResourceUtils.setBackground(deleteImageView, customResourceMgmt.getDrawable("jy_menu_del", false));

        usersTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        giftTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        switchTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));
        customServerTextView.setTextColor(customResourceMgmt.createSelector("#F6FF02", "#ffffff"));

        // Every menu entry closes the menu first. The delete icon only closes it. The other
        // entries open ObleLioSDKAcitivity with their code in the fragment_type extra. A code of 0
        // launches nothing.
        final View.OnClickListener floatMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setFloatMenuDismiss();
                Intent intent;
                int fragmentType = 0;
                if (v == usersLayout) {
                    fragmentType = 16;
                } else if (v == giftLayout) {
                    fragmentType = 15;
                } else if (v == switchLayout) {
                    fragmentType = 17;
                } else if (v == customServerLayout) {
                    fragmentType = 14;
                } else if (v == deleteImageView) {
                    return;
                }
                if (fragmentType != 0) {
                    intent = new Intent();
                    intent.setClass(v.getContext(), ObleLioSDKAcitivity.class);
                    // NEW_TASK is what lets startActivity work when v.getContext() is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("fragment_type", fragmentType);
                    v.getContext().startActivity(intent);
                }
            }
        };

        usersLayout.setOnClickListener(floatMenuListener);
        giftLayout.setOnClickListener(floatMenuListener);
        switchLayout.setOnClickListener(floatMenuListener);
        customServerLayout.setOnClickListener(floatMenuListener);
        deleteImageView.setOnClickListener(floatMenuListener);
    }

    /**
     * 动态显示浮动窗口
     */
    public void jyShowFloatView(int x, double y, boolean isShow) {
        // Works only after jyCreateFloatView has attached the icon and before destroyFloatView;
        // otherwise it logs a resource string and changes nothing.
        if (floatWindowManager != null && floatLayout != null && floatLayout.getParent() != null) {
            if (isShow) {
                // 显示悬浮窗口
                floatLayout.setVisibility(View.VISIBLE);
                Display mDisplay = floatWindowManager.getDefaultDisplay();
                final int displayWidth = mDisplay.getWidth();
                final int displayHeight = mDisplay.getHeight();
                // x picks a side, not a position: 0 means the left edge, and any other value means
                // the right edge at displayWidth - wmParams.width.
                if (x == 0) {
                    wmParams.x = x;
                } else {
                    wmParams.x = displayWidth - wmParams.width;
                }
                // Resets the idle count so a newly shown icon waits the full time before tucking.
                floatViewIdleTime = 1;

                // Visibility is set before this call because startFloatViewIdleTime only starts a
                // thread when the icon reports as shown.
                startFloatViewIdleTime();
                // y is a fraction of the display height: 0.5 on a 1920 px display puts the icon's
                // top at 960.
                wmParams.y = (int) (displayHeight * y);
                floatWindowManager.updateViewLayout(floatLayout, wmParams);
            } else {
                // 隐藏悬浮窗口
                floatLayout.setVisibility(View.GONE);
            }

        } else {
            String errorLog = KKUULocalSaveHelper.getInstance().getReflectResource().getResApkString("show_floatviwe_before_create");
            Log.e("showFloatView", "" + errorLog);
        }
    }

    /**
     * Starts at most one idle thread at a time, and only while the icon is shown. The thread
     * ticks every 1.5 s and returns on the first tick after destroyFloatView.
     */
    private void startFloatViewIdleTime() {
        if (isShowFloatView()) {
            // A running thread is reused; destroyFloatView clears idleThread so the next show can
            // start a fresh one.
            if (idleThread == null) {
                isExitSDK = false;
                idleThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("floatViewIdleTime", "" + floatViewIdleTime);
                        while (true) {
                            try {
                                Thread.sleep(1500);
                                // The identity check also makes an older thread quit once
                                // idleThread points at a newer one.
                                if (isExitSDK || idleThread != Thread.currentThread()) {
                                    return;
                                }
                                // Only a positive count advances; isShowFloatView also forces -2
                                // while the icon is hidden, so counting stops until the icon is
                                // shown again.
                                if (floatViewIdleTime > 0 && isShowFloatView()) {
                                    floatViewIdleTime++;
                                    // From 1 the count passes 10 on the tenth tick, about 15 s;
                                    // the tuck is posted to the main-looper Handler and counting
                                    // pauses at -2.
                                    if (floatViewIdleTime > 10) {
                                        floatViewIdleHandler.sendEmptyMessage(10);
                                        floatViewIdleTime = -2;
                                    }
                                }
                            } catch (InterruptedException e) {
                                // An interrupt is only logged, and the loop goes on to the next
                                // tick.
                                JyLog.e(e.getMessage(), e);
                            }
                        }

                    }

                });

                idleThread.start();
            }
        }

    }

    /**
     * 关闭显示浮动窗口菜单
     */
    private void setFloatMenuDismiss() {
        // Does nothing when the dialog was never built or is already closed.
        if (floatDialog != null && floatDialog.isShowing()) {
            floatDialog.dismiss();
        }
    }

    /**
     * 是否显示浮动图标。
     */
    private boolean isShowFloatView() {
        // isShown is false while the icon is detached or GONE; that case also parks the idle count
        // at -2, which the idle thread relies on to stop counting.
        if (floatLayout != null && floatLayout.isShown()) {
            return true;
        } else {
            floatViewIdleTime = -2;
            return false;
        }
    }

    /**
     * 销毁悬浮框架
     */
    public void destroyFloatView() {
        // The view is removed only if attached, but the fields are cleared either way. The dialog
        // and activity are kept, so a later jyCreateFloatView for the same activity reuses the
        // dialog.
        if (floatLayout != null && floatWindowManager != null && floatLayout.getParent() != null) {
            floatWindowManager.removeView(floatLayout);
        }
        // The idle thread sees this on its next tick and returns; clearing idleThread lets
        // startFloatViewIdleTime create a new one.
        isExitSDK = true;
        idleThread = null;
        floatLayout = null;
        floatWindowManager = null;
        wmParams = null;
    }

}
