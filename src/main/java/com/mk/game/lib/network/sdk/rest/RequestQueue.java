/*
 * Runs RestRequests on a fixed pool of daemon threads and delivers listener callbacks on the main
 * thread through one Handler. add records the request in a concurrent set; a worker then checks
 * for cancellation, posts onStart, runs the blocking HTTP exchange in execute and posts the
 * outcome. Every posted callback checks for cancellation again. The set holds unfinished requests
 * for cancelBySign and cancelAll. execute never throws: every failure becomes a Response with its
 * exception set.
 */
package com.mk.game.lib.network.sdk.rest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mk.game.lib.network.sdk.Headers;
import com.mk.game.lib.network.sdk.NetworkSettings;
import com.mk.game.lib.network.sdk.RequestMethod;
import com.mk.game.lib.network.sdk.error.NetworkError;
import com.mk.game.lib.network.sdk.error.TimeoutError;
import com.mk.game.lib.network.sdk.error.URLError;
import com.mk.game.lib.network.sdk.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列：工作线程执行请求（HttpURLConnection，遵从 JVM 代理设置），结果在主线程回调
 */
public class RequestQueue {

    /**
     * A connect or read that takes longer than 10000 ms ends as a TimeoutError.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    private final ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * 尚未结束的请求，用于按标记取消
     */
    private final Set<RestRequest<?>> mRequests = ConcurrentHashMap.newKeySet();

    public RequestQueue(int threadPoolSize) {
        // Daemon threads do not keep the JVM alive. threadPoolSize must be positive, or
        // newFixedThreadPool throws IllegalArgumentException.
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RequestQueue");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> void add(final int what, final RestRequest<T> request, final OnResponseListener<T> listener) {
        // The request is registered before it is queued, so a cancel issued while it waits in the
        // pool still finds it.
        mRequests.add(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A request canceled while still queued is dropped without any listener call, not
                // even onFinish.
                if (request.isCanceled()) {
                    mRequests.remove(request);
                    return;
                }
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                // execute may start before onStart has run on the main thread; the listener still
                // sees onStart first because both posts go through the same Handler in order.
                final Response<T> response = execute(request);
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        // Any response that carries an exception counts as a failure, including an
                        // error thrown by parseResponse; the HTTP status alone never decides this.
                        mRequests.remove(request);
                        if (response.getException() == null) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /**
     * 取消标记等于 sign 的请求；已取消的请求不再回调
     */
    public void cancelBySign(Object sign) {
        for (RestRequest<?> request : mRequests) {
            // Requests match by identity or equals, so a null sign cancels requests that have no
            // sign. Removing entries during iteration is allowed because the set comes from
            // ConcurrentHashMap.
            if (sign == request.getCancelSign() || (sign != null && sign.equals(request.getCancelSign()))) {
                request.cancel();
                mRequests.remove(request);
            }
        }
    }

    /**
     * A request already inside execute still finishes its HTTP exchange; only its callbacks are
     * dropped.
     */
    public void cancelAll() {
        for (RestRequest<?> request : mRequests) {
            request.cancel();
        }
        mRequests.clear();
    }

    private void post(final RestRequest<?> request, final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked again when the callback runs, so a cancel between
                // posting and running suppresses it.
                if (!request.isCanceled()) {
                    runnable.run();
                } else {
                    mRequests.remove(request);
                }
            }
        });
    }

    private <T> Response<T> execute(RestRequest<T> request) {
        Headers responseHeaders = null;
        HttpURLConnection connection = null;
        try {
            request.onPreExecute();
            // Parameters are encoded before the URL is built so GET can append them. For example,
            // a URL ending in "/p?a=1" with params "b=2" becomes ".../p?a=1&b=2", and a URL with
            // no "?" gets "?b=2".
            String params = request.encodeParams();
            String url = request.getUrl();
            boolean isPost = request.getRequestMethod() == RequestMethod.POST;
            if (!isPost && params.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + params;
            }
            if (NetworkSettings.isDebug()) {
                Log.d(NetworkSettings.getSdkName(), request.getRequestMethod() + " " + url + (isPost ? " body: " + params : ""));
            }

            // openConnection() 使用 JVM 的 http.proxyHost/http.proxyPort 设置
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(request.getRequestMethod().name());
            connection.setInstanceFollowRedirects(true);
            // Each value is added separately, so a name with two values sends two header lines.
            for (Map.Entry<String, List<String>> entry : request.getHeaders().entrySet()) {
                for (String value : entry.getValue()) {
                    connection.addRequestProperty(entry.getKey(), value);
                }
            }
            if (isPost) {
                // The body length is known in advance, so fixed-length streaming sends
                // Content-Length without buffering. The Content-Type set here overwrites any value
                // the request added under that name.
                byte[] body = params.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }

            // getResponseCode sends the request if it has not been sent yet; it does not throw for
            // 4xx or 5xx statuses.
            int responseCode = connection.getResponseCode();
            responseHeaders = new Headers();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() == null) {
                    continue; // 状态行
                }
                for (String value : entry.getValue()) {
                    responseHeaders.add(entry.getKey(), value);
                }
            }
            // The status is stored as a synthetic ResponseCode header, replacing any real header
            // of that name, so parseResponse can read it.
            responseHeaders.set("ResponseCode", Integer.toString(responseCode));

            // From 400 upward, getInputStream would throw, so the body comes from getErrorStream.
            // That stream may be null, which readAll turns into an empty body.
            InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = readAll(inputStream);
            if (NetworkSettings.isDebug()) {
                Log.d(NetworkSettings.getSdkName(), "ResponseCode: " + responseCode + " " + url);
            }
            T result = request.parseResponse(responseHeaders, body);
            return new Response<>(result, responseHeaders, null);
        } catch (SocketTimeoutException e) {
            return new Response<>(null, responseHeaders, new TimeoutError(e.getMessage(), e));
        } catch (UnknownHostException e) {
            return new Response<>(null, responseHeaders, new UnKnownHostError(e.getMessage(), e));
        } catch (MalformedURLException e) {
            return new Response<>(null, responseHeaders, new URLError(e.getMessage(), e));
        } catch (IOException e) {
            return new Response<>(null, responseHeaders, new NetworkError(e.getMessage(), e));
        } catch (Exception e) {
            return new Response<>(null, responseHeaders, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream, up to 4096 bytes per read, and always closes the stream, even when a
     * read fails.
     */
    private static byte[] readAll(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
