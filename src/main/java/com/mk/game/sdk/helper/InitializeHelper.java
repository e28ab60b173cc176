/*
 * Runs the SDK initialize request with at most two attempts and turns the outcome into one
 * listener call, while the caller of initialize blocks. initialize takes the class lock, resets
 * the state, arms a one-shot latch and sends message 1 to a main-looper handler. The handler calls
 * retryInitialize, which sends the request and, on failure, sends message 1 again. Success stores
 * the response and releases the latch. When attempts run out, or no game activity exists, the
 * listener gets the last error and the latch is released. A second initialize while one is still
 * running is refused with a warning.
 */
package com.mk.game.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.InitializeResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  初始化帮助类
 */
public class InitializeHelper {
    private static final String TAG = InitializeHelper.class.getSimpleName();

    public interface IInitializeHelperListener{
        void onInitializeFinish(InitializeResponse response);

        void onInitializeError(int code, String message);
    }

    private IInitializeHelperListener listener;
    /**
     * True from the start of initialize until its wait ends, which is what makes a concurrent
     * initialize get refused.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    private AtomicInteger retryCount = new AtomicInteger(0);
    String errorMessage;
    UIHandler handler = new UIHandler(Looper.getMainLooper());
    CountDownLatch latch;
    InitializeResponse response;
    int errorCode;

    static class UIHandler extends Handler {
        UIHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                InitializeHelper.retryInitialize((InitializeHelper.InitializeHelperHolder.instance));
            }

        }
    }

    static void retryInitialize(final InitializeHelper helper) {
        // getAndIncrement returns the old count, so 0 and 1 let a request through and 2 does not;
        // two failed requests therefore end in the error path.
        if (helper.retryCount.getAndIncrement() < 2) {
            Activity activity = GameActivityHelper.getInstance().getActivity();
            // With no activity the request is skipped, and the error path reports whatever code
            // and message an earlier failure left, or the unset field values.
            if (activity != null) {

            NetworkAPI.initialize(activity, new ResponseCallback<InitializeResponse>() {
                @Override
                public void onResponse(HttpResult<InitializeResponse> result) {
                    if (result.isSucceed() && result.getData()!=null) {
                        helper.response = result.getData();
                        helper.latch.countDown();
                    } else {
                        helper.errorCode = result.getCode();
                        helper.errorMessage = result.getMessage();

                        helper.handler.sendEmptyMessage(1);
                    }
                }
            });
            return;

            }

        }

        helper.listener.onInitializeError(helper.errorCode, helper.errorMessage);
        // Releases the waiting initialize() call, which otherwise holds the class lock forever.
        helper.latch.countDown();
    }

    /**
     * @return 单例引用
     */
    public static InitializeHelper getInstance() {
        return InitializeHelperHolder.instance;
    }

    /**
     * 私有化构造函数
     */
    private InitializeHelper() {

    }

    private static class InitializeHelperHolder {
        private static final InitializeHelper instance = new InitializeHelper();
    }

    /**
     * 初始化操作
     */
    public void initialize(IInitializeHelperListener listener){
        synchronized (InitializeHelper.class) {
            this.listener = listener;
            if (!requesting.getAndSet(true)) {
                retryCount.set(0);
                response = null;
                latch = new CountDownLatch(1);
                handler.sendEmptyMessage(1);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The count is zero only if the latch was released rather than the wait being
                // interrupted. response was reset above and stays null on the error path, so only
                // a success reaches onInitializeFinish.
                if (latch.getCount() == 0) {
                    if (response != null) {
                        this.listener.onInitializeFinish(response);
                    }
                }
                requesting.set(false);
            } else {
                Log.w(TAG, "# II: 正在请求中，请勿重复请求！");
            }
        }

    }

}
