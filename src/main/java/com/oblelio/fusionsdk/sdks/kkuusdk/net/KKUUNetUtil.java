/*
 * Sends a form-encoded POST and reports the outcome to a JyRequestCallback. postRequest first
 * tears down any open connection, then runs up to three attempts through doHttpResult, stopping at
 * the first HTTP 200. It then forwards the result, except for a login request in one particular
 * saved login state, where it suppresses it. The connection and the attempt counter are static and
 * shared by every call, so a disconnect from elsewhere can also end a running retry loop.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.net;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.net.JyNetResult;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class KKUUNetUtil {
    private static HttpURLConnection ucon;
    /**
     * Attempt counter; values 1 to 3 mean an attempt is pending, and 4 or more stops the loop.
     */
    private static Integer times = 1;

    public static void disconnect() {
        if (null != ucon) {
            // Pushing the counter to 4 makes the retry loop in postRequest exit after its current
            // attempt.
            times = 4; // 放弃重连开关符
            ucon.disconnect();
            ucon = null;
        }
    }

    public static String postRequest(String url, JyRequestCallback requestCallback, int requestType, String parames) {

        String resultStr;
        JyNetResult netResult = new JyNetResult();
        // Clears any connection left from an earlier call before starting; this sets times to 4,
        // which the reset below undoes.
        disconnect();
        synchronized (times) {
            times = 1;
            // 尝试3次连接
            while (times < 4) {
                netResult = doHttpResult(url, requestCallback, requestType, parames, times);
                times++;
                if (netResult.isNetworkSucc) {
                    break;
                }
            }
        }
        // 登录请求且登录状态为10003时，不在此处回调
        if (requestType == 101
                && KKUULocalSaveHelper.getInstance().getLoginState() == 10003) {
            resultStr = null;
        } else {
            // Otherwise the callback, if any, gets the success flag and the body or error text,
            // and that same text is returned.
            if (requestCallback != null) {
                requestCallback.onRequestCallback(requestType, netResult.isNetworkSucc, netResult.resultContent);
            }
            resultStr = netResult.resultContent;
        }
        return resultStr;

    }

    /**
     * times is used only in the error log.
     */
    private static JyNetResult doHttpResult(String url, JyRequestCallback requestCallback, int requestType, String parames, int times) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        JyNetResult netResult = new JyNetResult();
        netResult.isNetworkSucc = false;


        try {
            URL myURL = new URL(url);
            ucon = (HttpURLConnection) myURL.openConnection();
            ucon.setRequestMethod("POST");
            ucon.setDoOutput(true);
            ucon.setDoInput(true);
            ucon.setUseCaches(false);
            // 设置超时时间
            ucon.setConnectTimeout(20000);
            ucon.setReadTimeout(20000);

            ucon.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            OutputStream outputStream = ucon.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(outputStream,
                    "UTF-8");
            osw.write(parames);
            osw.flush();
            // getResponseCode sends the request and waits for the status, so the writer is closed
            // only afterwards.
            int responseCode = ucon.getResponseCode();
            osw.close();
            // Any status other than 200 fails this attempt and leaves the status code in the
            // result text.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                JyLog.e("request net error,times" + times + "响应吗：" + responseCode);
                netResult.resultContent = "响应码：" + responseCode;
            } else {
                netResult.isNetworkSucc = true;
                is = ucon.getInputStream();
                baos = new ByteArrayOutputStream();
                int i;
                // The body is read one byte at a time and decoded as UTF-8 only after all bytes
                // are in, so multi-byte characters are not split.
                while ((i = is.read()) != -1) {
                    baos.write(i);
                }
                netResult.resultContent = new String(baos.toByteArray(), "UTF-8");
            }
        } catch (Exception ex) {
            // Any exception, such as a bad URL or a timeout, fails this attempt with a fixed error
            // text.
            JyLog.e("request connect fail:" + ex.getMessage(), ex);
            netResult.resultContent = "网络请求失败";
        } finally {
            // The connection is closed after every attempt, success or failure. ucon stays set, so
            // a later disconnect call still sees it.
            if (null != ucon) {
                ucon.disconnect();
            }
            try {
                if (null != is)
                    is.close();

                if (null != baos)
                    baos.close();
            } catch (IOException ioEx) {
                JyLog.e(ioEx.getMessage(), ioEx);
            }
        }
        return netResult;
    }
}
