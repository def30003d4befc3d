/*
 * Checks the lunar rules the moon screen relies on. It covers the phase band the calculator
 * returns at given UTC instants, which side and what share of the disc the eclipse shadow covers,
 * and moon rise and set times grouped into the local day. It also covers how the formatter renders
 * times, dates and lengths from settings. The phase and rise/set tests share one calculator and
 * pass every input explicitly. The formatter test reads live preferences, so in its second half it
 * changes the output of the same formatter instance by committing new values.
 */
package com.ixrovel.dev.android.moon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.astronomy.EventBody;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.model.RiseSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The rules the moon screen rests on, for Plovdiv (the default location) in Europe/Sofia.
 */
@RunWith(RobolectricTestRunner.class)
public class MoonRulesTest {

    /**
     * Both the day queried in moon() and the text printed by local() use this zone, so every
     * rise/set assertion compares local wall-clock times.
     */
    private static final TimeZone SOFIA = TimeZone.getTimeZone("Europe/Sofia");
    /**
     * One instance is shared by phaseAt and moon and is built with null. The tests give it the
     * instant, body and coordinates on each call.
     */
    private final DefaultLunarCalculator calculator = new DefaultLunarCalculator(null);

    /**
     * Almanac 2026 (UTC): full moon Jan 3 10:03, last quarter Jan 10 15:48, new moon Jan 18 19:52,
     * first quarter Jan 26 04:47.
     */
    @Test
    public void phaseBandsLieAroundTheQuartersAndWrapAtNewMoon() {
        // At the exact almanac instants the quarter phases come back. Two days either side of full
        // moon give the gibbous bands: waxing before and waning after.
        assertEquals(MoonPhase.FullMoon, phaseAt(2026, Calendar.JANUARY, 3, 10, 3));
        assertEquals(MoonPhase.WaxingGibbous, phaseAt(2026, Calendar.JANUARY, 1, 10, 0));
        assertEquals(MoonPhase.WaningGibbous, phaseAt(2026, Calendar.JANUARY, 5, 10, 0));
        assertEquals(MoonPhase.LastQuarter, phaseAt(2026, Calendar.JANUARY, 10, 15, 48));
        assertEquals(MoonPhase.WaningCrescent, phaseAt(2026, Calendar.JANUARY, 14, 0, 0));
        // Six hours before and six hours after the new-moon instant both still read as new moon,
        // so the band straddles the wrap from one cycle into the next.
        assertEquals(MoonPhase.NewMoon, phaseAt(2026, Calendar.JANUARY, 18, 13, 52));
        assertEquals(MoonPhase.NewMoon, phaseAt(2026, Calendar.JANUARY, 19, 1, 52));
        assertEquals(MoonPhase.WaxingCrescent, phaseAt(2026, Calendar.JANUARY, 22, 0, 0));
        assertEquals(MoonPhase.FirstQuarter, phaseAt(2026, Calendar.JANUARY, 26, 4, 47));
    }

    @Test
    public void shadowLiesLeftWhileWaxingAndCoversTheUnlitShare() {
        EclipseCalculator eclipse = new EclipseCalculator();
        // Inputs 0.3 and 0.5 give Left and 0.7 gives Right, so the boundary value 0.5 still
        // belongs to the left side.
        assertEquals(MoonDrawer.EclipseSide.Left, eclipse.getEclipseSide(0.3));
        assertEquals(MoonDrawer.EclipseSide.Left, eclipse.getEclipseSide(0.5));
        assertEquals(MoonDrawer.EclipseSide.Right, eclipse.getEclipseSide(0.7));
        // Both checks match (1 - input) * 100: 0.25 gives 75 and 1.0 gives 0.
        assertEquals(75f, eclipse.getEclipsePercentage(0.25), 1e-4);
        assertEquals(0f, eclipse.getEclipsePercentage(1.0), 1e-4);
    }

    /**
     * 2026 Jan 9 the moon rises only after midnight (none that day); Jan 25 it sets only after
     * midnight; Jun 21 it sets at 00:49, on the day itself.
     */
    @Test
    public void riseAndSetBelongToTheLocalDayAndMayBeMissing() {
        // A rise that happens after local midnight is not carried back into the queried day, so
        // getRise is null rather than an event of the next day.
        RiseSet jan9 = moon(2026, Calendar.JANUARY, 9);
        assertNull(jan9.getRise());
        assertEquals("2026-01-09 11:05", local(jan9.getSet()));
        // The same rule applies to the set: if no set falls inside the local day, getSet is null.
        assertNull(moon(2026, Calendar.JANUARY, 25).getSet());
        RiseSet jun21 = moon(2026, Calendar.JUNE, 21);
        // A set shortly after local midnight is kept because it lies on the queried local day,
        // even though it comes before that day's rise.
        assertEquals("2026-06-21 00:49", local(jun21.getSet()));
        assertEquals("2026-06-21 12:56", local(jun21.getRise()));
    }

    @Test
    public void timesDatesAndLengthsFollowTheSettings() {
        // Preferences, resources and locale come from the Robolectric application. The first group
        // of expected strings assumes the default 12-hour time pattern and kilometres.
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = PreferenceSettings.create(context);
        Formatter formatter = new DefaultFormatter(new ResourceLocalizedText(context, settings), settings);
        Calendar sunrise = Calendar.getInstance(SOFIA);
        sunrise.clear();
        sunrise.set(2026, Calendar.JANUARY, 3, 7, 50);

        assertEquals("7:50 AM", formatter.formatTime(sunrise));
        assertEquals("Jan 3, 2026", formatter.formatDate(sunrise));
        assertEquals("Jan 3", formatter.formatShortDate(sunrise));
        assertNull(formatter.formatTime(null));
        // The kilometre figure is printed with digit grouping and no fraction. The converted miles
        // keep three fraction digits.
        assertEquals("384,400 Kilometres", formatter.formatLength(384400, settings.getUnitsOfLength()));
        assertEquals("238,712.397 Miles", formatter.formatLength(384400, Formatter.LengthUnit.Mile));

        // The formatter is not recreated here, so these committed keys must change its very next
        // outputs. It therefore reads the settings on each call and does not cache them when it is
        // constructed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("time-format-pattern", "HH:mm")
                .putString("date-format-pattern", "dd.MM.yyyy").putString("preference-unit-of-length", "Mile").commit();
        assertEquals("07:50", formatter.formatTime(sunrise));
        assertEquals("03.01.2026", formatter.formatDate(sunrise));
        // getUnitsOfLength now returns Mile, so this call matches the explicit Mile call above.
        assertEquals("238,712.397 Miles", formatter.formatLength(384400, settings.getUnitsOfLength()));
    }

    /**
     * Builds the instant in UTC because the almanac times are UTC. clear() zeroes seconds and
     * milliseconds, so the quarter instants are hit exactly.
     */
    private MoonPhase phaseAt(int year, int month, int day, int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day, hour, minute);
        return calculator.getMoonInfo(utc).getType();
    }

    /**
     * Asks for the moon only, on the local day at fixed coordinates. Because of clear(), date.set
     * leaves the time at local midnight.
     */
    private RiseSet moon(int year, int month, int day) {
        Calendar date = Calendar.getInstance(SOFIA);
        date.clear();
        date.set(year, month, day);
        return calculator.getBodyTimes(date, new EventBody[]{EventBody.MOON}, 42.135406f, 24.74529f)
                .getRiseSet(EventBody.MOON);
    }

    /**
     * Formats in the local zone, so the assertions do not depend on the JVM default zone.
     */
    private static String local(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(SOFIA);
        return format.format(time.getTime());
    }
}
