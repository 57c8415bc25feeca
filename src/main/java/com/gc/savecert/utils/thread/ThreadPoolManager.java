/*
 * Holds one lazily created ThreadPoolExecutor whose work queue is a PriorityBlockingQueue, so
 * tasks waiting for a thread are taken in PriorityRunnable's order. startThread is the only way in
 * and accepts only PriorityRunnables, which keeps every queued element comparable.
 */
package com.gc.savecert.utils.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs PriorityRunnable tasks on a fixed pool. Waiting tasks are taken by priority (larger
 * first), then in creation order.
 */
public class ThreadPoolManager {
    /**
     * Core and maximum sizes are equal and the queue is unbounded, so the pool never grows beyond
     * this; a one-core device still gets 2 threads.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static volatile ThreadPoolManager instance;
    private final ThreadPoolExecutor executor;

    private ThreadPoolManager() {
        final AtomicInteger count = new AtomicInteger(1);
        // execute() keeps the task itself in the queue, so the queue orders PriorityRunnables.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadPoolManager-" + count.getAndIncrement());
                // Daemon threads don't keep the JVM alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
        // Lets even core threads end after 30 seconds idle; the next task creates them again.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the lock ensures only one is made.
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void startThread(PriorityRunnable runnable) {
        // A null task is dropped silently instead of reaching execute, which would throw.
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }
}
