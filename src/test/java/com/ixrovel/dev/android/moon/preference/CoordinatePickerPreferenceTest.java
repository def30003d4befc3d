/*
 * Exercises the coordinate preference on the location settings screen. Each test opens the screen,
 * clicks the preference to show the map dialog, taps the map and presses a dialog button, then
 * reads the stored floats and the summary. One test starts with nothing stored and checks that OK
 * saves the tapped point under both keys. The other starts from a stored point and checks that
 * Cancel leaves it unchanged. Auto-detection is switched off before each launch, and Host.reset
 * runs after each test.
 */
package com.ixrovel.dev.android.moon.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.activity.SettingsActivity;
import com.ixrovel.dev.android.moon.model.Latitude;
import com.ixrovel.dev.android.moon.model.Longitude;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoordinatePickerPreferenceTest {

    /**
     * These are the default preferences the screen writes, so the tests can seed values before
     * launch and read back what OK stored.
     */
    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void okStoresTheTappedPointUnderBothKeysAndShowsItFormatted() {
        preferences.edit().putBoolean("location_auto_detect", false).commit();
        SettingsActivity screen = openLocation();
        CoordinatePickerDialog dialog = openPicker(screen);
        // Nothing stored yet: the map opens on the default location of the screen's xml
        assertEquals(42.135406, dialog.mapView.getMapCenter().getLatitude(), 1e-4);
        assertEquals(24.74529, dialog.mapView.getMapCenter().getLongitude(), 1e-4);

        // The tap lands a quarter of the way in from the top-left corner, and the marker must move
        // to the map point under that pixel.
        tap(dialog.mapView, 0.25f, 0.25f);
        GeoPoint picked = dialog.marker.getPosition();
        // fromPixels turns the same quarter position back into a latitude, so the marker is
        // compared with the map's own projection rather than with a fixed number.
        assertEquals(dialog.mapView.getProjection().fromPixels(dialog.mapView.getWidth() / 4,
                dialog.mapView.getHeight() / 4).getLatitude(), picked.getLatitude(), 1e-6);
        // This makes sure the picked point differs from the default, so the stored values checked
        // below can only come from the tap.
        assertNotEquals(42.135406, picked.getLatitude(), 1e-3);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The preference holds floats, so the expected values are the picked doubles cast to float
        // and compared with zero tolerance.
        assertEquals((float) picked.getLatitude(), preferences.getFloat("preference-latitude", 0), 0);
        assertEquals((float) picked.getLongitude(), preferences.getFloat("preference-longitude", 0), 0);
        // The expected summary is each coordinate formatted by Latitude and Longitude, joined by a
        // comma and a space.
        String summary = new Latitude((float) picked.getLatitude()).format() + ", "
                + new Longitude((float) picked.getLongitude()).format();
        assertEquals(summary, picker(screen).getSummary().toString());
        // and again when the screen is opened anew
        assertEquals(summary, picker(openLocation()).getSummary().toString());
    }

    @Test
    public void theStoredPointShowsFormattedAndCancelKeepsIt() {
        preferences.edit().putBoolean("location_auto_detect", false).putFloat("preference-latitude", -33.8568f)
                .putFloat("preference-longitude", 151.2153f).commit();
        SettingsActivity screen = openLocation();
        // Worked value: 0.8568° × 60 = 51.408′, and 0.408 × 60 = 24.48″. The longitude's 55.09″
        // follows from the float 151.2153f being about 151.2153015, which gives 0.9181 × 60 ≈
        // 55.085″.
        assertEquals("-33° 51′ 24.48″ S, 151° 12′ 55.09″ E", picker(screen).getSummary().toString());
        CoordinatePickerDialog dialog = openPicker(screen);
        // With a point stored, the map opens centred on it rather than on the default.
        assertEquals(-33.8568, dialog.mapView.getMapCenter().getLatitude(), 1e-4);
        tap(dialog.mapView, 0.75f, 0.75f);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        // Cancel must not write anything, so both keys keep the exact floats seeded above.
        assertEquals(-33.8568f, preferences.getFloat("preference-latitude", 0), 0);
        assertEquals(151.2153f, preferences.getFloat("preference-longitude", 0), 0);
    }

    private static SettingsActivity openLocation() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PREFERENCES, "preference_location"));
    }

    private static CoordinatePickerPreference picker(SettingsActivity screen) {
        // Position 1 of the location screen must be the coordinate preference; the cast fails if
        // the order of the screen changes.
        return (CoordinatePickerPreference) ((SettingsActivity.SettingsFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("settings")).getPreferenceScreen().getPreference(1);
    }

    private static CoordinatePickerDialog openPicker(SettingsActivity screen) {
        picker(screen).performClick();
        Host.settle(100);
        // The dialog fragment is looked up under the preference class name plus ".DIALOG".
        return (CoordinatePickerDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(CoordinatePickerPreference.class.getName() + ".DIALOG");
    }

    private static void tap(MapView map, float x, float y) {
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() * x, map.getHeight() * y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, map.getWidth() * x, map.getHeight() * y, 0));
        // Idling the main looper for 500 ms lets any work the map posts after the tap run before
        // the marker is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void press(CoordinatePickerDialog dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        Host.settle(100);
    }
}
