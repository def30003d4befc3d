/*
 * Subclass of MoonActivity that sets its navigator and the date to show before the base onCreate
 * runs, then shows the main layout. The date is the Calendar stored under EXTRA_DATE_PARAMETER in
 * the intent extras. It is read again each time setIntent replaces the intent, so today follows
 * the newest intent. showFragment is queued onto the main thread, and createAndShowFragment is
 * handed to TaskScheduler with failures passed to the default uncaught-exception handler.
 */
package com.ixrovel.dev.android.moon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.quasania.TaskScheduler;

import java.util.Calendar;

public final class MainActivity_ extends MoonActivity
    implements HasViews
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewHelper the current notifier while services and the base onCreate run; the
        // previous notifier is restored right after.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        setContentView(R.layout.activity_main);
    }

    private void initServices(Bundle savedInstanceState) {
        navigator = AppIntentFactory.create(this);
        // Reads the date from the launching intent at this point, so today is already set when
        // super.onCreate runs.
        loadDateParameter();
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

    private void loadDateParameter() {
        Bundle extras = getIntent().getExtras();
        // With no extras, or no such key, today keeps whatever value it already had.
        if (extras != null && extras.containsKey("EXTRA_DATE_PARAMETER")) {
            today = (Calendar)extras.getSerializable("EXTRA_DATE_PARAMETER");
        }
    }

    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        // The date is re-read only after the new intent is stored, because loadDateParameter reads
        // it back through getIntent().
        loadDateParameter();
    }

    @Override
    protected void showFragment(Object result) {
        final Object result_ = result;
        // Queued on the main thread with zero delay, so fragment work from a background result
        // runs where views may be changed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.showFragment(result_);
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
                    MainActivity_.super.createAndShowFragment(result_);
                } catch (Throwable e) {
                    // A failure inside the scheduled task goes to the default uncaught-exception
                    // handler with the current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
