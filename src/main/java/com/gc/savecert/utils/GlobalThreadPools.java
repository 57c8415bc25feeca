/*
 * Process-wide singleton whose execute passes every runnable straight to the pool returned by
 * ThreadManager.getThreadPool().
 */
package com.gc.savecert.utils;

/**
 * 全局线程池（单例）：the shared background pool of ThreadManager.
 */
public class GlobalThreadPools {
    private static final GlobalThreadPools instance = new GlobalThreadPools();

    public static GlobalThreadPools getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        ThreadManager.getThreadPool().execute(runnable);
    }
}
