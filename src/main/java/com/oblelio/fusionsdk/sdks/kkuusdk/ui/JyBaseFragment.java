/*
 * Base fragment that turns request results into tips shown on the UI thread. onRequestCallback
 * returns true only when the activity is alive and the request succeeded, so callers proceed only
 * on true. onKKUUSDKRequestCallback shows the server message for every code other than 0 that is
 * below 100.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.ui;

import android.util.Log;

import com.oblelio.fusionsdk.inf.JyRequestCallback;
import com.oblelio.fusionsdk.resource.base.BaseFragment;
import com.oblelio.fusionsdk.sdks.kkuusdk.inf.IKKUUSDKRequestCallback;
import com.oblelio.fusionsdk.util.JyUtil;

import java.util.Map;

public class JyBaseFragment extends BaseFragment implements JyRequestCallback, IKKUUSDKRequestCallback {


    @Override
    public boolean onRequestCallback(int requestType, boolean isReturnSucc, final String result) {
        if (getActivity() == null) {
            Log.e("requestcallback", "activity is finish");
            return false;
        }

        if (!isReturnSucc) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null result on failure is shown as a generic connection-failure tip.
                    if (result == null) {
                        JyUtil.showTip(getActivity(), "连接失败");
                    } else {
                        JyUtil.showTip(getActivity(), result);
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    public void onKKUUSDKRequestCallback(Map<String, Object> mapForJson) {
        if (getActivity() == null) {
            Log.e("requestcallback", "activity is finish");
            return;
        }

        // The cast unboxes, so a missing "code" entry throws NullPointerException.
        int code = (int) mapForJson.get("code");
        final String msg = (String) mapForJson.get("msg");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the tip for negative codes and for 1 to 99. For example, 5 or -1 shows the
                // message, while 0 or 200 stays silent.
                if (code != 0 && code < 100) {
                    JyUtil.showTip(getActivity(), msg);
                }
            }
        });

    }

}
