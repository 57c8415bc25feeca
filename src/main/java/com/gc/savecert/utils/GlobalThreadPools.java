package com.gc.savecert.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局线程池（单例）。Tasks run in the order they are queued, several at a time.
 */
public class GlobalThreadPools {
    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static volatile GlobalThreadPools instance;
    private final ThreadPoolExecutor executor;

    private GlobalThreadPools() {
        final AtomicInteger count = new AtomicInteger(1);
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "GlobalThreadPools-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public static GlobalThreadPools getInstance() {
        if (instance == null) {
            synchronized (GlobalThreadPools.class) {
                if (instance == null) {
                    instance = new GlobalThreadPools();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }
}
