/*
 * Subclass of AboutActivity that sets its navigator before the base onCreate runs and then shows
 * the about layout. It also re-routes two base methods. showFragment is queued onto the main
 * thread through UiThreadExecutor. createAndShowFragment is handed to TaskScheduler, and any
 * Throwable it raises goes to the default uncaught-exception handler. Each setContentView overload
 * tells the view helper that the views changed, so listeners registered with it can bind views
 * once a layout is set.
 */
package com.ixrovel.dev.android.moon.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.quasania.TaskScheduler;

public final class AboutActivity_ extends AboutActivity
    implements HasViews
{

    /**
     * Notifier owned by this activity; notifyViewChanged on it calls the listeners that were
     * registered while it was the current notifier.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install this activity's helper as the current one and keep the old one, so views and
        // services set up during the base onCreate register with it; the second
        // replaceNotifier call restores the old one afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // initServices runs before super.onCreate, so navigator is already set before any base
        // onCreate code can read it.
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // The layout is set last, after the previous notifier is back in place; the overridden
        // setContentView then notifies this activity's own helper.
        setContentView(R.layout.activity_about);
    }

    private void initServices(Bundle savedInstanceState) {
        navigator = AppIntentFactory.create(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void showFragment(Object result) {
        final Object result_ = result;
        // Queues the base call on the main thread with zero delay, so a result passed from any
        // thread is shown on the thread that may touch views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AboutActivity_.super.showFragment(result_);
            }

        }
        , 0L);
    }

    @Override
    protected void createAndShowFragment(Object result) {
        final Object result_ = result;
        TaskScheduler.enqueue(new TaskScheduler.ScheduledTask("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AboutActivity_.super.createAndShowFragment(result_);
                } catch (Throwable e) {
                    // A Throwable from the base call is passed to the default uncaught-exception
                    // handler together with the current thread, as if it had gone uncaught there.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
