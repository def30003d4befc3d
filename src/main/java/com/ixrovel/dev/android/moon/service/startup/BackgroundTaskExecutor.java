package com.ixrovel.dev.android.moon.service.startup;

import android.content.Context;

import com.ixrovel.dev.android.moon.util.ErrorReporter;

import org.quasania.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the added tasks in their order off the main thread. A failing task is reported and the
 * ones after it still run.
 */
public final class BackgroundTaskExecutor extends TaskChain {

    private static final BackgroundTaskExecutor instance = new BackgroundTaskExecutor();

    private BackgroundTaskExecutor() {
    }

    public static BackgroundTaskExecutor getInstance() {
        return instance;
    }

    @Override
    public synchronized BackgroundTaskExecutor addTask(Task task) {
        super.addTask(task);
        return this;
    }

    @Override
    public synchronized void runTasks(final Context context) {
        final List<Task> queued = new ArrayList<>(tasks);
        tasks.clear();
        // One key for every run, so two runs never overlap and keep their order.
        TaskScheduler.enqueue(new TaskScheduler.ScheduledTask("startup", 0L, "startup") {
            @Override
            public void execute() {
                for (Task task : queued) {
                    try {
                        task.run(context);
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        });
    }
}
