package com.gc.savecert.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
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
            mThreadPool = new ThreadPool(threadCount, threadCount, 1L);
        }
        return mThreadPool;
    }

    public static class ThreadPool {
        private ThreadPoolExecutor mExecutor;
        private final int corePoolSize;
        private final int maximumPoolSize;
        private final long keepAliveTime;

        private ThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * Queues the task; the pool is created on first use. Tasks beyond the running threads wait
         * in an unbounded queue.
         */
        public synchronized void execute(Runnable r) {
            if (r == null) {
                return;
            }
            if (mExecutor == null || mExecutor.isShutdown()) {
                final AtomicInteger count = new AtomicInteger(1);
                mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "ThreadManager-" + count.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                mExecutor.allowCoreThreadTimeOut(true);
            }
            mExecutor.execute(r);
        }
    }
}
