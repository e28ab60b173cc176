package com.mk.game.lib.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

   /**
    * Cached pool: idle threads are reused and the thread count is unbounded.
    */
   private static ExecutorService executor = Executors.newCachedThreadPool();

   public static synchronized void execute(Runnable command) {
      // A pool shut down by an earlier Application's onTerminate is replaced for the next one.
      if (executor.isShutdown()) {
         executor = Executors.newCachedThreadPool();
      }
      executor.execute(command);
   }

   public static synchronized void shutdown() {
      if (executor != null && !executor.isShutdown()) {
         executor.shutdown();
      }
   }
}
