/*
 * Stand-in for the zz SDK's thread helper, which can't be had here: a small working replacement
 * that runs tasks on a background pool.
 */
package com.zz.sdk.framework.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutorProxy {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
