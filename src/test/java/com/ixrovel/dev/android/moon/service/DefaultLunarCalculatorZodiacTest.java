/*
 * Checks that DefaultLunarCalculator changes sign exactly where the Moon's ecliptic longitude from
 * MoonPosition crosses a multiple of 30°. The test steps hourly through 28 days and bisects each
 * hour in which the 30° band changes, down to a second. It then asks the calculator for the sign
 * five minutes either side of the crossing. It also requires each of the twelve signs to be
 * entered.
 */
package com.ixrovel.dev.android.moon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.astro.engine.MoonPosition;
import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;
import com.ixrovel.dev.android.moon.util.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DefaultLunarCalculatorZodiacTest {

    private static final long MINUTE = 60000L;

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void signChangesToTheNextOneWhereTheMoonCrossesEachThirtyDegrees() throws Exception {
        LunarCalculator calculator = new DefaultLunarCalculator(PreferenceSettings.create(RuntimeEnvironment.getApplication()));
        ZodiacSign[] signs = ZodiacSign.values();
        boolean[] entered = new boolean[12];
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.set(2024, Calendar.APRIL, 1, 0, 0, 0);
        // A little more than one sidereal month: the moon enters every sign
        for (long time = start.getTimeInMillis(); time < start.getTimeInMillis() + 28 * 24 * 60 * MINUTE; time += 60 * MINUTE) {
            int band = band(time);
            int next = band(time + 60 * MINUTE);
            // The bisection keeps before in the old band and after in the new one, halving the gap
            // until it is at most 1000 ms.
            if (next != band) {
                long before = time;
                long after = time + 60 * MINUTE;
                while (after - before > 1000) {
                    long middle = (before + after) / 2;
                    if (band(middle) == band) {
                        before = middle;
                    } else {
                        after = middle;
                    }
                }
                // The five-minute margin keeps the check clear of small timing differences between
                // the calculator and the reference. signs[band] assumes the enum lists the signs
                // in 30° order from 0°.
                assertEquals(signs[band], calculator.getZodiacSign(at(before - 5 * MINUTE)));
                assertEquals(signs[next], calculator.getZodiacSign(at(after + 5 * MINUTE)));
                entered[next] = true;
            }
        }
        for (int i = 0; i < 12; i++) {
            assertTrue(signs[i].name(), entered[i]);
        }
    }

    private static int band(long millis) throws Exception {
        double centuries = DateUtils.julianCenturies(DateUtils.toAstroDate(at(millis), true));
        // Example: 47° / 30 = 1.57, which truncates to band 1; % 12 folds an exact 360° back to
        // band 0.
        return (int) (Math.toDegrees(new MoonPosition(centuries).getEclipticLongitude()) / 30) % 12;
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Sofia"));
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
