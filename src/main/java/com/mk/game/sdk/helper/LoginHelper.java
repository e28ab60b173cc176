/*
 * Sends a logout request to the server as a POST with the token attached, and only logs whether it
 * succeeded; no local state changes here. The single instance is built by the holder class the
 * first time getInstance runs.
 */
package com.mk.game.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.network.sdk.RequestMethod;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpManager;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.http.StringRequest;

import java.lang.ref.WeakReference;

/**
 *   登录管理帮助类
 */
public class LoginHelper {

    public static LoginHelper getInstance(){
        return LoginHelperHolder.instance;
    }

    private static class UIHandler extends Handler{
        /**
         * Holds the helper only weakly, so a queued message cannot keep it alive; messages are
         * ignored once it is gone.
         */
        private WeakReference<LoginHelper> helperRef = null;

        public UIHandler(LoginHelper helper) {
            this.helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginHelper helper = helperRef.get();
            if(helper!=null){
                switch (msg.what){
                    default:
                        break;
                }
            }
        }
    }

    private LoginHelper(){

        UIHandler handler = new UIHandler(this);
    }


    private static class LoginHelperHolder{
        private static final LoginHelper instance = new LoginHelper();
    }

    /**
     * 登出接口
     *
     */
    public void logout(final Activity activity){
        // The callback only logs, so callers of logout get no signal of the outcome.
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            @Override
            public void onResponse(HttpResult<String> httpResult) {
                if(httpResult.isSucceed()){
                    LogUtil.warn("logout success");
                }else{
                    LogUtil.warn("logout failure");
                }
            }
        };

        StringRequest request = new StringRequest(NetworkAPI.getUrl(NetworkAPI.Action.LOGOUT), RequestMethod.POST);
        // The token has to be added before send, since the request is handed off on the next line.
        NetworkAPI.fillToken(request);
        // The activity is passed as the sending context, and the result arrives at the callback
        // above.
        HttpManager.getInstance().send(17, activity, request, callback);
    }
}
