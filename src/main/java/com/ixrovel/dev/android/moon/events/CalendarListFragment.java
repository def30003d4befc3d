package com.ixrovel.dev.android.moon.events;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.LinearLayout;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.ixrovel.dev.android.moon.calendar.items.AbstractCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.CalendarItemComparator;
import com.ixrovel.dev.android.moon.calendar.items.EventCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.GeneralCalendarItem;
import com.ixrovel.dev.android.moon.calendar.tasks.CalendarItemsTask;
import com.ixrovel.dev.android.moon.calendar.tasks.CalendarTaskExecutor;
import com.ixrovel.dev.android.moon.model.TimedCoordinate;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.EclipseCalculator;
import com.ixrovel.dev.android.moon.service.EventFilterSettings;
import com.ixrovel.dev.android.moon.service.EventTypeRepository;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.service.ads.AdsDisplay;
import com.ixrovel.dev.android.moon.service.ads.DefaultAdsManager;
import com.ixrovel.dev.android.moon.service.ads.ProviderAdsDisplay;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.ads.AnalyticsAdsListener;
import com.ixrovel.dev.android.moon.util.DateUtils;
import com.ixrovel.dev.android.moon.util.ErrorReporter;
import com.ixrovel.dev.android.moon.util.GestureHandler;
import com.ixrovel.dev.android.moon.util.LogUtils;
import com.ixrovel.dev.android.moon.view.SnappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Event calendar list fragment that renders moon phases and sky events.
 */
public class CalendarListFragment extends BaseFragment implements GestureHandler.OnSwipeListener {

    private static final String LOG_TAG = LogUtils.tagFor(CalendarListFragment.class);

    /**
     * Guards access to the adapter and the item list from background tasks
     */
    private static final Object LOCK = new Object();


    // ui fields
    protected RecyclerView recyclerView;
    protected LinearLayout adContainer;
    private SnappingLinearLayoutManager layoutManager;

    // this is the main date for which list is showed
    protected Calendar date;

    // main calendar
    protected FastItemAdapter<AbstractCalendarItem> adapter;

    protected boolean pendingRefresh; // when true the items for field date have to be generated
    protected ArrayList<AbstractCalendarItem> items;
    private AdsDisplay adManager;
    private final CalendarItemComparator itemComparator = new CalendarItemComparator();

    // service interface variables
    protected LunarCalculator astroProvider;
    protected LocalizedText localizedText;
    protected Formatter dateFormatter;
    protected AppSettings settings;
    protected EclipseCalculator eclipseCalculator;

    // REST API
    protected EventRepository eventRepository;

    // filter dialog provider
    protected EventTypeRepository eventTypeRepository;
    protected EventFilterSettings dialogHelper;

    protected String viewFilter = "";

    // background task executor
    private CalendarTaskExecutor executor = CalendarTaskExecutor.getInstance();

    /* ------------------------------------------------------------------------------------ */
    /* ----------------------------------------  OPTIONS ---------------------------------- */
    /* ------------------------------------------------------------------------------------ */

