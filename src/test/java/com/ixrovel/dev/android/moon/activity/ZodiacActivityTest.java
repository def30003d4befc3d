/*
 * Drives the zodiac screen end to end. Settings are stored first, then the activity is launched
 * with a date extra. Swipes on the sign glyph and picks from the date dialog then change the day.
 * Each state is checked through the date switcher, the sign letter and the start of the
 * description. The helpers feed raw touch sequences and dialog clicks into the views and call
 * Host.settle after each one before anything is asserted. Host.reset runs after the test.
 */
package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.view.StarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ZodiacActivityTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void showsTheMoonsSignAtNoonSwipesADayEachWayAndPicksADate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fixed Sofia zone and the star animation switch are committed before launch so the
        // screen starts with them, and the star view is checked below for the animation flag.
        Host.settings().putBoolean("date-timezone-use-system", false)
                .putString("date-timezone-id", "Europe/Sofia").putBoolean("animation-star-view", false).commit();
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Europe/Sofia"));
        // clear zeroes every field, so after set the extra holds midnight of Nov 8 in Sofia rather
        // than the current time of day.
        date.clear();
        date.set(2022, Calendar.NOVEMBER, 8);
        ZodiacActivity zodiac = Host.launch(new Intent(app, ZodiacActivity.class).putExtra("EXTRA_DATE_PARAMETER", date));

        // Published: total lunar eclipse of 2022-11-08, the Moon at 16° Taurus
        assertScreen(zodiac, "Nov 8, 2022", "B", "Moon in Taurus");
        // The star view's animate field is private, so reflection reads it to confirm that the
        // stored animation-star-view false reached the view.
        Field animate = StarView.class.getDeclaredField("animate");
        animate.setAccessible(true);
        assertFalse(animate.getBoolean(zodiac.findViewById(R.id.star_view)));

        // A negative dx drags leftwards and moves one day forward, from Nov 8 to Nov 9; the two
        // rightward drags that follow step back two days, to Nov 7.
        fling(zodiac.findViewById(R.id.zodiac_sign), -300);
        assertEquals("Nov 9, 2022", dateText(zodiac));
        fling(zodiac.findViewById(R.id.zodiac_sign), 300);
        fling(zodiac.findViewById(R.id.zodiac_sign), 300);
        assertEquals("Nov 7, 2022", dateText(zodiac));

        // Published: total lunar eclipse of 2025-03-14 at 24° Virgo; total solar eclipse of
        // 2024-04-08 at 19° Aries
        pickDate(zodiac, 2025, Calendar.MARCH, 14);
        assertScreen(zodiac, "Mar 14, 2025", "F", "Moon in Virgo");
        pickDate(zodiac, 2024, Calendar.APRIL, 8);
        assertScreen(zodiac, "Apr 8, 2024", "A", "Moon in Aries");
    }

    private static void assertScreen(ZodiacActivity zodiac, String date, String letter, String description) {
        assertEquals(date, dateText(zodiac));
        assertEquals(letter, ((TextView) zodiac.findViewById(R.id.zodiac_sign)).getText().toString());
        String text = ((TextView) zodiac.findViewById(R.id.zodiac_description)).getText().toString();
        // text is passed as the failure message, so a mismatch prints the whole description.
        assertTrue(text, text.startsWith(description));
    }

    private static String dateText(ZodiacActivity zodiac) {
        // Robolectric's ViewAnimator shadow keeps its own displayed child, so the real
        // TextSwitcher.setText always writes the view that getNextView returns.
        return ((TextView) ((TextSwitcher) zodiac.findViewById(R.id.current_date)).getNextView()).getText().toString();
    }

    private static void fling(View view, float dx) {
        long start = SystemClock.uptimeMillis();
        // The drag is centred on the view: with dx -300 on a view W wide it starts at W/2 + 150
        // and ends at W/2 - 150.
        float x = view.getWidth() / 2f - dx / 2;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart spread dx evenly, so the up event at 50 ms ends a steady motion
        // instead of a single jump.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        Host.settle(50);
    }

    private static void pickDate(ZodiacActivity zodiac, int year, int month, int day) {
        zodiac.findViewById(R.id.current_date).performClick();
        // ShadowDialog.getLatestDialog returns the dialog that the click on the date just showed,
        // and updateDate sets the picker before OK is pressed.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(50);
    }
}
