/*
 * Work run off the main thread, whose result is then fetched by compute and passed to deliver.
 */
package com.ixrovel.dev.android.moon.calendar.tasks;

public interface Task<T> extends Runnable {
    void deliver(T result);
    T compute();
}
