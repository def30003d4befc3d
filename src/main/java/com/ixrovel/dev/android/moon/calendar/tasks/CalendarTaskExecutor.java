/*
 * Runs Task instances on a fixed thread pool sized to the available processors and hands each
 * result back on the Android main thread. A single instance is created when the class loads, and
 * getInstance returns it. Each task's run executes on a worker thread. compute and deliver then
 * run together in a Runnable posted to the main looper, so deliver may update views.
 */
package com.ixrovel.dev.android.moon.calendar.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CalendarTaskExecutor {

    private static int poolSize = Runtime.getRuntime().availableProcessors();
    private static CalendarTaskExecutor instance = null;
    private static final TimeUnit timeUnit = TimeUnit.SECONDS;


    private LinkedBlockingQueue queue;
    private ThreadPoolExecutor executor;
    private Handler mainHandler;

    private CalendarTaskExecutor() {
        queue = new LinkedBlockingQueue();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past poolSize and any extra tasks wait in the queue.
        executor = new ThreadPoolExecutor(poolSize, poolSize, 1, timeUnit, queue);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static CalendarTaskExecutor getInstance() {
        return instance;
    }

    public <T> void execute(final Task<T> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.deliver(task.compute());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    static {
        instance = new CalendarTaskExecutor();
    }
}
