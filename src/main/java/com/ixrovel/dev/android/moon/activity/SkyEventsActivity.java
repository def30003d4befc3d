/*
 * Shows a calendar list of sky events inside a fragment and, while no event types are stored yet,
 * shows synchronization progress in a status text. onCreate picks the starting date and recovers a
 * fragment the fragment manager kept across recreation. setupViews then shows that fragment or
 * builds a new one, and routes swipes and status-text taps to it. The action bar search view feeds
 * the fragment's view filter and suggestion cursor. Between onResume and onPause, a broadcast
 * receiver turns sync steps into status text and refreshes the fragment when a sync completes or
 * fails.
 */
package com.ixrovel.dev.android.moon.activity;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.events.BaseFragment;
import com.ixrovel.dev.android.moon.events.CalendarListFragment;
import com.ixrovel.dev.android.moon.events.SkyEventsCalendarFragment;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.EventTypeRepository;
import com.ixrovel.dev.android.moon.service.MessageListener;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.sync.SyncStep;
import com.ixrovel.dev.android.moon.util.GestureHandler;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.Calendar;

public class SkyEventsActivity extends BaseDrawerActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener,
        View.OnClickListener, BaseFragment.MoonServiceHost, MessageListener {

    private static final String logTag = LogUtils.tagFor(SkyEventsActivity.class);

    protected TextView statusText;
    protected FrameLayout contentLayout;
    protected AppBarLayout appBarLayout;
    protected ProgressBar progressBar;

    /**
     * Day the fragment is created for. It comes from the intent extras or defaults to now, and its
     * time zone is reset to the configured one in loadParameters and refreshFragment.
     */
    protected Calendar date;
    protected SearchView searchView;
    protected GestureHandler swipeHandler;
    protected AppSettings settings;
    protected EventTypeRepository eventTypeRepository;
    protected CalendarListFragment eventFragment;

    /**
     * Lets onPause unregister syncReceiver only after onResume registered it, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    /**
     * While false, onMessage leaves statusText alone so sync progress stays visible. It is false
     * from a sync starting in onResume until the COMPLETED or ERROR step arrives.
     */
    private boolean statusEnabled = true;

    /**
     * Registered only while a sync is being shown. It receives the sync broadcast and passes on
     * the SyncStep carried in the progress extra.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            LogUtils.debug(logTag, "> onReceive(?)");
            Bundle bundle = intent.getExtras();
            // instanceof is false for a missing extra, so broadcasts without a SyncStep are
            // ignored before the cast.
            if (bundle != null && bundle.getSerializable("com.ixrovel.dev.android.moon.synchronization-progress") instanceof SyncStep) {
                SyncStep status = (SyncStep) bundle.getSerializable("com.ixrovel.dev.android.moon.synchronization-progress");
                updateSyncStatus(status);
            }
        }
    };

    /**
     * Maps a sync step to the string resource shown in statusText; a step not listed here yields
     * 0.
     */
    private int statusStringId(SyncStep status) {
        int statusStrId = 0;
        switch(status) {
            case PREPARING: statusStrId = R.string.waiting_for_internet_connection; break;
            case OP_REMOTE_EVENT_SYNC: statusStrId = R.string.synchronizing_events; break;
            case OP_REMOTE_EVENT_TYPE_SYNC: statusStrId = R.string.synchronizing_event_types; break;
            case OP_REMOTE_CONFIGURATION_SYNC: statusStrId = R.string.fetching_meta_data; break;
            case COMPLETED: statusStrId = R.string.completed; break;
            case ERROR: statusStrId = R.string.error; break;
        }
        return statusStrId;
    }

    private void updateSyncStatus(SyncStep status) {
        LogUtils.debug(logTag, "> onSynchronizationStatusChange(%s)", status);
        statusText.setText(statusStringId(status));
        // Only the two terminal steps end the sync UI: the status becomes tappable again, fragment
        // messages are shown again, the spinner hides and the fragment is refreshed.
        if (SyncStep.COMPLETED.equals(status) || SyncStep.ERROR.equals(status)) {
            statusText.setClickable(true);
            statusEnabled = true;
            progressBar.setVisibility(View.INVISIBLE);
            SkyEventsActivity.this.refreshFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.debug(logTag, ":onCreate(%s)", savedInstanceState);
        settings = PreferenceSettings.create(this);

        Bundle params = getIntent().getExtras();
        if (params != null) {
            loadParameters(params);
        }
        // Without extras the date is still null here, so it defaults to the current time in the
        // configured time zone.
        if (date == null) {
            date = Calendar.getInstance(settings.getTimeZone());
        }
        // After recreation, the fragment manager has already restored the fragment under the tag
        // used in showFragments, so it is reused rather than adding a second one.
        if (savedInstanceState != null) {
            LogUtils.debug(logTag, "getting fragment from support manager");
            eventFragment = (CalendarListFragment)getSupportFragmentManager().findFragmentByTag
                    ("calendar_event_fragment");
        }
    }

    /**
     * Called from onCreate and setIntent; settings must already be set because the date's time
     * zone is replaced with the configured one.
     */
    protected void loadParameters(final Bundle extras) {
        LogUtils.debug(logTag, ":loadInstanceParameters(%s)", extras);
        if (extras != null) {
            LogUtils.logBundle(logTag, extras);
            long eventId = extras.getLong("EXTRA_EVENT_ID_PARAMETER");
            date = (Calendar) extras.getSerializable("EXTRA_DATE_PARAMETER");
            date.setTimeZone(settings.getTimeZone());
            LogUtils.debug(logTag, "EXTRA_EVENT_ID_PARAMETER > %s", eventId);
            LogUtils.debug(logTag, "EXTRA_DATE_PARAMETER > %s", date);
        }
    }

    /**
     * Hides the home and up affordances each time a layout is set; the support action bar must
     * exist by then.
     */
    @Override public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(logTag, "> onNewIntent(%s)", intent);
        // setIntent makes getIntent() return the new intent and loads its extras.
        setIntent(intent);
    }

    /**
     * Only the date field follows the new intent; a fragment that already exists keeps its own
     * date. With no extras, loadParameters does nothing and the old date stays.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        LogUtils.debug(logTag, "> setIntent(%s)", intent);
        loadParameters(intent.getExtras());
    }

    /**
     * Opens the picker at the fragment's current date. Calendar and DatePicker both count months
     * from 0, so MONTH is passed as is.
     */
    protected void showDatePicker() {
        final Calendar current = eventFragment.getDate();
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                    int dayOfMonth) {
                        // Cloning keeps the time of day and time zone of the current date, and
                        // only year, month and day change.
                        Calendar calendar = (Calendar)current.clone();
                        calendar.set(year, monthOfYear, dayOfMonth);
                        eventFragment.setDate(calendar);
                    }
                },
                current.get(Calendar.YEAR),
                current.get(Calendar.MONTH),
                current.get(Calendar.DAY_OF_MONTH)
        );
        // The back key and outside touches do not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Needs statusText to be set. It shows the recovered fragment, or creates one for the current
     * date when none was recovered.
     */
    protected void setupViews() {
        LogUtils.debug(logTag, ":afterViews");
        if (eventFragment != null) {
            showFragments();
        }
        else {
            createEventFragment(date);
        }
        swipeHandler = new GestureHandler(this,
                new GestureHandler.OnSwipeListener() {
                    @Override public void onSwipe(int direction) {
                        // eventFragment is read at swipe time, so the handler follows the fragment
                        // that is current then.
                        eventFragment.onSwipe(direction);
                    }
                } );
        // Tapping the status opens the date picker. onResume disables clicks while a sync is in
        // progress.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDatePicker();
            }
        });
    }

    protected void createEventFragment(Calendar date) {
        LogUtils.debug(logTag, ":createFragmentInBackground0");
        CalendarListFragment fragment = new SkyEventsCalendarFragment();
        fragment.setDate(date);
        onFragmentCreated(fragment);
    }

    /**
     * Stores the new fragment so the swipe, search and menu handlers reach it, then shows it.
     */
    protected void onFragmentCreated(CalendarListFragment fragment) {
        LogUtils.debug(logTag, ":onFragmentCreated");
        eventFragment = fragment;
        showFragments();
    }

    protected void showFragments() {
        LogUtils.debug(logTag, ":showFragments");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four fade animations cover enter, exit, pop enter and pop exit.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // The tag must match the one onCreate looks up after recreation. replace removes any
        // fragment already in the container.
        transaction.replace(R.id.fragment_calendar_content, eventFragment,
                "calendar_event_fragment");
        transaction.commit();
    }

    /**
     * Fragments reach onMessage through this host, so their status messages appear in statusText.
     */
    @Override public MessageListener getMoonService() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        LogUtils.debug(logTag, ":onCreateOptionsMenu(%s)", menu);

        getMenuInflater().inflate(R.menu.activity_sky_events, menu);

        /* configure search action */
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // Lets the expanded search view use the whole action bar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        String[] from = { SearchManager.SUGGEST_COLUMN_TEXT_1 };
        int[] to = { android.R.id.text1 };
        // The adapter starts with no cursor. onQueryTextChange swaps in suggestion cursors as the
        // user types.
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, from, to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER));

        /* set view filter if not empty */
        if (eventFragment != null) {
            String filter = eventFragment.getViewFilter();
            LogUtils.debug(logTag, ":filter(`%s`)", filter);
            // Restores a filter the fragment already has after the menu is rebuilt. submit is
            // false so the filter is not applied again, and clearFocus keeps the keyboard closed.
            if (!TextUtils.isEmpty(filter) && searchView != null) {
                LogUtils.debug(logTag, ":setting search view query string to `%s`", filter);
                MenuItemCompat.expandActionView(item);
                searchView.setQuery(filter, false);
                searchView.clearFocus();
            }
        }
        // Listeners are attached after the query is restored, so the setQuery above does not reach
        // onQueryTextChange.
        searchView.setOnSuggestionListener(this);
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_filter:
                eventFragment.showEventFilterDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override public void onMessage(String message) {
        if (statusEnabled) {
            statusText.setText(message);
        }
    }

    @Override public void onClick(View v) {
    }

    /**
     * Handles both selection and click of a suggestion. Its text is submitted as the query, which
     * calls onQueryTextSubmit(String) and applies the filter. The cursor is the adapter's and stays open.
     */
    @Override public boolean onSuggestionSelect(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it.
        Cursor cursor = (Cursor)searchView.getSuggestionsAdapter().getItem(position);
        String term = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        searchView.setQuery(term, true);
        return true;
    }

    @Override public boolean onSuggestionClick(int position) { return onSuggestionSelect(position); }

    /**
     * Applies the submitted text as the fragment's filter. Returning true marks it handled, so the
     * SearchView does not launch a search intent.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        eventFragment.changeViewFilter(query);
        searchView.clearFocus();
        return true;
    }

    @Override public boolean onQueryTextChange(String newText) {
        // Clearing the field removes the filter at once without a submit. Non-empty text is only
        // filtered on submit.
        if ("".equals(newText)) {
            eventFragment.changeViewFilter(newText);
        }
        if (newText.length() >= 1) {
            // Typing "m" sets a cursor of suggestions built for "m". changeCursor closes the
            // previous cursor, so only the current one stays open.
            searchView.getSuggestionsAdapter().changeCursor(eventFragment.buildSuggestionCursor(newText));
        } else {
            searchView.getSuggestionsAdapter().changeCursor((Cursor)null);
        }
        return true;
    }

    /**
     * Runs after a sync ends and applies the configured time zone to the stored date and to the
     * fragment.
     */
    @Override protected void refreshFragment() {
        date.setTimeZone(settings.getTimeZone());
        eventFragment.onTimeZoneChanged();
    }

    @Override protected int getNavItemId() {
        return R.id.nav_phase_calendar;
    }

    @Override protected int getTitleResId() {
        return R.string.title_activity_sky_events;
    }

    @Override String getFragmentTag() {
        return CalendarListFragment.class.getSimpleName();
    }

    /**
     * Unregisters the sync receiver so it gets no broadcasts while paused. The next onResume
     * registers it again if sync is still needed.
     */
    @Override protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(syncReceiver);
            receiverRegistered = false;
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // The sync UI starts only while no event types are stored. Status clicks and fragment
        // messages are blocked, PREPARING is shown with a spinner, and the receiver listens for
        // progress.
        if (eventTypeRepository.isEmpty()) {
            statusText.setClickable(false);
            updateSyncStatus(SyncStep.PREPARING);
            registerReceiver(syncReceiver, new IntentFilter("com.ixrovel.dev.android.moon.synchronization"));
            receiverRegistered = true;
            statusEnabled = false;
            progressBar.setVisibility(View.VISIBLE);
        }

        // Reports a screen view to analytics on every resume.
        Tracker tracker = AnalyticsTracker.getInstance(this).getTracker();
        tracker.setScreenName("Activity: " + "Sky Events");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
