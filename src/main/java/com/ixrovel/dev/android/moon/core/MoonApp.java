/*
 * Sets up the Android application when its process starts. onCreate turns on AppCompat vector
 * drawables from resources, then passes the application to two groups of startup tasks. The first
 * group goes to a new TaskChain. The second goes to the shared BackgroundTaskExecutor instance.
 * Each group is built by chaining addTask calls, and runTasks is the last call.
 */
package com.ixrovel.dev.android.moon.core;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.ixrovel.dev.android.moon.service.startup.BackgroundTaskExecutor;
import com.ixrovel.dev.android.moon.service.startup.TaskChain;
import com.ixrovel.dev.android.moon.service.startup.task.AcraInitTask;
import com.ixrovel.dev.android.moon.service.startup.task.CalligraphyInitTask;
import com.ixrovel.dev.android.moon.service.startup.task.FacebookInitTask;
import com.ixrovel.dev.android.moon.service.startup.task.LocationTask;
import com.ixrovel.dev.android.moon.service.startup.task.NotificationServiceTask;
import com.ixrovel.dev.android.moon.service.startup.task.SyncTask;
import com.ixrovel.dev.android.moon.service.startup.task.TimezoneTask;

import org.acra.annotation.ReportsCrashes;

/**
 * Android application class.
 *
 * @see android.app.Application
 */
@ReportsCrashes
public class MoonApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets AppCompat load vector drawables through resource references on older platforms;
        // this is set before any task runs.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Crash reporting and font setup are added to this chain in that order.
        new TaskChain().addTask(new AcraInitTask())
                .addTask(new CalligraphyInitTask())
                .runTasks(this);

        // The executor is reached through getInstance, so every caller shares one object, and
        // tasks are added in the listed order.
        BackgroundTaskExecutor.getInstance()
                .addTask(new TimezoneTask())
                .addTask(new LocationTask())
                .addTask(new SyncTask())
                .addTask(new NotificationServiceTask())
                .addTask(new FacebookInitTask())
                .runTasks(this);
    }
}
