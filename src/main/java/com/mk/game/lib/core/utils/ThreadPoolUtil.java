/*
 * Shares one cached thread pool that reuses idle threads and starts new ones when all are busy.
 */
package com.mk.game.lib.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {

   private final static ExecutorService executor = Executors.newCachedThreadPool();

   public static void execute(Runnable command) {
      executor.execute(command);
   }

   /**
    * The executor is final and never recreated, so after shutdown every later execute is rejected.
    */
   public static void shutdown() {
      if (executor != null && !executor.isShutdown()) {
         executor.shutdown();
      }
   }
}
