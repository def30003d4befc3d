/*
 * Robolectric tests that check what WidgetUpdateService draws into both home-screen widget
 * providers and how it schedules its daily refresh. Creating a widget makes its provider's
 * onUpdate start the service, and runStartedServices then runs each queued service intent. The
 * tests read the rendered views from the shadow widget manager and compare their texts with values
 * recomputed by the same calculator, text and formatter classes at local noon in Tokyo. Image
 * sizes are checked in pixels at xhdpi, and the click target and repeating alarms are checked as
 * well. storeTokyo runs before each test and Host.reset after it; the last test checks next-phase
 * selection on either side of phase instants.
 */
package com.ixrovel.dev.android.moon.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.MainActivity_;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.model.Span;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * xhdpi gives a display density of 2.0, so px(42) is 84 and px(50) is 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WidgetUpdateServiceTest {

    /**
     * Matches the zone id that storeTokyo stores, so the expected noon and midnight use the
     * service's zone rather than the JVM default.
     */
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void storeTokyo() {
        // Disables the system time zone and location auto-detection so the service uses Tokyo and
        // these fixed coordinates, which are the same ones passed to getMoonRiseSet below; the
        // settings are committed before any service runs.
        Host.settings()
                .putBoolean("date-timezone-use-system", false).putString("date-timezone-id", "Asia/Tokyo")
                .putBoolean("location_auto_detect", false)
                .putFloat("preference-latitude", 35.68f).putFloat("preference-longitude", 139.69f).commit();
    }

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void providerUpdateSetsTodaysMoonOnBothWidgetsOpensTheMoonAndSchedulesMidnight() {
        // createWidget calls the provider's onUpdate, which only queues a service start; nothing
        // is rendered until runStartedServices.
        int phaseId = widgets.createWidget(MoonPhaseWidget.class, R.layout.moon_phase_widget);
        int extendedId = widgets.createWidget(ExtendedWidget.class, R.layout.widget_extended);
        runStartedServices();

        AppSettings settings = PreferenceSettings.create(app);
        LunarCalculator calculator = new DefaultLunarCalculator(settings);
        ResourceLocalizedText text = new ResourceLocalizedText(app, settings);
        DefaultFormatter formatter = new DefaultFormatter(null, settings);
        // Expected values use noon of the current Tokyo day.
        Calendar noon = DateUtils.noon(Calendar.getInstance(TOKYO));
        Span riseSet = calculator.getMoonRiseSet(noon, 35.68f, 139.69f);

        View phase = widgets.getViewFor(phaseId);
        // A missing rise time (null start) is expected as "--:--" inside rise_format; the set line
        // below treats a null end the same way.
        assertEquals(app.getString(R.string.rise_format, riseSet.getStart() == null ? "--:--" : formatter.formatTime(riseSet.getStart())),
                textOf(phase, R.id.widgetTextViewRise));
        assertEquals(app.getString(R.string.set_format, riseSet.getEnd() == null ? "--:--" : formatter.formatTime(riseSet.getEnd())),
                textOf(phase, R.id.widgetTextViewSet));
        // The phase widget's moon is 42dp, which is 84 px at density 2.0.
        assertEquals(px(42), moonBitmap(phase).getWidth());

        View extended = widgets.getViewFor(extendedId);
        assertEquals(text.getString(text.getMoonPhaseResId(calculator.getMoonInfo(noon).getType())),
                textOf(extended, R.id.widgetCurrentMoonPhase));
        // The next phase is the first principal phase after noon, as exercised by
        // nextPhaseIsTheFirstPrincipalPhaseAfterTheInstant.
        assertEquals(text.getString(text.getMoonPhaseResId(calculator.getMoonPhases(noon).findNextPosition(noon))),
                textOf(extended, R.id.widgetNextMoonPhase));
        assertEquals(text.getString(text.getZodiacResId(calculator.getZodiacSign(noon))),
                textOf(extended, R.id.widgetCurrentMoonZodiac));
        assertEquals(px(50), moonBitmap(extended).getHeight());

        // The click fires the intent attached to intent_target, and Robolectric records the
        // activity it starts.
        extended.findViewById(R.id.intent_target).performClick();
        assertEquals(MainActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Expected trigger is the next midnight in Tokyo, for example 15:00 UTC on the current day
        // if the test runs at 15:00 Tokyo time.
        Calendar midnight = DateUtils.midnight(Calendar.getInstance(TOKYO));
        midnight.add(Calendar.DATE, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exactly two alarms must exist after the service has run for these two widgets.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The 999 ms delta allows a sub-second difference between this midnight and the one
            // the service computed.
            assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs(), 999);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
    }

    @Test
    public void updateAllWidgetsAndTheMidnightAlarmUpdateEveryPlacedWidget() {
        int[] phaseIds = widgets.createWidgets(MoonPhaseWidget.class, R.layout.moon_phase_widget, 2);
        int extendedId = widgets.createWidget(ExtendedWidget.class, R.layout.widget_extended);
        // getNextStartedService removes each queued intent, so this empty loop discards the
        // providers' updates; any view checked afterwards can only come from updateAllWidgets.
        while (shadowOf(app).getNextStartedService() != null) {
            // the providers' own updates are left undone
        }

        WidgetUpdateService.updateAllWidgets(app);
        runStartedServices();
        // Both ids of the same provider are checked, so the update must cover every placed widget
        // and not only the first one.
        assertEquals(px(42), moonBitmap(widgets.getViewFor(phaseIds[0])).getWidth());
        assertEquals(px(42), moonBitmap(widgets.getViewFor(phaseIds[1])).getWidth());
        assertEquals(px(50), moonBitmap(widgets.getViewFor(extendedId)).getWidth());

        int lateId = widgets.createWidget(ExtendedWidget.class, R.layout.widget_extended);
        // The late widget's own update is discarded too, so the size check below passes only if
        // firing the alarm updates widgets that exist at firing time.
        while (shadowOf(app).getNextStartedService() != null) {
            // placed after the alarm was set: only the alarm updates it
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // fireAlarm sends the alarm's pending intent; the service start it queues is run by
            // runStartedServices.
            alarms.fireAlarm(alarm);
        }
        runStartedServices();
        assertEquals(px(50), moonBitmap(widgets.getViewFor(lateId)).getWidth());
    }

    @Test
    public void nextPhaseIsTheFirstPrincipalPhaseAfterTheInstant() {
        LunarCalculator calculator = new DefaultLunarCalculator(PreferenceSettings.create(app));
        // Published: full moon 2024-09-18 02:34 UT, new moon 2024-04-08 18:21 UT
        assertEquals(MoonPhase.FullMoon, nextPhase(calculator, 2024, Calendar.SEPTEMBER, 18, 2, 20));
        // Each pair of times straddles a phase instant from the comment above: the earlier time
        // must yield that phase, and the later one the next phase in the cycle.
        assertEquals(MoonPhase.LastQuarter, nextPhase(calculator, 2024, Calendar.SEPTEMBER, 18, 2, 50));
        assertEquals(MoonPhase.NewMoon, nextPhase(calculator, 2024, Calendar.APRIL, 8, 18, 5));
        assertEquals(MoonPhase.FirstQuarter, nextPhase(calculator, 2024, Calendar.APRIL, 8, 18, 40));
    }

    private static MoonPhase nextPhase(LunarCalculator calculator, int year, int month, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months are zero-based constants; seconds are zeroed but milliseconds keep the
        // current value, which is well within the minute margins.
        time.set(year, month, day, hour, minute, 0);
        return calculator.getMoonPhases(time).findNextPosition(time);
    }

    private void runStartedServices() {
        Intent intent;
        // Loops until the queue is empty, so service starts queued by these runs are also
        // executed; each intent gets a new service instance through onCreate and onStartCommand(0,
        // 1).
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(WidgetUpdateService.class, intent).create().startCommand(0, 1);
        }
    }

    private static String textOf(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static Bitmap moonBitmap(View widget) {
        // Assumes the service sets the image as a bitmap, so the drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widgetMoonView)).getDrawable()).getBitmap();
    }

    private int px(int dp) {
        // The cast truncates toward zero; at density 2.0 the values here are exact.
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }
}
