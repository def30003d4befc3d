/*
 * Main moon screen, which shows a MoonFragment for a date inside the drawer base class. The date
 * is the today field, captured when the activity object is built. On a fresh start, the base's
 * setContentView reaches checkCurrentNavItem, which loads a fragment for that date. The same value
 * goes to the drawer's navigation intents through getCurrentDate, and the toolbar's today action
 * moves the fragment to the current day.
 */
package com.ixrovel.dev.android.moon.activity;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.events.BoundMoonFragment;
import com.ixrovel.dev.android.moon.events.MoonFragment;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.ui.SyncDialogFragment;
import com.ixrovel.dev.android.moon.util.DateUtils;

import java.util.Calendar;

/**
 * Main moon activity
 * derived from {@link BaseDrawerActivity}
 */
@SuppressWarnings("deprecation")
public class MoonActivity extends BaseDrawerActivity<Calendar, MoonFragment>
        implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createFragment reads settings, so this must run before anything that reaches
        // loadFragment, such as setting the layout.
        settings = PreferenceSettings.create(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The dialog is dismissed and dropped before the state is saved, so it is not restored
        // along with the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker googleTracker = AnalyticsTracker.getInstance(this).getTracker();
        googleTracker.setScreenName("Activity: Main");
        googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed;
        if (id == R.id.action_calendar_today) {
            // Uses the current moment in the configured time zone, cut to midnight by DateUtils,
            // rather than the stored today value.
            fragment.setDate(DateUtils.midnight(Calendar.getInstance(settings.getTimeZone())));
            fragment.refresh();
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void checkCurrentNavItem() {
        super.checkCurrentNavItem();
        loadFragment(today);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_moon, menu);

        return true;
    }

    @Override
    protected int getNavItemId() {
        return R.id.nav_moon;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_activity_moon_preference;
    }

    @Override
    protected MoonFragment createFragment(Calendar date) {
        // The fragment shows the date the screen was opened with, in the configured time zone.
        MoonFragment moonFragment = BoundMoonFragment.factory().build();
        // Cloned so that changing the time zone does not alter today, which getCurrentDate still
        // hands to navigation; setTimeZone keeps the instant and changes only the zone the fields
        // are read in.
        Calendar shown = (Calendar) date.clone();
        shown.setTimeZone(settings.getTimeZone());
        moonFragment.setDate(shown);
        return moonFragment;
    }

    @Override
    String getFragmentTag() {
        return MoonFragment.class.getSimpleName();
    }

    @Override
    protected Calendar getCurrentDate() {
        return today;
    }

    /**
     * Preference settings
     */
    protected AppSettings settings;
    /**
     * Current Date
     */
    protected Calendar today = Calendar.getInstance();
    private SyncDialogFragment progressDialog;

}
