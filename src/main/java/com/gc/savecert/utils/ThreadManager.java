package com.gc.savecert.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程管理：提供一个共用的后台线程池。
 */
public class ThreadManager {

    private static ThreadPool mThreadPool;

    public static synchronized ThreadPool getThreadPool() {
        if (mThreadPool == null) {
            int cpuCount = Runtime.getRuntime().availableProcessors();
            int threadCount = cpuCount * 2 + 1;
            mThreadPool = new ThreadPool(threadCount, 1L);
        }
        return mThreadPool;
    }

    public static class ThreadPool {
        private final ThreadPoolExecutor mExecutor;

        private ThreadPool(int threads, long keepAliveSeconds) {
            final AtomicInteger count = new AtomicInteger(1);
            mExecutor = new ThreadPoolExecutor(threads, threads, keepAliveSeconds,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "ThreadManager-" + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            });
            mExecutor.allowCoreThreadTimeOut(true);
        }

        /** Queues the task; tasks beyond the running threads wait in an unbounded queue. */
        public void execute(Runnable r) {
            if (r != null) {
                mExecutor.execute(r);
            }
        }
    }
}
