/*
 * Subclass of SkyEventsActivity that sets its navigator, event type repository and date before the
 * base onCreate runs. It then shows the sky events layout, and once that layout is in place it
 * binds four views and calls setupViews. Binding goes through the view helper: the activity
 * registers itself as a listener while its own helper is current, and each setContentView overload
 * fires notifyViewChanged, which calls onViewChanged. showFragment and onFragmentCreated are
 * queued onto the main thread. createAndShowFragment and createEventFragment are handed to
 * TaskScheduler, with failures sent to the default uncaught-exception handler.
 */
package com.ixrovel.dev.android.moon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.events.CalendarListFragment;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.quasania.TaskScheduler;

import java.util.Calendar;

public final class SkyEventsActivity_ extends SkyEventsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registration in initServices lands on viewHelper only because it is the
        // current notifier at that moment; restoring the previous notifier afterwards keeps
        // registrations separate between activities.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // This call fires onViewChanged through the overridden setContentView, so the view fields
        // are bound after the base onCreate has returned.
        setContentView(R.layout.activity_sky_events);
    }

    private void initServices(Bundle savedInstanceState) {
        // Registers this activity to be notified once views are available; onViewChanged() below then binds
        // the fields.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        navigator = AppIntentFactory.create(this);
        eventTypeRepository = AppEventTypeRepository.getInstance(this);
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup runs against the layout just set, and each cast must match the view type
        // declared there.
        contentLayout = (FrameLayout) hasViews.findViewById(R.id.fragment_calendar_content);
        statusText = (TextView) hasViews.findViewById(R.id.calendar_date_label);
        appBarLayout = (AppBarLayout) hasViews.findViewById(R.id.appbar);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.work_progress);
        setupViews();
    }

    private void loadDateParameter() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("EXTRA_DATE_PARAMETER")) {
            // With no extras, or no such key, date keeps its current value.
            date = (Calendar)extras.getSerializable("EXTRA_DATE_PARAMETER");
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
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SkyEventsActivity_.super.showFragment(result_);
            }

        }
        , 0L);
    }

    @Override
    protected void onFragmentCreated(CalendarListFragment calendarFragment) {
        final CalendarListFragment calendarFragment_ = calendarFragment;
        // Queued on the main thread like showFragment, so the fragment callback can touch views
        // whichever thread created the fragment.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SkyEventsActivity_.super.onFragmentCreated(calendarFragment_);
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
                    SkyEventsActivity_.super.createAndShowFragment(result_);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    protected void createEventFragment(Calendar data) {
        final Calendar data_ = data;
        // Handed to TaskScheduler; a Throwable from the base call goes to the default
        // uncaught-exception handler instead of leaving execute.
        TaskScheduler.enqueue(new TaskScheduler.ScheduledTask("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SkyEventsActivity_.super.createEventFragment(data_);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
