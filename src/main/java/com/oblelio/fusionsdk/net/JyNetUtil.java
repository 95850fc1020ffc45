/*
 * Sends form-encoded POST requests through HttpURLConnection and GET requests through Apache
 * DefaultHttpClient. Each kind is tried up to three times until an attempt reports success. The
 * success flag and the body (or an error text) then go to the optional JyRequestCallback, and the
 * same text is returned. POSTs share one static connection field and the static times counter:
 * postRequest first calls disconnect, then runs its retry loop under lock, and doHttpResult stores
 * each new connection in that field where disconnect can reach it. GET retries use a separate
 * counter with no lock.
 */
package com.oblelio.fusionsdk.net;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.sdks.kkuusdk.utils.KKUULocalSaveHelper;
import com.oblelio.fusionsdk.util.JyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 连接网络的工具类,表单提交的方式，采用HttpURLConnection对象提交请求<br>
 * 
 */
public class JyNetUtil {

    /**
     * Attempt counter for the POST loop, running 1 to 3; disconnect sets it to 4 so that a loop in
     * progress stops after its current attempt instead of retrying.
     */
    private static Integer times = 1;

    private static final Object lock = new Object();

    /**
     * Connection of the latest POST attempt; doHttpResult replaces it on every attempt and
     * disconnects it in its finally block, and disconnect reaches it from other calls.
     */
    private static HttpURLConnection urlConnection;

    /**
     * Attempt counter for getRequest, read by doHttpResult4Get only for its log message.
     */
    private static int getRequestTimes = 1;

    /**
     * 断开网络连接
     */
    public static void disconnect() {
        if (null != urlConnection) {
            // Pushing the counter to 4 ends the retry loop in postRequest, since that loop only
            // continues while times < 4.
            JyNetUtil.times = 4;
            urlConnection.disconnect();
        }
    }

    /**
     * 连接网络
     * 
     * @param url
     *            网络地址
     * @param requestCallback
     *            网络请求回调
     * @param requestType
     *            请求的类型，用以标记回调，对应到目标请求
     * @param parames
     *            网络请求参数
     * @return 最后的网络结果
     */
    public static String postRequest(String url, JyRequestCallback requestCallback, int requestType, String parames) {

        JyNetResult result = new JyNetResult();

        // 先断开前一次请求
        disconnect();

        // The lock lets only one POST retry loop run at a time, but disconnect above runs outside
        // it, so a new call can cut short another thread's current attempt and its remaining
        // retries.
        synchronized (lock) {

            times = 1;
            // At most three attempts (times 1, 2, 3); the loop stops at the first attempt whose
            // isNetworkSucc is true, and otherwise the third attempt's result is kept.
            while (times < 4) {
                result = doHttpResult(url, requestCallback, requestType, parames, times);
                times++;

                if (result.isNetworkSucc) {
                    break;
                }
            }

        }
        // For requestType 101 while the saved login state is 10003, the result is dropped: null is
        // returned and the callback is not invoked.
        if ((requestType == 101) && KKUULocalSaveHelper.getInstance().getLoginState() == 10003) {
            return null;
        }

        if (requestCallback != null) {
            // On failure the callback receives the error text in resultContent, for example
            // "响应码：500" after three replies with status 500.
            requestCallback.onRequestCallback(requestType, result.isNetworkSucc, result.resultContent);
        }

        return result.resultContent;
    }

    /**
     * 以POST方式连接网络并取得返回内容，结束后关闭连接和流。
     * 
     * @param url
     * @param requestCallback
     * @param requestType
     * @param parames
     * @param count
     *            当前的请求次数
     * @return
     */
    private static JyNetResult doHttpResult(String url, JyRequestCallback requestCallback, int requestType, String parames, int count) {
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        JyNetResult netResult = new JyNetResult();
        netResult.isNetworkSucc = false;
        try {
            URL myURL = new URL(url);

            urlConnection = (HttpURLConnection) myURL.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = urlConnection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");

            osw.write(parames);
            osw.flush();
            // getResponseCode sends the written body and waits for the reply within the 10 s
            // timeouts; the writer is closed only after it.
            int responseCode = urlConnection.getResponseCode();

            osw.close();
            // Any status other than 200, other 2xx codes included, counts as a failure;
            // isNetworkSucc stays false so postRequest tries again.
            if (responseCode != 200) {
                JyLog.e("request net error,times" + count + "响应吗：" + responseCode);
                netResult.resultContent = "响应码：" + responseCode;
                return netResult;
            } else {
                // Success is marked before the body is read, so an exception while reading leaves
                // isNetworkSucc true while the catch replaces the content with the failure text.
                netResult.isNetworkSucc = true;
                inputStream = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();

                int nRead = -1;
                // Reads one byte at a time and decodes the whole body as UTF-8 only at the end, so
                // multi-byte characters are never split.
                while ((nRead = inputStream.read()) != -1) {
                    baos.write(nRead);
                }
                netResult.resultContent = new String(baos.toByteArray(), "UTF-8");
            }

        } catch (Exception e) {

            JyLog.e("request connect fail:" + e.getMessage(), e);
            netResult.resultContent = "网络请求失败";
            return netResult;
        } finally {
            // The finally block runs on every path, the early returns included, closing the
            // connection and both streams.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                JyLog.e(e.getMessage(), e);
            }
        }

        return netResult;
    }

    public static String getRequest(String url, JyRequestCallback requestCallback, int requestType) {
        JyNetResult result = new JyNetResult();
        getRequestTimes = 1;
        // Same three-attempt rule as postRequest, but without the lock or a disconnect step.
        while (getRequestTimes < 4) {
            result = doHttpResult4Get(url);
            getRequestTimes++;

            if (result.isNetworkSucc) {
                break;
            }
        }

        if (requestCallback != null) {
            requestCallback.onRequestCallback(requestType, result.isNetworkSucc, result.resultContent);
        }

        return result.resultContent;

    }

    private static JyNetResult doHttpResult4Get(String url) {
        JyNetResult netResult = new JyNetResult();
        HttpGet httpGet = new HttpGet(url);

        try {
            DefaultHttpClient client = new DefaultHttpClient();
            // Connect and socket read timeouts are both 5000 ms, half of the POST timeouts.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

            HttpResponse httpResponse = client.execute(httpGet);
            int resultCode = httpResponse.getStatusLine().getStatusCode();
            if (resultCode == 200) {
                String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                netResult.isNetworkSucc = true;
                netResult.resultContent = response;
            } else {
                netResult.resultContent = "响应码：" + resultCode;
                JyLog.e("request net error,times" + getRequestTimes + "响应码：" + resultCode);
            }
        } catch (ClientProtocolException e) {

            JyLog.e("request connect fail:" + e.getMessage(), e);

            // Unlike the POST path, the failure text here ends with the exception message.
            netResult.resultContent = "网络请求失败" + e.getMessage();
        } catch (IOException e) {

            JyLog.e("request connect fail:" + e.getMessage(), e);

            netResult.resultContent = "网络请求失败" + e.getMessage();
        }

        return netResult;

    }

}
