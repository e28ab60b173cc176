/*
 * Downloads a URL to a file on DownloaderSetup's worker thread. Progress, completion and failure
 * are posted to the listener through a main-looper Handler. init must be called first to supply
 * the timeouts, and DownloaderSetup.start must already have created the executor. A single shared
 * instance is created lazily with double-checked locking.
 */
package com.mk.game.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.downloader.MKDownloaderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在下载线程中用 HttpURLConnection 把 URL 保存为文件，进度与结果在主线程回调。
 * 使用前先 init（VerificationPlatform.initDownloader）。
 */
public class DownloaderManager {

    /**
     * volatile lets other threads that skip the lock still see a fully constructed instance.
     */
    private static volatile DownloaderManager instance;

    public static DownloaderManager getInstance() {
        if (instance == null) {
            synchronized (DownloaderManager.class) {
                if (instance == null) {
                    instance = new DownloaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created when the singleton is constructed. Every listener callback is posted through this
     * handler, so listeners run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private MKDownloaderConfig config;

    private DownloaderManager() {
    }

    public void init(Context context, MKDownloaderConfig config) {
        // Stores the application context rather than the context passed in.
        this.context = context.getApplicationContext();
        this.config = config;
    }

    /**
     * 下载 url 到 file（已有同名文件会被覆盖，失败时删除未完成的文件）
     */
    public void download(final String url, final File file, final DownloadListener listener) {
        // The config is read once, before the task is queued. If init never ran, config is null:
        // the timeout call then throws inside the try block, the failure path deletes the file,
        // and onFailed is posted.
        final MKDownloaderConfig config = this.config;
        DownloaderSetup.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(config.getConnectTimeout());
                    connection.setReadTimeout(config.getReadTimeout());
                    connection.setInstanceFollowRedirects(true);
                    int code = connection.getResponseCode();
                    // A status outside 200–299 is turned into an IOException, so it takes the same
                    // failure path as a network error.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " " + url);
                    }
                    // getContentLength returns -1 when the length is unknown, and also when it
                    // does not fit in an int.
                    final long total = connection.getContentLength();
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = connection.getInputStream();
                    // Opening the stream truncates any existing file at this path. A failure
                    // raised earlier than this line still reaches the catch block's delete.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int lastPercent = -1;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            // 总长已知时每个百分点回调一次，未知时每次读到数据都回调
                            int percent = total > 0 ? (int) (current * 100 / total) : -1;
                            if (percent != lastPercent || total <= 0) {
                                lastPercent = percent;
                                // current keeps changing, so the value at this moment is copied
                                // into a final variable for the posted callback.
                                final long progress = current;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(progress, total);
                                    }
                                });
                            }
                        }
                    } finally {
                        // Both streams are closed before onComplete is posted, so the listener
                        // receives a file that has been fully written.
                        out.close();
                        in.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(file);
                        }
                    });
                } catch (final Exception e) {
                    LogUtil.error("download failed: " + e);
                    // Removes the partial file. This also removes an older file at the same path
                    // if the failure happened before anything was written.
                    file.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                } finally {
                    // The connection is disconnected on both the success and the failure paths.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 下载回调，全部在主线程调用
     */
    public interface DownloadListener {

        /**
         * @param total 文件总长度，未知时为 -1
         */
        void onProgress(long current, long total);

        /**
         * Receives the same File object that was passed to download.
         */
        void onComplete(File file);

        /**
         * Called after the file has already been deleted, with the exception that ended the
         * download.
         */
        void onFailed(Exception e);
    }
}
