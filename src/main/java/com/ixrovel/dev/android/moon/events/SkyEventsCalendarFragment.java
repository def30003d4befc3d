/*
 * Binds the calendar list fragment to its layout and moves its work between threads. onCreate
 * installs its own view-change notifier, registers itself with it, looks up the two repositories
 * and restores the date, items and filter from the saved bundle before the parent builds its
 * services. After onViewCreated, the notifier calls onViewChanged, which looks up the list and the
 * ad container and then runs setupViews. Month generation is handed to TaskScheduler, while list
 * population is handed back to the UI thread, so the parent's adapter changes happen there.
 */
package com.ixrovel.dev.android.moon.events;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.calendar.items.AbstractCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.CalendarItemComparator;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.EclipseCalculator;
import com.ixrovel.dev.android.moon.service.EventFilterSettings;
import com.ixrovel.dev.android.moon.service.EventTypeRepository;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.quasania.TaskScheduler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * View binding subclass of CalendarListFragment: injects the views, saves and restores state,
 * populates the list on the UI thread and generates the events in background.
 */
public final class SkyEventsCalendarFragment extends CalendarListFragment implements HasViews, OnViewChangedListener {
    // view injection helper
    private final OnViewChangedNotifier viewFinder = new OnViewChangedNotifier();

    // parent
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewFinder);
        // Runs before super.onCreate because that builds the calculator and the filter settings
        // from eventRepository and eventTypeRepository and checks the restored state.
        initDependencies(savedInstanceState);

        super.onCreate(savedInstanceState);

        // Puts back the notifier that was current before this onCreate, so only the registrations
        // made during initDependencies land in viewFinder.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup yields
        // null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get parent view
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // if no parent resolve view
        if (rootView == null) {
            // Inflates the layout only when the parent's onCreateView produced no view.
            rootView = inflater.inflate(R.layout.fragment_sky_events_calendar, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These fields are cleared after the parent has torn down the view; onViewChanged assigns
        // the list and the ad container again when a new view is created.
        this.rootView = null;
        this.recyclerView = null;
        this.adContainer = null;
    }

    private void initDependencies(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate has just installed, so
        // viewFinder.notifyViewChanged later calls onViewChanged on this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        // initialize REST API
        eventRepository = EventRepositoryProvider.getInstance(getActivity());
        // Both repositories come from the activity, so getActivity must already return it when
        // onCreate runs.
        eventTypeRepository = AppEventTypeRepository.getInstance(getActivity());

        // restore state
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inject view
        viewFinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.recyclerView = (RecyclerView) finder.findViewById(R.id.rvMoonCalendarView);
        this.adContainer = (LinearLayout) finder.findViewById(R.id.ad_container);
        // setupViews uses recyclerView right away, so it must run only after both lookups have
        // assigned the fields.
        setupViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreState; with any other key, that field
        // comes back null after recreation.
        outState.putSerializable("mDate", date);
        outState.putParcelableArrayList("mAdapterItems", items);
        outState.putString("mEventsViewFilter", viewFilter);
    }

    private void restoreState(final Bundle savedState) {
        if (savedState != null) {
            date = (Calendar) savedState.getSerializable("mDate");
            // When restored items are not empty, setupViews shows them again without regenerating
            // the month. With no saved bundle, all three fields keep their current values.
            items = savedState.getParcelableArrayList("mAdapterItems");
            viewFilter = savedState.getString("mEventsViewFilter");
        }
    }

    @Override
    protected void populateListView(final ArrayList<AbstractCalendarItem> newItems, final boolean scrollToCurrentDateItem) {
        // generateEventsForMonth calls this from its scheduled task, so the parent's population,
        // including the adapter changes and the scroll, is handed to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SkyEventsCalendarFragment.super.populateListView(newItems, scrollToCurrentDateItem);
            }
        }, 0L);
    }

    @Override
    protected void generateEventsForMonth(
            final Context context,
            final Calendar forDate,
            final LunarCalculator astroProvider,
            final EventRepository eventRepository,
            final EventTypeRepository eventTypeRepository,
            final LocalizedText localizedText,
            final Formatter dateFormatter,
            final AppSettings settings,
            final EclipseCalculator eclipseCalculator,
            final EventFilterSettings dialogHelper,
            final CalendarItemComparator itemComparator
    ) {
        // The parent's month build runs as a TaskScheduler task rather than in this call. That
        // build covers the moon calculation for each day and the loading of the filter settings,
        // and it reaches the adapter only through populateListView above.
        TaskScheduler.enqueue(new TaskScheduler.ScheduledTask("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SkyEventsCalendarFragment.super.generateEventsForMonth(
                            context,
                            forDate,
                            astroProvider,
                            eventRepository,
                            eventTypeRepository,
                            localizedText,
                            dateFormatter,
                            settings,
                            eclipseCalculator,
                            dialogHelper,
                            itemComparator
                    );
                } catch (Throwable e) {
                    // Any failure, including an Error, goes to the default uncaught exception
                    // handler with the current thread, as it would if the exception had escaped on
                    // that thread.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
