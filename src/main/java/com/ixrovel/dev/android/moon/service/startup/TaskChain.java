package com.ixrovel.dev.android.moon.service.startup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs start-up tasks one after the other, in the order they were added, on the calling thread.
 */
public class TaskChain {

    /**
     * One unit of start-up work.
     */
    public interface Task {
        void run(Context context);
    }

    protected final List<Task> tasks = new ArrayList<>();

    public TaskChain addTask(Task task) {
        tasks.add(task);
        return this;
    }

    public void runTasks(Context context) {
        for (Task task : tasks) {
            task.run(context);
        }
    }
}
