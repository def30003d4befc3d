/*
 * Tests the main moon screen end to end. The launcher forwards to MainActivity_ and finishes. On a
 * fixed day in the Sofia zone the screen shows the expected phase, visibility, distance, rise and
 * set times and quarter dates. Swipes, the date picker, a settings result and the today action
 * then change what it shows. The drawer items start the expected screens and intents. Small
 * helpers read a TextView, read the date switcher and send a three-event horizontal drag.
 */
package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;
import com.ixrovel.dev.android.moon.view.MoonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {

    /**
     * Used both for the stored time-zone setting and for building the test days, so the shown
     * dates and times follow Sofia local time whatever the JVM's default zone is.
     */
    private static final TimeZone SOFIA = TimeZone.getTimeZone("Europe/Sofia");

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void launcherOpensTheMoonScreenWithTodayAndItsPhase() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity_ main = Host.launch(next);
        Host.until(() -> main.findViewById(R.id.moon_phase) != null);

        // Today is formatted with the same MMM d, y pattern in the default locale and zone, e.g.
        // Jan 3, 2026.
        assertEquals(new SimpleDateFormat("MMM d, y", Locale.getDefault()).format(new Date()), shownDate(main));
        String phase = text(main, R.id.moon_phase);
        // The date here is today's, so the phase cannot be fixed; any one of the eight phase names
        // passes.
        assertTrue(phase, Arrays.asList("New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
                "Full moon", "Waning gibbous", "Third quarter", "Waning crescent").contains(phase));
    }

    /**
     * Almanac, Plovdiv (the default location) in EET: full moon 2026 Jan 3 10:03 UTC, last quarter
     * Jan 10 15:48, new moon Jan 18 19:52, first quarter Jan 26 04:47 UTC; perigee distance near
     * 361,000 km; sunrise about 7:50 and sunset 17:02.
     */
    @Test
    public void moonScreenShowsTheDayAndFollowsSwipesPickerSettingsAndToday() {
        // The zone settings are committed before launch, so the screen uses Europe/Sofia rather
        // than the system zone from its first display.
        Host.settings()
                .putBoolean("date-timezone-use-system", false).putString("date-timezone-id", "Europe/Sofia").commit();
        Calendar day = Calendar.getInstance(SOFIA);
        // clear() zeroes every field first, so the intent carries exactly Jan 3, 2026 at 09:00
        // Sofia time, with no seconds or milliseconds left from the current clock.
        day.clear();
        day.set(2026, Calendar.JANUARY, 3, 9, 0);
        MainActivity_ main = Host.launch(AppIntentFactory.create(RuntimeEnvironment.getApplication()).mainIntent(day));
        Host.until(() -> main.findViewById(R.id.moon_phase) != null);

        assertEquals("Jan 3, 2026", shownDate(main));
        assertEquals("Full moon", text(main, R.id.moon_phase));
        assertEquals("99 %", text(main, R.id.moon_visibility));
        assertEquals("361,225.522 Kilometres", text(main, R.id.moon_distance));
        assertEquals(Arrays.asList("4:53 PM", "8:08 AM", "7:50 AM", "5:02 PM"), Arrays.asList(text(main, R.id.moon_rise_time),
                text(main, R.id.moon_set_time), text(main, R.id.sun_rise_time), text(main, R.id.sun_set_time)));
        assertEquals(Arrays.asList("Jan 3", "Jan 10", "Jan 18", "Jan 26"), Arrays.asList(text(main, R.id.moon_full_date),
                text(main, R.id.moon_third_quarter_date), text(main, R.id.moon_new_date), text(main, R.id.moon_first_quarter_date)));

        View moon = main.findViewById(R.id.moon_current_view);
        // Dragging from x=300 to x=100 moves one day forward, Jan 3 to Jan 4. The two drags the
        // other way then step back twice, to Jan 2.
        swipe(moon, 300, 100);
        assertEquals("Jan 4, 2026", shownDate(main));
        swipe(moon, 100, 300);
        swipe(moon, 100, 300);
        assertEquals("Jan 2, 2026", shownDate(main));

        main.findViewById(R.id.current_date).performClick();
        // The click on the date switcher opens the picker, which is taken as the latest dialog
        // shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.JUNE, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reads below run only after Host.settle(100), once the picked date has been applied.
        Host.settle(100);
        assertEquals("Jun 21, 2026", shownDate(main));
        // Sunrise at 5:45 AM on Jun 21 shows that the times were recomputed for the new day, not
        // only the label.
        assertEquals("5:45 AM", text(main, R.id.sun_rise_time));

        // Settings change the units; coming back with RESULT_OK refreshes the screen.
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The drawer item is handed straight to onNavItemSelected. The started intent is kept so
        // that receiveResult can match the result to it.
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_settings));
        Intent settings = shadowOf(main).getNextStartedActivity();
        // These are the values a settings screen would store: the 24-hour HH:mm pattern, miles,
        // and the simple moon drawing that hides the moon image.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("time-format-pattern", "HH:mm").putString("preference-unit-of-length", "Mile")
                .putBoolean("use-performance-moon-drawing", true).commit();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // Under HH:mm the same sunrise, 5:45 AM, is now shown as 05:45.
        assertEquals("05:45", text(main, R.id.sun_rise_time));
        assertTrue(text(main, R.id.moon_distance), text(main, R.id.moon_distance).endsWith(" Miles"));
        assertTrue(((MoonView) moon).isImageHidden());

        shadowOf(main).clickMenuItem(R.id.action_calendar_today);
        // Today is formatted in Sofia to match the stored zone setting, because the today action
        // returns to the current day in that zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, y", Locale.getDefault());
        format.setTimeZone(SOFIA);
        assertEquals(format.format(new Date()), shownDate(main));
    }

    @Test
    public void drawerItemsOpenTheirScreensWithTheDateAndTheirIntents() {
        // No zone setting is stored in this test, so the day is Mar 3, 2026 at midnight in the
        // default zone.
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.MARCH, 3);
        MainActivity_ main = Host.launch(AppIntentFactory.create(RuntimeEnvironment.getApplication()).mainIntent(day));
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);

        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_phase_calendar));
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(SkyEventsActivity_.class.getName(), calendar.getComponent().getClassName());
        // Only the instant is compared, through getTime, so the extra need not be the same
        // Calendar object.
        assertEquals(day.getTime(), ((Calendar) calendar.getSerializableExtra("EXTRA_DATE_PARAMETER")).getTime());
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_zodiac));
        assertEquals(ZodiacActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        assertEquals(AboutActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_feedback));
        // Feedback starts a chooser, so only its action is checked.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_facebook));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://www.facebook.com/"));

        // Rate opens the market only where a market app exists.
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_rate_it));
        // No activity resolves market intents yet, so rating starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A handler is registered for a market search intent so that the package manager finds
        // one. After that, rating opens this app's details page.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
        main.onNavItemSelected(drawer.getMenu().findItem(R.id.nav_rate_it));
        assertEquals("market://details?id=com.ixrovel.dev.android.moon", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Fails with a cast or null error when the id is not a TextView in the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The date last set on the switcher. Robolectric's ViewAnimator shadow keeps a displayed child
     * of its own, while TextSwitcher.setText writes to getNextView(), which it leaves in place.
     */
    private static String shownDate(Activity activity) {
        // The text must be read from getNextView(), since Robolectric's ViewAnimator shadow keeps
        // its own displayed child.
        return ((TextView) ((TextSwitcher) activity.findViewById(R.id.current_date)).getNextView()).getText().toString();
    }

    private static void swipe(View view, float fromX, float toX) {
        // All three events share the same down time and y=100, and come 50 ms apart with a
        // midpoint move, so the view sees one horizontal drag from fromX to toX.
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
