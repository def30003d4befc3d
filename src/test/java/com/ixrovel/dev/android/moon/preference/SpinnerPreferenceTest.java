/*
 * Checks the spinner preferences on the time settings screen through the rows of the settings
 * fragment's list. A seeded pattern must select its entry, and a new selection must store a value
 * that PreferenceSettings reads back. The zone spinner must stay disabled until the row before it
 * is clicked. Each check reads back through PreferenceSettings.create or a fresh launch of the
 * screen, after Host.settle.
 */
package com.ixrovel.dev.android.moon.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.SettingsActivity;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SpinnerPreferenceTest {

    private final SharedPreferences preferences =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void aStoredValueSelectsItsEntryAndAChoiceStoresItsValue() {
        preferences.edit().putString("time-format-pattern", "HH:mm").commit();
        SettingsActivity screen = openTime();
        // Row 0 is the time format spinner, and the "HH:mm" stored beforehand is entry 1.
        assertEquals(1, spinner(screen, 0).getSelectedItemPosition());
        assertEquals("HH:mm", PreferenceSettings.create(screen).getTimeFormatPattern());

        // Entry 2 of the row 1 spinner stores the date pattern "yyyy-MM-dd".
        spinner(screen, 1).setSelection(2);
        Host.settle(100);
        assertEquals("yyyy-MM-dd", PreferenceSettings.create(screen).getDateFormatPattern());
        // the choice survives a new screen
        assertEquals(2, spinner(openTime(), 1).getSelectedItemPosition());
    }

    @Test
    public void theTimeZoneSpinnerStoresTheZoneUsedOnceTheSystemZoneIsOff() {
        SettingsActivity screen = openTime();
        // Row 3, the zone spinner, starts disabled, and clicking row 2 enables it.
        assertFalse(row(screen, 3).isEnabled());
        row(screen, 2).performClick();
        Host.settle(100);
        assertTrue(row(screen, 3).isEnabled());

        String[] zones = TimeZone.getAvailableIDs();
        // The index is right only if the spinner lists the zone IDs in this same sorted order.
        // binarySearch needs the sorted array and returns a negative value when the ID is absent.
        Arrays.sort(zones);
        spinner(screen, 3).setSelection(Arrays.binarySearch(zones, "Europe/Sofia"));
        Host.settle(100);
        assertEquals("Europe/Sofia", PreferenceSettings.create(screen).getTimeZone().getID());
    }

    private static SettingsActivity openTime() {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.EXTRA_PREFERENCES, "preference_time"));
    }

    private static View row(SettingsActivity screen, int position) {
        RecyclerView list = ((SettingsActivity.SettingsFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("settings")).getListView();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // positions used must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Spinner spinner(SettingsActivity screen, int position) {
        return (Spinner) row(screen, position).findViewById(R.id.spinner);
    }
}
