/*
 * Adapts the network library's OnResponseListener to the SDK's ResponseCallback, so that success
 * and failure both reach the caller as an HttpResult through onResponse. HttpManager.send wraps
 * each caller's callback in one of these listeners. On success it passes on the result that
 * JsonResponseRequest parsed, after handling server code 2 with a toast and, for a logged-in user,
 * a delayed logout. On failure it builds a failed HttpResult with code -1 and a message chosen by
 * the exception type. onFinish then cancels the request's sign on the shared queue.
 */
package com.mk.game.sdk.network.http;

import android.content.Context;

import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.lib.network.sdk.error.NetworkError;
import com.mk.game.lib.network.sdk.error.TimeoutError;
import com.mk.game.lib.network.sdk.error.URLError;
import com.mk.game.lib.network.sdk.error.UnKnownHostError;
import com.mk.game.lib.network.sdk.rest.OnResponseListener;
import com.mk.game.lib.network.sdk.rest.Response;
import com.mk.game.sdk.manager.ModuleManager;

/**
 * Default response listener.
 */
public class DefaultResponseListener<T> implements OnResponseListener<HttpResult<T>> {

    private Context context;
    private ResponseCallback<T> listener;

    public DefaultResponseListener(Context context, ResponseCallback<T> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStart(int requestId) {
    }


    @Override
    public void onSucceed(int requestId, Response<HttpResult<T>> response) {
        HttpResult<T> result = response.get();
        // Copies the library's cache flag onto the parsed result, because HttpResult has no other
        // way to learn it.
        result.setFromCache(response.isFromCache());
        if(!result.isSucceed()){
            // For server code 2 on a failed result, the server message is shown as a toast. The
            // logout runs 500 ms later on the main handler, and only if ModuleManager reports a
            // logged-in user.
            if (result.getCode() == 2) {
                ToastUtil.getInstance().show(context.getApplicationContext(), result.getMessage());

                if (ModuleManager.getInstance().isLoggedIn()) {
                    ModuleManager.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ModuleManager.getInstance().logout(GameActivityHelper.getInstance().getActivity());
                            }
                        }, 500L);
                }
            }
        }
        // The callback still receives the failed result after the toast and the scheduled logout.
        // With a null callback the result is dropped.
        if(listener != null){
            listener.onResponse(result);
        }
    }

    @Override
    public void onFailed(int requestId, Response<HttpResult<T>> response) {
        Exception exception = response.getException();
        String message;
        if (exception instanceof NetworkError) {
            message = "网络不可用，请检查网络";
        } else if (exception instanceof TimeoutError) {
            message = "连接服务器超时";
        } else if (exception instanceof UnKnownHostError) {
            message = "没有找到Url指定的服务器";
        } else if (exception instanceof URLError) {
            message = "Url格式错误啦";
        } else {
            message = "发生未知异常";
        }

        if (listener != null) {
            // Transport failures become a failed result with the response headers, null data and
            // code -1. Callers handle them through the same onResponse path as server errors.
            listener.onResponse(new HttpResult<>(false, response.getHeaders(), null, -1, message));
        }
    }

    @Override
    public void onFinish(int requestId) {
        // Cancels by the request id given to send, passed as the queue sign.
        HttpManager.getInstance().cancel(requestId);
    }

}
