/*
 * Base for tasks that carry an order: compareTo ranks tasks by priority and then by a global
 * creation number, which a priority queue uses to pick the next task. Subclasses put their work in
 * doInBackground, which run calls.
 */
package com.gc.savecert.utils.thread;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for ThreadPoolManager. A larger priority runs first; equal priorities run in the order
 * they were created.
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final int priority;
    private final long sequence;

    public PriorityRunnable(int priority) {
        this.priority = priority;
        // getAndIncrement is atomic, so tasks created on different threads still get distinct
        // numbers, and the order is total.
        this.sequence = SEQUENCE.getAndIncrement();
    }

    @Override
    public int compareTo(PriorityRunnable other) {
        if (priority != other.priority) {
            // Reversed because the queue takes the smallest element first, so it takes the larger
            // priority: priority 5 against 3 gives -1, and 5 runs first.
            return priority > other.priority ? -1 : 1;
        }
        // For equal priorities, sequence 7 against 9 gives a negative result, so the older task
        // runs first.
        return Long.compare(sequence, other.sequence);
    }

    @Override
    public final void run() {
        doInBackground();
    }

    /**
     * 在线程池的线程中执行。
     */
    protected abstract void doInBackground();
}
