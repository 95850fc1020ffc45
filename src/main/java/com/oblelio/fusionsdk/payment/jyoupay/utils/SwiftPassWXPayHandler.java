/*
 * Runs the SwiftPass WeChat payment as an AsyncTask. A progress dialog is shown on the UI thread
 * before the background step, and the background step receives the XML parameter string. When that
 * step finishes, the dialog is closed and the game's FsListener, if one is registered, receives a
 * pay-failed callback with code JYSDK_PAY_FAIL.
 */
package com.oblelio.fusionsdk.payment.jyoupay.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.util.JyLog;

import java.util.Map;

public class SwiftPassWXPayHandler {

    private static String wftOutTradeNo = "";
    private static String rmb = "";

    public static void swiftPassWXPay(final Activity mActivity, final String xmlParams) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new SwiftPassWXPayTask(mActivity).execute(xmlParams);
    }

    private static class SwiftPassWXPayTask extends AsyncTask<String, Void, Map<String, String>> {

        private ProgressDialog dialog;
        private Activity mActivity;


        public SwiftPassWXPayTask(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created here and dismissed in onPostExecute, which relies on this step
            // having run first to set the field.
            dialog = ProgressDialog.show(mActivity, null, "正玩命加载中~~~");
        }

        /**
         * Closes the progress dialog and tells the game: the background step gives no result, so the
         * payment failed.
         */
        @Override
        protected void onPostExecute(final Map<String, String> resultMap) {
            dialog.dismiss();
            FsListener fsListener = FsLocalSaveHelper.getInstance().getFsListener();
            if (fsListener != null) {
                fsListener.onPayFailed(2, JySDKStateCode.JYSDK_PAY_FAIL, "威富通微信支付失败");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String, String> doInBackground(String... paramArrays) {

            if (TextUtils.isEmpty(paramArrays[0])) {
                JyLog.d("参数不全，请检查威富通微信支付参数");
                return null;
            } else {
                return null;
            }
        }
    }
}
