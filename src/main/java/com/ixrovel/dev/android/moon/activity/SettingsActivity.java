/*
 * Settings screen that hosts one preference fragment. The fragment is filled either from an XML
 * resource named in the launching intent or, when that name resolves to nothing, from event
 * preferences built at run time. The intent also sets the title and says whether finishing
 * refreshes widgets. The run-time mode sets notifyOnFinish, which adds a search box that suggests
 * and filters entries by walking the fragment's preference tree, and which reschedules
 * notification events when the screen closes. On Android M and later the activity requests
 * location and storage permissions with request code 124 and reports the outcome in toasts.
 */
package com.ixrovel.dev.android.moon.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.preference.SynchronizationPreference;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.SingletonEventPreferenceBuilder;
import com.ixrovel.dev.android.moon.service.notification.NotificationTypePreferences;
import com.ixrovel.dev.android.moon.widget.WidgetUpdateService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.ixrovel.dev.android.moon.util.LogUtils.debug;
import static com.ixrovel.dev.android.moon.util.LogUtils.tagFor;

/**
 * A {@link AppCompatActivity} that allows the user to modify their preference settings for this app.
 */
public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = tagFor(SettingsActivity.class);

    /**
     * Intent extra holding the action bar title; it is read only on first creation, when
     * savedInstanceState is null.
     */
    public static final String EXTRA_TITLE = SettingsActivity.class.getName() + ".EXTRA_TITLE";

    /**
     * Intent extra naming an XML preference resource by its name, such as "preference_time"; an
     * empty or unknown name selects the run-time event preferences.
     */
    public static final String EXTRA_PREFERENCES = SettingsActivity.class.getName() + ".EXTRA_PREFERENCES";

    /**
     * Boolean intent extra; when true, finish() refreshes all widgets.
     */
    public static final String TRIGGER_WIDGET_UPDATE = SettingsActivity.class.getName()
            + ".TRIGGER_WIDGET_UPDATE";

    public static final int[] PREFERENCE_XML_RESOURCES = new int[]{R.xml.preference_settings,
            R.xml.preference_time, R.xml.preference_location, R.xml.preference_synchronization};

    protected SearchView searchView;

    protected SettingsFragment settingsFragment;

    /**
     * Resource id the fragment inflates, or 0 for the run-time event preferences; it is also part
     * of the analytics screen name.
     */
    protected int preferenceXml;

    /**
     * True exactly when preferenceXml is 0; it turns on the search menu and rescheduling of
     * notification events on finish.
     */
    protected boolean notifyOnFinish = false;
    private boolean triggerWidgetUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug(TAG, "> onCreate");

        setContentView(R.layout.activity_settings);

        // NOTE: Request custom permissions for osmdroid
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow closes the screen through finish(), so the widget refresh and event
        // rescheduling there still run.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);

        // The flags come from the intent, which a recreated activity gets again.
        triggerWidgetUpdate = getIntent().getBooleanExtra(TRIGGER_WIDGET_UPDATE, false);

        // Trace: with no EXTRA_PREFERENCES extra this gives R.xml.preference_settings; the extra
        // "preference_time" gives R.xml.preference_time; an empty or unknown name gives 0.
        preferenceXml = buildArguments().getInt(EXTRA_PREFERENCES);
        notifyOnFinish = preferenceXml == 0;
        // On first creation a new fragment is added; after recreation the fragment manager has
        // already restored the one tagged "settings", so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.hasExtra(EXTRA_TITLE)) {
                getSupportActionBar().setTitle(intent.getStringExtra(EXTRA_TITLE));
            }
            settingsFragment = SettingsFragment.newInstance(null, preferenceXml);
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, settingsFragment, "settings")
                    .commit();
        } else {
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("settings");
        }
    }

    @Override
    public void finish() {
        // Runs on each finish() call; events are rescheduled only for the run-time event screen.
        if (notifyOnFinish) {
            new NotificationTypePreferences(this).scheduleEvents();
        }

        if (triggerWidgetUpdate) {
            WidgetUpdateService.updateAllWidgets(this);
        }
        // The caller always receives RESULT_OK, whether or not anything changed.
        setResult(Activity.RESULT_OK);

        super.finish();
    }

    /**
     * Builds a Bundle holding only the chosen preference resource id, stored under
     * EXTRA_PREFERENCES.
     */
    private Bundle buildArguments() {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        if (intent.hasExtra(EXTRA_PREFERENCES)) {
            int preferenceXml = 0;
            String preferences = intent.getStringExtra(EXTRA_PREFERENCES);
            // An empty name keeps 0 without a lookup; an unknown name also ends as 0, because
            // getIdentifier returns 0 when no resource matches.
            if (!TextUtils.isEmpty(preferences)) {
                preferenceXml = getXmlResourceId(preferences);
            }

            args.putInt(EXTRA_PREFERENCES, preferenceXml);
        } else {
            // NOTE: Use main settings preferences
            args.putInt(EXTRA_PREFERENCES, R.xml.preference_settings);
        }
        return args;
    }

    /**
     * Collects the permissions from this pair that are not yet granted and shows a toast giving
     * the reason for each. It then requests them together with code 124, which
     * onRequestPermissionsResult matches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        debug(TAG, ":checkPermissions");
        List<String> dangerousRequests = new ArrayList<>();
        String dangerousPermissions = "osmdroid permissions:";


        /* ACCESS_FINE_LOCATION */
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            dangerousRequests.add(Manifest.permission.ACCESS_FINE_LOCATION);
            dangerousPermissions += "\nLocation to show user location.";
        }

        /* WRITE_EXTERNAL_STORAGE */
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            dangerousRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            dangerousPermissions += "\nStorage access to store map tiles.";
        }


        if (!dangerousRequests.isEmpty()) {
            //request all unrequested dangerous permissions
            Toast.makeText(this, dangerousPermissions, Toast.LENGTH_LONG).show();
            requestPermissions(dangerousRequests.toArray(new String[dangerousRequests.size()]), 124);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        debug(TAG, ":onRequestPermissionsResult");
        switch (requestCode) {
            case 124:
                Boolean permissionLocation, permissionStorage;
                {
                    // Both permissions start as granted, so one that was already granted and left
                    // out of the request counts as granted. The loop then overwrites each
                    // requested entry with its real result. For example, if only storage was
                    // requested and then denied, location stays granted and the storage-required
                    // toast is shown.
                    Map<String, Integer> perms = new HashMap<>();
                    // Initial
                    perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                    // Fill with results
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for ACCESS_FINE_LOCATION and WRITE_EXTERNAL_STORAGE
                    permissionLocation = perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    permissionStorage = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (permissionLocation && permissionStorage) {
                        //Location AND Storage permission was granted.
                        Toast.makeText(this, "All permissions granted", Toast.LENGTH_SHORT).show();
                    } else if (permissionLocation) {
                        //Location permission was granted.
                        Toast.makeText(this,
                                "Storage permission is required to store map tiles to reduce data usage and for offline usage.",
                                Toast.LENGTH_LONG).show();
                    } else if (permissionStorage) {
                        //Storage permission was granted.
                        Toast.makeText(this,
                                "Location permission is required to show the user's location on map.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        //Neither permission was granted.
                        Toast.makeText(this,
                                "Storage permission is required to store map tiles to reduce data usage and for offline usage.\nLocation permission is required to show the user's location on map.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                // Request codes other than 124 are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Looks up an xml-type resource in this package by name; returns 0 when no resource has that
     * name.
     */
    private int getXmlResourceId(String resourceName) {
        String packageName = getPackageName();
        return getResources().getIdentifier(resourceName, "xml", packageName);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy before anything is inflated, so this activity's
        // views get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        debug(TAG, "> onCreateOptionsMenu");
        boolean handled = false;
        // Screens loaded from XML keep the default menu; only the run-time event screen gets the
        // search action.
        if (!notifyOnFinish) {
            handled = super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.activity_settings_notifications, menu);
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            // Removes the search view's width cap so it can span the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // The adapter starts with no cursor; onQueryTextChange swaps in a new one from
            // buildSuggestions on each change.
            searchView.setSuggestionsAdapter(new SimpleCursorAdapter(this,
                    android.R.layout.simple_list_item_1, null, new String[]{
                    SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1},
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER));

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Reads the suggestion's text, then submits that text as the query; the cursor
                    // stays open, as the adapter still shows it.
                    Cursor item = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                    String suggestionText = item
                            .getString(item.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                    searchView.setQuery(suggestionText, true);
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // A click is handled like a selection, so it submits that suggestion as the
                    // query.
                    return onSuggestionSelect(position);
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Only a submit filters the tree by the full query; typing alone just updates
                    // the suggestions, except that clearing the text shows everything again.
                    searchView.clearFocus();
                    filterPreferences(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Empty text, as after clearing the box, makes every preference visible again.
                    if (TextUtils.isEmpty(newText) == true) {
                        filterPreferences(null);
                    }

                    // changeCursor closes the cursor it replaces, so each suggestion cursor lives
                    // only until the next text change.
                    if (newText.length() >= 1) {
                        searchView.getSuggestionsAdapter().changeCursor(
                                buildSuggestions(newText));
                    } else {
                        searchView.getSuggestionsAdapter().changeCursor(null);
                    }
                    return true;
                }
            });

            handled = true;
        }
        return handled;
    }

    protected void filterPreferences(String input) {
        // A null input clears the filter across the whole screen.
        applyFilter(settingsFragment.getPreferenceScreen(), input);
    }

    /**
     * Returns how many direct leaf children of group were hidden, and hides a child group when its
     * returned count equals its size. For example, a category holding the leaves "Moonrise" and
     * "Moonset" with filter "sun" returns 2 of 2 and is hidden.
     */
    protected int applyFilter(PreferenceGroup group, String filter) {
        if (!TextUtils.isEmpty(filter)) {
            // Lower-casing both the filter and the texts makes matching case-insensitive; a null
            // or empty filter skips this and shows every leaf.
            filter = filter.toLowerCase();
        }
        int rootCount = group.getPreferenceCount();
        int removedCount = 0;
        // Last to first: the list inserts a shown leaf at once, after the visible rows before it,
        // but adds a shown group only when it rebuilds, so no row before a changed one may change.
        for (int i = rootCount - 1; i >= 0; i--) {
            final Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                int removedChildren = applyFilter((PreferenceGroup) preference, filter);
                if (((PreferenceGroup) preference).getPreferenceCount() == removedChildren) {
                    preference.setVisible(false);
                } else {
                    preference.setVisible(true);
                }
            } else if (TextUtils.isEmpty(filter)) {
                preference.setVisible(true);
            } else {
                CharSequence title = preference.getTitle();
                // A missing title or summary counts as empty text, so only the other one can
                // match.
                title = title == null ? "" : title.toString();

                CharSequence summary = preference.getSummary();
                summary = summary == null ? "" : summary.toString();

                boolean contains = title.toString().toLowerCase().contains(filter)
                        || summary.toString().toLowerCase().contains(filter);
                preference.setVisible(contains);
                if (!contains) {
                    removedCount++;
                }
            }
        }
        return removedCount;
    }

    /**
     * Flattens the tree depth first, in display order, keeping only non-empty leaf titles; group
     * titles are left out.
     */
    protected List<String> collectTitles(PreferenceGroup group) {
        final List<String> titles = new ArrayList<String>();
        int rootCount = group.getPreferenceCount();
        for (int i = 0; i < rootCount; i++) {
            final Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                titles.addAll(collectTitles((PreferenceGroup) preference));
            } else {
                CharSequence title = preference.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titles.add(title.toString());
                }
            }
        }
        return titles;
    }

    protected List<String> collectAllTitles() {
        return collectTitles(settingsFragment.getPreferenceScreen());
    }

    public MatrixCursor buildSuggestions(String query) {
        // Precondition: query must not be null; onQueryTextChange passes only non-empty text.
        query = query.toLowerCase();

        final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1});

        // Titles are gathered again on each call, so suggestions follow the current tree.
        List<String> titles = collectAllTitles();
        String[] items = titles.toArray(new String[titles.size()]);
        // Walks the titles from last to first, so later titles are listed first, and each row's
        // _ID is the title's index. For example, titles [Moonrise, Moonset, Full moon] with query
        // "moon" give rows (2, Full moon), (1, Moonset), (0, Moonrise).
        for (int i = items.length - 1; i >= 0; i--) {

            if (items[i].toLowerCase().contains(query)) {
                cursor.addRow(new Object[]{i, items[i]});
            }
        }

        return cursor;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Tracker tracker = AnalyticsTracker.getInstance(this).getTracker();
        // The screen name carries the preference resource id, which is 0 for the run-time event
        // screen, so each settings variant is counted separately.
        tracker.setScreenName("Activity: Settings [" + preferenceXml + "]");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * root is stored under ARG_PREFERENCE_ROOT, which PreferenceFragmentCompat hands to
         * onCreatePreferences as rootKey; null means the whole hierarchy.
         */
        public static SettingsFragment newInstance(String root, int preferences) {
            final Bundle args = new Bundle();
            args.putString(ARG_PREFERENCE_ROOT, root);
            args.putInt(EXTRA_PREFERENCES, preferences);

            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private void setupPreferences() {
            // Builds an empty screen in code for the event preference builder to fill.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());

            // NOTE: Offer synchronization when no event preferences were added
            if (SingletonEventPreferenceBuilder.getInstance(
                    getContext()).populateScreen(getContext(), screen).isEmpty()) {
                SynchronizationPreference sync = new SynchronizationPreference(getContext());
                sync.setLayoutResource(R.layout.custom_preference);
                sync.setTitle(R.string.synchronization_outdated_text);
                sync.setSummary(R.string.synchronization_outdated_summary);
                screen.addPreference(sync);
            }

            setPreferenceScreen(screen);
        }

        @Override
        public void onCreatePreferences(Bundle savedState, String rootKey) {
            Bundle args = getArguments();
            // 0 selects the screen built in code; any other value is inflated as an XML resource.
            int preferences = args.getInt(EXTRA_PREFERENCES);
            if (preferences == 0) {
                setupPreferences();
            } else {
                addPreferencesFromResource(preferences);
            }
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // A preference that implements OnPreferenceDisplayDialogCallback may show its own
            // dialog; the default dialog handling runs only when it does not implement it or
            // returns false.
            if (!(preference instanceof OnPreferenceDisplayDialogCallback)
                    || !((OnPreferenceDisplayDialogCallback) preference).onPreferenceDisplayDialog(this, preference)) {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }

}