    public void showEventFilterDialog() {
        dialogHelper.showEventFilterDialog(
                getContext(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button regenerates; any other button leaves the
                        // current list untouched.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            requestEventGeneration(true);
                        }
                    }
                });
    }

    /**
     * Method responsible to build up the data set for the search suggestions cursor
     * <p/>
     * Suggestions list is generated from content showed into the Event calendar list
     *
     * @param queryText string used for searching into the query
     * @return cursor with the matching item descriptions
     */
    public MatrixCursor buildSuggestionCursor(String queryText) {
        // A null query throws here; the lowercase copy is compared against lowercased
        // descriptions, so matching ignores case.
        queryText = queryText.toLowerCase();

        MatrixCursor cursor = new MatrixCursor(
                new String[]{
                        BaseColumns._ID,
                        SearchManager.SUGGEST_COLUMN_TEXT_1}
        );
        // Remembers descriptions already added so each text appears in the suggestions only once,
        // even when several days share it.
        HashSet<String> addedDescriptions = new HashSet<String>();


        // iterate over all items
        final int size = adapter.getAdapterItemCount();
        // Walks from the last adapter item back to the first, so when a description repeats, the
        // row kept is the one with the highest position.
        int i = size - 1;
        while (i >= 0) {
            AbstractCalendarItem item = adapter.getAdapterItem(i);
            String description = item.getDescription();

            if (description != null && !addedDescriptions.contains(description) && description.toLowerCase().contains(queryText)) {
                // The _ID column holds the adapter position of the item, not an item identifier.
                cursor.addRow(new Object[]{i, description});
                addedDescriptions.add(description);
            }
            i--;
        }
        return cursor;
    }

    /**
     * When user swipe month the list lays on start of month instead on showed month
     * <p/>
     * This method try to find the list item of the current date and scroll the list to it
     *
     * @param smoothScroll selects which of the two scroll calls of the list is used
     */
    public void scrollToCurrentDate(boolean smoothScroll) {
        LogUtils.debug(LOG_TAG, ":scrollToCurrentDate()");
        if (adapter == null) {
            return;
        }

        // adapter can return null - skip
        List<AbstractCalendarItem> adapterItems = adapter.getAdapterItems();
        if (adapterItems == null || adapterItems.size() == 0) {
            return; // we have no items to scroll to
        }

        // iterate over list to find the perfect match
        int position = adapterItems.size() - 1;
        while (position >= 0) {
            AbstractCalendarItem item = adapterItems.get(position);
            if (item instanceof GeneralCalendarItem && DateUtils.isSameDay(item.getCalendar(), date)) {
                break;
            } else {
                position--;
            }
        }

        // When no day matches, the loop ends with position at -1 and that value is still passed on
        // to the list.
        LogUtils.debug(LOG_TAG, ":scrollToCurrentDate(`%s`)", position);

        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(position);
        } else {
            // the day goes to the top, where the smooth scroll snaps it too; a plain
            // scrollToPosition leaves an already visible day where rows inserted above pushed it
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /* ------------------------------------------------------------------------------------ */
    /* --------------------------------- HANDLE VIEW FILTER ------------------------------- */
    /* ------------------------------------------------------------------------------------ */

    public String getViewFilter() {
        return viewFilter;
    }

    /**
     * Method triggered to filter current items into list by string parameter viewFilter.
     *
     * @param viewFilter initially provided by user.
     */
    public void changeViewFilter(String viewFilter) {
        LogUtils.debug(LOG_TAG, ":changeViewFilter(`%s`)", viewFilter);
        // Skips the rebuild only when the filter was empty and stays empty; any other call
        // rebuilds the adapter even if the text is unchanged.
        if ("".equals(this.viewFilter) && "".equals(viewFilter)) {
            return;
        }

        // The filter is stored as typed and lowercased only for comparison, so it is saved and
        // restored in its original case.
        this.viewFilter = viewFilter;
        viewFilter = viewFilter.toLowerCase();
        List<AbstractCalendarItem> filteredItems = new ArrayList<>();

        // test all items
        for (AbstractCalendarItem item : items) {
            // will keep non event items always
            if (!(item instanceof EventCalendarItem) || item.getDescription().toLowerCase().contains(viewFilter)) {
                filteredItems.add(item);
            }
        }

        // update items list
        adapter.clear();
        adapter.add(filteredItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(LOG_TAG, ":onCreate(%s)", savedInstanceState);

        Context context = getContext();

        // initialize settings provider
        settings = PreferenceSettings.create(context);

        // ads display
        adManager = new ProviderAdsDisplay(context, settings);
        // Only this second assignment is used afterwards; the display built on the line above is
        // dropped.
        adManager = new DefaultAdsManager(context, settings);

        // initialize services
        astroProvider = new DefaultLunarCalculator(settings, eventRepository);
        localizedText = new ResourceLocalizedText(context, settings);
        dateFormatter = new DefaultFormatter(localizedText, settings);
        eclipseCalculator = new EclipseCalculator();
        dialogHelper = new EventFilterSettings(eventTypeRepository, settings);

        // An adapter that survives recreation keeps its rows and needs no refresh; a new one
        // starts empty, so generation is marked as pending.
        if (adapter == null) {
            LogUtils.debug(LOG_TAG, ":onCreate ~> adapter is null");
            adapter = new FastItemAdapter<>();
            pendingRefresh = true;
        } else {
            LogUtils.debug(LOG_TAG, ":onCreate ~> adapter is not null");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /* ------------------------------------------------------------------------------------ */
    /* ------------------------------------- MOON CALENDAR ---------------------------------- */
    /* -------------------------------------------------------------------------------------- */

    /**
     * Generates a moon item for each day of the month of the given date and
     * schedules background tasks which insert the events of each day after its moon item.
     */
    protected void generateEventsForMonth(
            Context context,
            Calendar forDate,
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
        TimeZone timeZone = settings.getTimeZone();
        // Day fields are fixed at 12:00:00.000 before moving to the first of the month, so
        // shifting to the settings time zone does not push a date into the neighbouring day.
        Calendar date = DateUtils.setTime(forDate, 12, 0, 0, 0);
        date.setTimeZone(timeZone);

        LogUtils.debug(LOG_TAG, ":generateEventsForMonth(%s)", date);
        date.set(Calendar.DAY_OF_MONTH, 1);

        // day walks from the 1st up to, but not including, the 1st of the next month, for
        // example 30 iterations for a 30 day month.
        final Calendar day = (Calendar) date.clone();
        final Calendar nextMonth = (Calendar) day.clone();
        nextMonth.add(Calendar.MONTH, 1);

        CalendarItemsTask task;

        final ArrayList<AbstractCalendarItem> items = new ArrayList<>();

        // collect required parameters
        float lat = settings.getLatitude();
        float lon = settings.getLongitude();

        // build ignored ids list
        List<EventType> includedTypes = null;
        // A failure while loading the filter settings is reported and leaves eventTypes null, which
        // yields an empty month instead of an exception.
        try {
            includedTypes = eventTypeRepository.findEventTypesExcludingIds(
                    Arrays.asList(dialogHelper.loadIgnoredIds()));
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        final List<EventType> eventTypes = includedTypes;

        // nothing is generated when no event types are left
        List<CalendarItemsTask> tasks = new ArrayList<>();
        // With no event types left, not even moon items are created and an empty list is shown.
        if (eventTypes != null && !eventTypes.isEmpty()) {

            // render all days into current month
            while (day.before(nextMonth)) {
                // The random tag is stored on the moon item and given to its task, so the task can
                // later find the row of its own day in the adapter.
                String tag = UUID.randomUUID().toString();

                TimedCoordinate moonInfo = astroProvider.getMoonInfo(day);

                // add moon item
                items.add(
                        new GeneralCalendarItem(
                                (Calendar) day.clone(),
                                dateFormatter.formatShortDate(day),
                                localizedText.getString(localizedText.getMoonPhaseResId(moonInfo.getType())),
                                eclipseCalculator.getEclipseSide(moonInfo.getAltitude()),
                                eclipseCalculator.getEclipsePercentage(moonInfo.getAzimuth()), tag
                        )
                );

                // need to query server dynamically and append result as its returned
                task = new CalendarItemsTask(
                        tag,
                        itemComparator,
                        DateUtils.midnight(day),
                        eventTypes,
                        timeZone,
                        lat,
                        lon,
                        eventRepository,
                        astroProvider,
                        localizedText,
                        dateFormatter
                ) {
                    @Override
                    public void deliver(List<AbstractCalendarItem> response) {
                        // Results arrive from background tasks in any order; the shared static
                        // lock keeps the index search and both inserts atomic with respect to
                        // populateListView.
                        synchronized (LOCK) {
                            if (adapter == null) {
                                return; // not attached
                            }

                            try {
                                int index = -1;
                                int size = adapter.getAdapterItemCount();

                                // find index of current item
                                for (int q = 0; q < size; q++) {
                                    if (adapter.getAdapterItem(q) instanceof GeneralCalendarItem && getName().equals(((GeneralCalendarItem) adapter.getAdapterItem(q)).getExtra())) {
                                        index = q;
                                        break;
                                    }
                                }

                                // The tag is missing when the list was regenerated for another
                                // month or the moon item is hidden; the response is then dropped
                                // and only the stack trace printed.
                                if (index <= -1) {
                                    throw new Exception("Cannot find item with tag" + getName());
                                }

                                // Events go right after their moon item in items; with a view
                                // filter active the adapter shows them through the filter.
                                ArrayList<AbstractCalendarItem> all = CalendarListFragment.this.items;
                                all.addAll(all.indexOf(adapter.getAdapterItem(index)) + 1, response);
                                if ("".equals(viewFilter)) {
                                    adapter.add(index + 1, response);
                                } else {
                                    changeViewFilter(viewFilter);
                                }
                                // Rows inserted above the shown day move it down, so the scroll
                                // made when the moon items were shown is made again.
                                if (!adapter.getAdapterItem(index).getCalendar().after(CalendarListFragment.this.date)) {
                                    scrollToCurrentDate(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                tasks.add(task);

                // move to next day
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // populate collected items into the view
        populateListView(items, true);

        // continue by executing server requests
        for (CalendarItemsTask _task : tasks) {
            executor.execute(_task);
        }
    }

    /**
     * Populate current list view by items
     */
    protected void populateListView(ArrayList<AbstractCalendarItem> items, boolean scrollToCurrentDateItem) {
        LogUtils.debug(LOG_TAG, ":populateListView(scrollToCurrentDateItem = %s)", scrollToCurrentDateItem);

        synchronized (LOCK) {
            // items becomes the unfiltered source for later filtering and is the list that the
            // deliveries extend.
            this.items = items;
            pendingRefresh = false;

            // With a filter, changeViewFilter clears the adapter itself; without one the items are
            // appended, so callers that regenerate clear the adapter first.
            if (!"".equals(viewFilter)) {
                changeViewFilter(viewFilter);
            } else {
                adapter.add(items);
                if (scrollToCurrentDateItem) {
                    scrollToCurrentDate(false);
                }
            }
        }
    }

    /* ------------------------------------------------------------------------------------ */
    /* ----------------------------------------  UI MANAGE --------------------------------- */
    /* ------------------------------------------------------------------------------------ */


    protected void setupViews() {
        LogUtils.debug(LOG_TAG, ":afterViews()");

        // initialize layout manager
        layoutManager = new SnappingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // setup adapter
        recyclerView.setAdapter(adapter);

        // item animations use the short animation time
        recyclerView.getItemAnimator().setAddDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));

        // now lets add a touch helper to manage user swipe the list
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView _recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                CalendarListFragment.this.onSwipe(direction);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // disables default ui handling
                super.onChildDraw(c, recyclerView, viewHolder, 0f, 0f, actionState, false);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // After recreation the restored items are shown again without regeneration and without
        // scrolling, in place of the rows the adapter still holds.
        if (items != null && items.size() > 0) {
            adapter.clear();
            populateListView(items, false);
            updateTitle();
        }

        // displays the ads
        if (adContainer != null) {
            adManager.show(adContainer);

            // track ad events with analytics
            adManager.setListener(
                    new AnalyticsAdsListener(
                            AnalyticsTracker.getInstance(getContext()).getTracker()
                    )
            );
        }
    }

    /**
     * Utility method to return current date.
     *
     * @return the date the list is showing
     */
    public Calendar getDate() {
        return date;
    }

    /**
     * Lets manage current date
     * <p/>
     * Use the following parts to explain the operation:
     * p.1 - if a refresh is pending or no date is set yet just assign date value to date field
     * p.2 - if current date and provided date values are located into same month just scroll to the item
     * p.3 - if none of above was true lets mark pendingRefresh to true, assign provided value and request generate process
     *
     * @param date
     */
    public void setDate(Calendar date) {
        LogUtils.debug(LOG_TAG, ":setDate(%s)", date);

        // While no list is built yet, the date is only stored and generation happens later, for
        // example at onEnterAnimationEnd.
        if (pendingRefresh || this.date == null) { // case 1
            LogUtils.debug(LOG_TAG, ":setDate > case 1");
            pendingRefresh = true;
            this.date = (Calendar) date.clone();
        } else if (DateUtils.isSameMonth(date, this.date)) {
            LogUtils.debug(LOG_TAG, ":setDate > case 2");
            this.date = (Calendar) date.clone();
            scrollToCurrentDate(true);
        } else {
            LogUtils.debug(LOG_TAG, ":setDate > case 3");
            pendingRefresh = true;
            this.date = (Calendar) date.clone();
            requestEventGeneration(true);
        }
    }


    @Override
    protected boolean usesCustomAnimation() {
        return true;
    }

    /**
     * All places where title should be updated are handled here
     */
    private void updateTitle() {
        getMoonService().setTitle(dateFormatter.formatCalendar(date, "MMMM, yyyy"));
    }

    @Override
    protected void onEnterAnimationStart() {
        super.onEnterAnimationStart();
        updateTitle();
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        LogUtils.debug(LOG_TAG, ":onEnterAnimationEnd(%s)", pendingRefresh);

        // lets calculate for first time the days and moon items
        if (pendingRefresh) {
            requestEventGeneration(true);
        }
    }

    /**
     * Scheduler to call list event generation
     * <p/>
     * Current implementation will update page title and trigger generateEventsForMonth
     *
     * @param clearData true to clear the current items first
     */
    private void requestEventGeneration(boolean clearData) {
        LogUtils.debug(LOG_TAG, ":requestEventGeneration(%s)", date);
        updateTitle();
        if (clearData) {
            if (items != null) {
                items.clear();
            }
            adapter.clear();
        }

        generateEventsForMonth(
                getContext(),
                date,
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
    }

    @Override
    public void onSwipe(int direction) {
        LogUtils.debug(LOG_TAG, ":onSwiped(%s)", direction);

        // A left swipe moves to the next month, any other direction to the previous one; Calendar
        // rolls the year over, December plus one giving January.
        date.add(Calendar.MONTH, (direction == ItemTouchHelper.LEFT) ? 1 : -1);
        pendingRefresh = true;

        updateTitle();
        requestEventGeneration(true);
    }

    @Override
    public void onTimeZoneChanged() {
        LogUtils.debug(LOG_TAG, ":onConfigurationChange()");

        // Only the zone of the shown date changes; the list is regenerated because day boundaries
        // move with the zone.
        date.setTimeZone(settings.getTimeZone());
        updateTitle();
        requestEventGeneration(true);
    }
}
