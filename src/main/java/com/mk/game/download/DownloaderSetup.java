/*
 * Owns the single daemon thread that runs download tasks one at a time, in the order they are
 * submitted. Only the first start call creates the executor; later calls do nothing. execute must
 * not be called before start, because the executor is still null until then. The thread is a
 * daemon, so it does not keep the JVM alive.
 */
package com.mk.game.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 启动下载工作线程
 */
public class DownloaderSetup {

    private static ExecutorService executor;

    public static synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "MKDownloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    static synchronized void execute(Runnable task) {
        executor.execute(task);
    }
}
