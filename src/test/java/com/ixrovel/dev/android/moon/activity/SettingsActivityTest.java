/*
 * Drives the settings screens. From the main drawer it opens the top-level list and each
 * sub-screen from its row, then changes the unit and passes it back to the moon screen through
 * onActivityResult. It builds the notifications screen from stored event types, grouped, searched
 * and filtered, and checks the services started when that screen finishes. It checks the sync
 * offered when no types are stored, recording the dialog's status steps against a local server,
 * and the location screen's permission request and help dialog. Helpers build the settings intent
 * and event types, and read titles, visible titles, suggestion texts and list rows.
 */
package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.rest.LenientJsonMapper;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.sync.AccountHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * row() relies on findViewHolderForAdapterPosition, which returns null for rows that are not laid
 * out. The screen size therefore decides which positions can be clicked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class SettingsActivityTest {

    /**
     * This is the application's default store, which the unit spinner is expected to write to.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void settingsFromTheDrawerOpenTheirScreensAndChangeTheMoonScreen() {
        MainActivity_ main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class));
        TextView distance = (TextView) main.findViewById(R.id.moon_distance);
        assertTrue(distance.getText().toString(), distance.getText().toString().endsWith(" Kilometres"));
        main.onNavItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        // The request keeps the request code, which is needed later to hand the result back
        // directly.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Host.launch(request.intent);

        assertEquals(Arrays.asList("Unit of length", "Animate stars", "Animate the moon shadow", "Simple moon drawing",
                "Date and time", "Location", "Synchronization", "Notifications"), titles(settings.settingsFragment.getPreferenceScreen()));
        String[][] screens = {{"Date and time", "Time format"}, {"Location", "Detect location automatically"},
                {"Synchronization", "Synchronize now"}, {"Notifications", "No event types yet"}};
        // Rows 4 to 7 are the four sub-screen entries that follow the four top-level options: Date
        // and time, Location, Synchronization, Notifications. Each click starts a SettingsActivity
        // whose title and first preference title are checked.
        for (int i = 0; i < screens.length; i++) {
            row(settings, 4 + i).performClick();
            SettingsActivity screen = Host.launch(shadowOf(settings).getNextStartedActivity());
            assertEquals(screens[i][0], screen.getSupportActionBar().getTitle());
            assertEquals(screens[i][1], titles(screen.settingsFragment.getPreferenceScreen()).get(0));
        }

        ((Spinner) row(settings, 0).findViewById(R.id.spinner)).setSelection(4);
        // The spinner's choice at position 4 is expected to be stored as Mile once the main looper
        // has had 100 ms.
        Host.settle(100);
        assertEquals("Mile", preferences.getString("preference-unit-of-length", null));
        settings.finish();
        // Finishing the top-level screen after a change must leave RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // as the system delivers it (ShadowActivity.receiveResult matches the request by the intent's
        // filter, which the later starts of the same activity for the sub-screens overwrite)
        main.onActivityResult(request.requestCode, shadowOf(settings).getResultCode(), null);
        // After the result is handed back, the distance label switches from Kilometres to Miles.
        Host.settle(100);
        assertTrue(distance.getText().toString(), distance.getText().toString().endsWith(" Miles"));
    }

    @Test
    public void notificationsListTheStoredTypesByGroupFilterThemAndRescheduleOnLeaving() {
        // There are four types: two in Moon, one in Meteors, and one with a null group, which the
        // screen lists under General.
        AppEventTypeRepository.getInstance(RuntimeEnvironment.getApplication()).saveEventTypes(Arrays.asList(
                type(1, "Full Moon", "Moon", "The whole face is lit."), type(2, "New Moon", "Moon", "No lit side."),
                type(3, "Perseids", "Meteors", "A summer shower."), type(4, "Solar Eclipse", null, "The Moon hides the Sun.")));
        // turned while open: the recreated screen keeps the search, the saving and the widget update
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                settings("").putExtra(SettingsActivity.TRIGGER_WIDGET_UPDATE, true)).setup().recreate().get();
        Host.settle(300);
        PreferenceGroup root = screen.settingsFragment.getPreferenceScreen();
        // Here the groups come out as Moon, Meteors, General, with the null-group type in the last
        // one.
        assertEquals(Arrays.asList("Moon", "Meteors", "General"), titles(root));
        assertEquals(Arrays.asList("Full Moon", "New Moon"), titles((PreferenceGroup) root.getPreference(0)));
        // Each type's key is notification_type_id_ followed by its id, so Perseids, id 3, becomes
        // notification_type_id_3.
        assertEquals("notification_type_id_3", ((PreferenceGroup) root.getPreference(1)).getPreference(0).getKey());

        // suggestions come from the titles; the filter matches titles and summaries
        screen.searchView.setQuery("MOON", false);
        // MOON matches titles regardless of case. Suggestions come only from titles, and here New
        // Moon is listed before Full Moon.
        assertEquals(Arrays.asList("New Moon", "Full Moon"), texts(screen.searchView.getSuggestionsAdapter().getCursor()));
        // hides matches no title, so there are no suggestions. Submitting it still filters by
        // summary: only Solar Eclipse's description contains it, so only that type and its group
        // General stay visible.
        screen.searchView.setQuery("hides", true);
        assertEquals(Arrays.asList(), texts(screen.searchView.getSuggestionsAdapter().getCursor()));
        assertEquals(Arrays.asList("General", "Solar Eclipse"), visible(root));
        screen.searchView.setQuery("", false);
        // An empty query makes every group and type visible again, in the original order.
        assertEquals(Arrays.asList("Moon", "Full Moon", "New Moon", "Meteors", "Perseids", "General", "Solar Eclipse"), visible(root));

        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> started = new ArrayList<>();
        // Drains every service the application started, describing each as its short class name,
        // its parameter-action extra and its action.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getShortClassName() + " " + service.getStringExtra("parameter-action") + " " + service.getAction());
        }
        assertTrue(started.toString(), started.contains(".service.notification.NotificationExecutorIntentService ScheduleEvents null"));
        assertTrue(started.toString(), started.contains(".widget.WidgetUpdateService null UpdateWidgetList"));
    }

    @Test
    public void theServersTypesShowAgainWhenTheSearchIsClearedOrClosed() throws Exception {
        AppEventTypeRepository.getInstance(RuntimeEnvironment.getApplication()).saveEventTypes(Arrays.asList(
                new LenientJsonMapper().getObjectMapper().readValue(new File("stubs/server/event_types.json"), EventType[].class)));
        SettingsActivity screen = Host.launch(settings(""));
        PreferenceGroup root = screen.settingsFragment.getPreferenceScreen();
        RecyclerView.Adapter<?> rows = screen.settingsFragment.getListView().getAdapter();
        int all = visible(root).size();
        assertEquals(29, all);

        // Each query is submitted and then cleared, including zzz, which matches nothing. The
        // adapter must return to the full count every time, not only after the first search.
        for (String query : new String[]{"eclipse", "zzz", "moon"}) {
            screen.searchView.setQuery(query, true);
            Host.settle(100);
            screen.searchView.setQuery("", false);
            Host.settle(100);
            assertEquals(query, all, rows.getItemCount());
        }
        screen.searchView.setQuery("eclipse", true);
        Host.settle(100);
        assertEquals(Arrays.asList("Moon", "Lunar Eclipse", "Sun", "Solar Eclipse"), visible(root));
        // Collapsing the search view must also restore every row, just as clearing the query does.
        screen.searchView.onActionViewCollapsed();
        Host.settle(100);
        assertEquals(all, rows.getItemCount());
    }

    @Test
    public void withoutTypesNotificationsOfferTheSyncWhoseDialogFollowsItsSteps() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (Host.Server server = new Host.Server(new File("target/settings-server.log"))) {
            server.use();
            SettingsActivity screen = Host.launch(settings(""));
            assertEquals(Arrays.asList("No event types yet"), titles(screen.settingsFragment.getPreferenceScreen()));
            // the start-up's own sync request is not this screen's
            Account account = AccountHelper.getAccount(screen);
            // Once the start-up request has been seen, syncRequests is set to zero. That also
            // makes SyncPendingShadow report no pending sync for this account and authority before
            // the row is clicked.
            Host.until(() -> ShadowContentResolver.getStatus(account, Host.AUTHORITY) != null
                    && ShadowContentResolver.getStatus(account, Host.AUTHORITY).syncRequests > 0);
            ShadowContentResolver.getStatus(account, Host.AUTHORITY).syncRequests = 0;

            row(screen, 0).performClick();
            Host.settle(100);
            // The sync dialog is found by its fragment tag, sync. It must be gone once the sync
            // completes.
            DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("sync");
            final List<String> steps = new ArrayList<>();
            ((TextView) dialog.getDialog().findViewById(R.id.tvStatus)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    steps.add(s.toString());
                }
            });
            // Advances the main looper by 800 ms before the requested sync runs. The first
            // recorded step is the wait for an internet connection.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            // A non-null result means the click did request a sync for Host to run.
            assertTrue(Host.runRequestedSync() != null);
            Host.settle(200);
            assertEquals(Arrays.asList("Waiting for an internet connection…", "Synchronizing event types…",
                    "Synchronizing events…", "Fetching configuration…", "Completed"), steps);
            assertNull(screen.getSupportFragmentManager().findFragmentByTag("sync"));

            SettingsActivity sync = Host.launch(settings("preference_synchronization"));
            // A fresh synchronization screen shows the completed sync's time relative to now.
            assertEquals("just now", sync.settingsFragment.findPreference("synchronization_last_time").getSummary());
        }
    }

    @Test
    public void theHelpShowsItsDialogWhilePermissionsAreRequested() {
        SettingsActivity screen = Host.launch(settings("preference_location"));
        // Opening the location screen alone must request fine location permission.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Row 2 of the location screen is taken as the help entry. Its dialog must show even while
        // the permission request is outstanding.
        row(screen, 2).performClick();
        Host.settle(100);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("About the location", ((TextView) help.findViewById(R.id.alertTitle)).getText().toString());
        // The message is the first child of the dialog's custom content view.
        assertEquals(screen.getString(R.string.pref_location_help_message),
                ((TextView) ((ViewGroup) help.findViewById(R.id.custom)).getChildAt(0)).getText().toString());
    }

    /**
     * The extra names the preference screen to show, e.g. preference_location; each test passes
     * the name it needs.
     */
    private static Intent settings(String xml) {
        return new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PREFERENCES, xml);
    }

    /**
     * Every type gets the current time as its change time. The group may be null, which puts the
     * type under General.
     */
    private static EventType type(long id, String title, String group, String description) {
        EventType type = new EventType();
        type.setId(id);
        type.setTitle(title);
        type.setGroup(group);
        type.setDescription(description);
        type.setChangedAt(Calendar.getInstance());
        return type;
    }

    private static List<String> texts(Cursor cursor) {
        List<String> texts = new ArrayList<>();
        // moveToPosition(-1) rewinds first, so the whole cursor is read even if it was moved
        // before.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            texts.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return texts;
    }

    /**
     * Walks depth-first and keeps only visible preferences. A hidden group adds neither itself nor
     * its children, so the result follows the on-screen order.
     */
    private static List<String> visible(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference.isVisible()) {
                titles.add(String.valueOf(preference.getTitle()));
                if (preference instanceof PreferenceGroup) {
                    titles.addAll(visible((PreferenceGroup) preference));
                }
            }
        }
        return titles;
    }

    private static View row(SettingsActivity settings, int position) {
        RecyclerView list = settings.settingsFragment.getListView();
        // A position that is not laid out gives a null holder and a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads only direct children, hidden ones included, and turns a null title into the text null.
     */
    private static List<String> titles(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            titles.add(String.valueOf(group.getPreference(i).getTitle()));
        }
        return titles;
    }
}
