package com.ixrovel.dev.android.moon.core;

import com.ixrovel.dev.android.moon.Host;

import org.quasania.TaskScheduler;

import java.util.List;

/**
 * The app as the tests' host starts it (Robolectric picks Test&lt;application class&gt;): MoonApp,
 * then a wait for the start-up tasks it runs off the main thread, so that they do not race the
 * settings a test stores.
 */
public class TestMoonApp extends MoonApp {

    @Override
    public void onCreate() {
        super.onCreate();
        List<?> tasks = (List<?>) Host.staticField(TaskScheduler.class, "tasks");
        Host.until(() -> {
            synchronized (TaskScheduler.class) {
                return tasks.isEmpty();
            }
        });
    }
}
