/*
 * Exercises the sky-events calendar in the Sofia zone. A first start waits on a sync against a
 * local server, then lists the month opened at the given day and swipes between months. Other
 * tests cover the date label's picker, the search with its suggestions and a filter that keeps
 * applying across month changes, and the type filter dialog that stores ignored type ids. setUp
 * stores the zone settings before each test, and store() fills the type and event repositories so
 * the other tests need no server.
 */
package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;
import com.ixrovel.dev.android.moon.calendar.items.AbstractCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.EventCalendarItem;
import com.ixrovel.dev.android.moon.calendar.items.GeneralCalendarItem;
import com.ixrovel.dev.android.moon.rest.EventRepositoryProvider;
import com.ixrovel.dev.android.moon.rest.dto.Event;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.service.AppEventTypeRepository;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SkyEventsActivityTest {

    private static final TimeZone SOFIA = TimeZone.getTimeZone("Europe/Sofia");
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so that tearDown can close it even when the test fails; only the first test
     * creates one.
     */
    private Host.Server server;

    @Before
    public void setUp() {
        // Committed before each launch, so every day and time below is in Sofia rather than the
        // system zone.
        Host.settings()
                .putBoolean("date-timezone-use-system", false).putString("date-timezone-id", "Europe/Sofia").commit();
    }

    @After
    public void tearDown() {
        Host.reset();
        // Only the sync test creates a server, so the field is null in the others.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void firstStartFollowsTheSyncThenShowsTheMonthAtTheGivenDay() throws Exception {
        server = new Host.Server(new File("target/calendar-server.log"));
        server.use();

        // The intent carries Dec 24, 2026 at 09:00 Sofia time.
        SkyEventsActivity_ activity = Host.launch(AppIntentFactory.create(context).skyEventsIntent(day(2026, Calendar.DECEMBER, 24)));
        TextView label = (TextView) activity.findViewById(R.id.calendar_date_label);
        View spinner = activity.findViewById(R.id.work_progress);
        // Before the requested sync runs, the label shows the waiting step and the progress
        // spinner is visible.
        assertEquals("Waiting for an internet connection…", label.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());

        Host.runRequestedSync();
        // Astronomical dusk is the last item of the given day, so once it appears that day is
        // fully listed.
        Host.until(() -> texts(list(activity)).contains("Astronomical dusk"));
        assertEquals("Completed", label.getText().toString());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals("December, 2026", title(activity));
        // the list opens at the given day: its moon item, then its events in time order
        List<String> shown = texts(list(activity));
        // The first 25 texts are the day header and its moon phase item, then time and description
        // pairs in time order, ending at the next day's header, Dec 25.
        assertEquals(Arrays.asList("Dec 24", "Full moon", "3:28 AM",
                "A Full Moon close to perigee, looking slightly larger and brighter than usual. Closest Full Moon of 2026",
                "6:06 AM", "Astronomical dawn", "6:40 AM", "Nautical dawn", "7:16 AM", "Civil dawn", "7:47 AM", "Sunrise",
                "8:23 AM", "Moonset", "4:54 PM", "Sunset", "5:12 PM", "Moonrise", "5:26 PM", "Civil dusk",
                "6:01 PM", "Nautical dusk", "6:35 PM", "Astronomical dusk", "Dec 25"), shown.subList(0, 25));
        // December gives one GeneralCalendarItem per day and one Sunrise per day: 31 each.
        int days = 0;
        int sunrises = 0;
        for (AbstractCalendarItem item : items(activity)) {
            days += item instanceof GeneralCalendarItem ? 1 : 0;
            sunrises += "Sunrise".equals(item.getDescription()) ? 1 : 0;
        }
        assertEquals(31, days);
        assertEquals(31, sunrises);

        // A left swipe moves to the next month, January 2027, and a right swipe moves back to
        // December.
        activity.eventFragment.onSwipe(ItemTouchHelper.LEFT);
        Host.until(() -> texts(list(activity)).contains("Jan 24"));
        assertEquals("January, 2027", title(activity));
        activity.eventFragment.onSwipe(ItemTouchHelper.RIGHT);
        Host.until(() -> texts(list(activity)).contains("Dec 24"));
        assertEquals("December, 2026", title(activity));
    }

    @Test
    public void theLabelOpensADatePickerThatMovesToTheChosenDay() {
        store();
        SkyEventsActivity_ activity = open(2026, Calendar.DECEMBER, 24);
        activity.findViewById(R.id.calendar_date_label).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at the day being shown, the 24th.
        assertEquals(24, picker.getDatePicker().getDayOfMonth());
        picker.updateDate(2027, Calendar.MARCH, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the pick, the list starts at the chosen day, Mar 9, and the toolbar shows its
        // month.
        Host.until(() -> "Mar 9".equals(texts(list(activity)).get(0)));
        assertEquals("March, 2027", title(activity));

        activity.findViewById(R.id.calendar_date_label).performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 2);
        // A second pick within the same month must also move the list, here back to Mar 2.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> "Mar 2".equals(texts(list(activity)).get(0)));
    }

    @Test
    public void searchSuggestsEachShownDescriptionOnceAndFiltersTheEvents() {
        store();
        SkyEventsActivity_ activity = open(2026, Calendar.DECEMBER, 24);
        // The search view is used only once the field is non-null.
        Host.until(() -> activity.searchView != null);

        activity.searchView.setQuery("SUN", false);
        Cursor suggestions = activity.searchView.getSuggestionsAdapter().getCursor();
        List<String> offered = new ArrayList<>();
        while (suggestions.moveToNext()) {
            // Column 1 holds the suggestion text. Sunrise and Sunset appear on every day, but each
            // is offered once, so the list has exactly two entries.
            offered.add(suggestions.getString(1));
        }
        assertEquals(new HashSet<>(Arrays.asList("Sunrise", "Sunset")), new HashSet<>(offered));
        assertEquals(2, offered.size());

        int all = items(activity).size();
        List<String> month = descriptions(activity);
        // meteor matches only the Geminids event. That leaves the 31 day items plus that event:
        // 32. The event falls on Dec 14, 16:00 in Sofia, so it comes right after that day's item,
        // at index 14.
        activity.searchView.setQuery("meteor", true);
        List<AbstractCalendarItem> shown = items(activity);
        assertEquals(31 + 1, shown.size());
        assertTrue(shown.get(14) instanceof EventCalendarItem);
        assertTrue(shown.get(14).getDescription().startsWith("Peak of a major annual meteor shower"));

        // a new month's events come in through the filter, each under its own day
        activity.eventFragment.onSwipe(ItemTouchHelper.LEFT);
        // The month change is seen once the first item's calendar is in January; the swipe back
        // then reloads December through the active filter.
        Host.until(() -> !items(activity).isEmpty()
                && items(activity).get(0).getCalendar().get(Calendar.MONTH) == Calendar.JANUARY);
        activity.eventFragment.onSwipe(ItemTouchHelper.RIGHT);
        Host.until(() -> items(activity).size() > 31);
        // The extra second lets any late items arrive; the count must still be 31 days plus the
        // one event.
        Host.settle(1000);
        assertEquals(31 + 1, items(activity).size());

        activity.searchView.setQuery("", false);
        // Clearing the query restores the full month, with the same descriptions in the same order
        // as before the search.
        Host.until(() -> items(activity).size() == all);
        assertEquals(month, descriptions(activity));

        // a suggestion that is the text already typed is still offered after it is taken
        activity.searchView.setQuery("Sunset", false);
        activity.onSuggestionClick(0);
        // Taking the suggestion Sunset, which equals the typed text, must still leave it offered.
        assertEquals(1, activity.searchView.getSuggestionsAdapter().getCount());
    }

    @Test
    public void filterDialogHidesTheUncheckedTypesOnOkAndChangesNothingOnCancel() {
        store();
        SkyEventsActivity_ activity = open(2026, Calendar.DECEMBER, 24);
        int all = items(activity).size();

        // the types by title: Meteor Shower, Moonrise, Moonset, Sunrise, Sunset, Supermoon
        AlertDialog dialog = filterDialog(activity);
        ListView types = dialog.getListView();
        // Positions 0 and 4 are Meteor Shower and Sunset. Unchecking them removes the Geminids
        // event and the 31 sunsets, so all - 1 - 31 items remain, and the stored ignored ids are
        // 19 and 15.
        types.performItemClick(null, 0, 0);
        types.performItemClick(null, 4, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> items(activity).size() == all - 1 - 31);
        for (AbstractCalendarItem item : items(activity)) {
            assertFalse(item.getDescription(), item.getDescription().matches("Sunset|Peak of a major.*"));
        }
        // The stored order is not fixed, so both sides are compared sorted.
        assertArrayEquals(new Long[]{15L, 19L}, sorted(PreferenceSettings.create(context).getLongArray("ignored-user-events")));

        dialog = filterDialog(activity);
        types = dialog.getListView();
        // The reopened dialog shows the stored state: Meteor Shower unchecked, Moonrise checked.
        // Unchecking Moonrise and then cancelling must change neither the list nor the stored ids.
        assertFalse(types.isItemChecked(0));
        assertTrue(types.isItemChecked(1));
        types.performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(500);
        assertEquals(all - 1 - 31, items(activity).size());
        assertArrayEquals(new Long[]{15L, 19L}, sorted(PreferenceSettings.create(context).getLongArray("ignored-user-events")));
    }

    private static AlertDialog filterDialog(SkyEventsActivity_ activity) {
        // The filter action is sent as a RoboMenuItem straight to onOptionsItemSelected, and the
        // dialog it shows is read as the latest dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        Host.settle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Long[] sorted(Long[] ids) {
        // Sorts in place and returns the same array.
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Stores the types and events of the stand-in server that the tests use, through the app's repositories.
     */
    private void store() {
        // There are six types. Meteor Shower, id 19, and Supermoon, id 22, have no local type.
        AppEventTypeRepository.getInstance(context).saveEventTypes(Arrays.asList(
                type(9, "Moonrise", SkyEvent.moon_rise, SkyIcon.moon), type(10, "Moonset", SkyEvent.moon_set, SkyIcon.moon),
                type(14, "Sunrise", SkyEvent.sun_rise, SkyIcon.sunset_up), type(15, "Sunset", SkyEvent.sun_set, SkyIcon.sunset_down),
                type(19, "Meteor Shower", null, SkyIcon.meteor_shower), type(22, "Supermoon", null, SkyIcon.full_moon)));
        Event geminids = new Event();
        geminids.setId(16);
        geminids.setWhen(utc(2026, Calendar.DECEMBER, 14, 14, 0));
        // The event refers to its type only by id 19; the other fields are left null.
        geminids.setEventType(type(19, null, null, null));
        geminids.setExtra("Geminids, ZHR 150");
        EventRepositoryProvider.getInstance(context).saveEvents(Arrays.asList(geminids));
    }

    static EventType type(long id, String title, SkyEvent local, SkyIcon icon) {
        EventType type = new EventType();
        type.setId(id);
        type.setTitle(title);
        // Each description equals the title, except for id 19, whose longer text is what the
        // meteor search and the filter match on.
        type.setDescription(id == 19 ? "Peak of a major annual meteor shower; ZHR is the ideal hourly rate." : title);
        type.setLocalType(local);
        type.setIconType(icon);
        return type;
    }

    static Calendar utc(int year, int month, int day, int hour, int minute) {
        // clear() removes the current clock's seconds and milliseconds, so the instant is exact in
        // UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    private static Calendar day(int year, int month, int day) {
        Calendar date = Calendar.getInstance(SOFIA);
        // Unlike utc, the calendar is not cleared, so seconds and milliseconds keep the current
        // clock's values; only the day at 09:00 Sofia time matters.
        date.set(year, month, day, 9, 0);
        return date;
    }

    private SkyEventsActivity_ open(int year, int month, int day) {
        SkyEventsActivity_ activity = Host.launch(AppIntentFactory.create(context).skyEventsIntent(day(year, month, day)));
        // Waits until the list has at least one child, then settles 500 ms so later counts see the
        // whole month.
        Host.until(() -> list(activity) != null && list(activity).getChildCount() > 0);
        Host.settle(500);
        return activity;
    }

    private static String title(SkyEventsActivity_ activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static RecyclerView list(SkyEventsActivity_ activity) {
        return (RecyclerView) activity.findViewById(R.id.rvMoonCalendarView);
    }

    @SuppressWarnings("unchecked")
    private static List<AbstractCalendarItem> items(SkyEventsActivity_ activity) {
        // The unchecked cast assumes the list's adapter is a FastItemAdapter of calendar items.
        return ((FastItemAdapter<AbstractCalendarItem>) list(activity).getAdapter()).getAdapterItems();
    }

    private static List<String> descriptions(SkyEventsActivity_ activity) {
        List<String> descriptions = new ArrayList<>();
        for (AbstractCalendarItem item : items(activity)) {
            descriptions.add(item.getDescription());
        }
        return descriptions;
    }

    /**
     * Walks depth-first in child order and collects every TextView's text. Views that are neither
     * a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
