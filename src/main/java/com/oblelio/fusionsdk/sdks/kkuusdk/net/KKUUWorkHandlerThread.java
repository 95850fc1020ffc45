/*
 * Runs network requests on one background thread so they stay off the caller's thread. getInstance
 * lazily starts the thread and binds a WorkHandler to its looper. startRequestData packs the URL,
 * parameters, callback and request type into a Message and queues it. handleMessage then calls
 * KKUUNetUtil.postRequest on the worker thread and afterwards closes the loading dialog, but only
 * if startRequestData opened one. destroyObj stops the thread and clears the singleton, so the
 * next getInstance starts a new thread.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.util.DialogUtil;

public class KKUUWorkHandlerThread extends HandlerThread {
    private static KKUUWorkHandlerThread mLwWorkHandlerThread;
    private WorkHandler mLwWorkHandler;
    /**
     * Value stored in Message.arg2 when a loading dialog was shown; -1 below means no dialog was
     * shown.
     */
    private final static int DISMISS_LOAD_DIALOG = 1;
    private final int NO_DISMISS_LOAD_DIALOG = -1;

    private KKUUWorkHandlerThread(String name) {
        super(name);
    }

    public static synchronized KKUUWorkHandlerThread getInstance() {
        if (mLwWorkHandlerThread == null) {
            mLwWorkHandlerThread = new KKUUWorkHandlerThread("work");
            mLwWorkHandlerThread.start();//手动调用start()之后就可以放入消息队列中
            // The handler is created only after start(), because HandlerThread.getLooper waits
            // until the started thread has prepared its looper.
            mLwWorkHandlerThread.mLwWorkHandler = new WorkHandler(mLwWorkHandlerThread.getLooper());
        }
        return mLwWorkHandlerThread;
    }

    public static void destroyObj() {
        if (mLwWorkHandlerThread != null) {
            // quitSafely lets messages that are already due finish before the looper stops; queued
            // requests that are not yet due are dropped.
            mLwWorkHandlerThread.quitSafely();
        }
        mLwWorkHandlerThread = null;
    }

    private WorkHandler getWorkHandler(Context context) {
        if (mLwWorkHandler == null) {
            // Fallback for an instance whose handler was never set; getInstance normally fills it
            // in.
            mLwWorkHandler = new WorkHandler(getInstance().getLooper());
        }
        if (context != null) {
            // The dialog opens on the calling thread before the message is queued; a null context
            // skips the dialog.
            DialogUtil.getInstance().showLoadingDialog(context, "");
        }
        return mLwWorkHandler;
    }

    public void startRequestData(Context context, String requestURL, String parames, JyRequestCallback callbackListener, int requestType) {
        WorkHandler workHandler = getWorkHandler(context);
        Message msg = Message.obtain();
        //封装数据
        Bundle data = new Bundle();
        data.putString("parames", parames);
        data.putString("url_key", requestURL);
        msg.setData(data);
        msg.what = requestType;
        msg.obj = callbackListener;
        // arg2 records whether a dialog was shown, so the worker dismisses only dialogs that this
        // request opened.
        if (context != null) {
            msg.arg2 = DISMISS_LOAD_DIALOG;
        } else {
            msg.arg2 = NO_DISMISS_LOAD_DIALOG;
        }
        workHandler.sendMessage(msg);
    }

    public static class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String parames = bundle.getString("parames");
            String url = bundle.getString("url_key");
            //在工作线程中请求网络数据
            KKUUNetUtil.postRequest(url, (JyRequestCallback) msg.obj, msg.what, parames);
            // Dismissal runs on the worker thread after postRequest returns.
            if (msg.arg2 == DISMISS_LOAD_DIALOG) {
                DialogUtil.getInstance().dismissLoadingDialog();
            }
        }
    }
}
