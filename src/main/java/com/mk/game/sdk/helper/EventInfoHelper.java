/*
 * Sends numbered event codes to the server in the background and only logs the outcome.
 * reportEvent makes sure sendEventReport starts on the main thread, either by running it directly
 * there or by posting it through ModuleManager's main handler. sendEventReport then moves the
 * network call onto the thread pool. Callers get no result back.
 */
package com.mk.game.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mk.game.event.CodeEvent;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.ThreadPoolUtil;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.CommonResponse;

public class EventInfoHelper {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EventInfoHelper instance;
    
    private static class UIHandler extends Handler{
        private EventInfoHelper helper = null;

        public UIHandler(EventInfoHelper helper) {
	        super(Looper.getMainLooper());
            this.helper = helper;
        }

        @Override
        public void handleMessage(Message msg) {
            if(helper!=null) {

            }
        }
    }

    public static EventInfoHelper getInstance(){
        if(instance == null){
            synchronized (EventInfoHelper.class){
                if(instance == null){
                    instance = new EventInfoHelper();
                }
            }
        }
        return instance;
    }

    public void reportEvent(final Activity activity, final int eventCode){
        new UIHandler(this);
        // When called from a worker thread, the report is deferred to the main thread and this
        // method returns at once.
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            sendEventReport(activity, eventCode);
        }else{
            ModuleManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendEventReport(activity, eventCode);
                }
            });
        }
    }

    private void sendEventReport(final Context context, final int eventCode) {
        LogUtil.warn("report event = " + eventCode);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // Each event carries only its code, because the Bundle is always empty here.
                CodeEvent codeEvent = new CodeEvent(eventCode, bundle);
                // The activity is passed on as the request's context and stays referenced until
                // the pool task and its callback finish.
                NetworkAPI.reportEvent(context, codeEvent, new ResponseCallback<CommonResponse>() {
                    @Override
                    public void onResponse(HttpResult<CommonResponse> httpResult) {
                        // Success and failure are only logged; nothing is retried.
                        if(httpResult.isSucceed()){
                            LogUtil.warn("report event success");
                        }else{
                            LogUtil.error("report event failure = " + httpResult.toString());
                        }
                    }
                });
            }
        });
    }
}
