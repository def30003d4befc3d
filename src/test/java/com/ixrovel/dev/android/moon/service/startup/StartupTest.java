/*
 * Checks what application start leaves behind and how the location service refreshes the stored
 * position. The first test relies on the app object the runner created: crash reporting and the
 * social SDK are initialised, the zone id is saved, the sync account exists with a sync request,
 * and the notification loop was started. The location tests plant last-known positions in the
 * shadow LocationManager and run the refresh action synchronously. They then read latitude,
 * longitude and update time from default preferences.
 */
package com.ixrovel.dev.android.moon.service.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.service.location.LocationService;
import com.ixrovel.dev.android.moon.sync.AccountHelper;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences, where both the start-up chain and the location service write.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        Host.reset();
    }

    /**
     * MoonApp, created by the host before the test, ran its chain and queued its background tasks.
     */
    @Test
    public void appStartRunsTheChainAndTheBackgroundTasks() {
        assertTrue(ACRA.isInitialised());
        // Start-up work runs in the background, so the test waits for a started service and then
        // settles for the remaining tasks.
        Host.until(() -> shadowOf(app).peekNextStartedService() != null);
        Host.settle(200);
        assertTrue(FacebookSdk.isInitialized());

        // The saved zone id equals the JVM default zone.
        assertEquals(TimeZone.getDefault().getID(), preferences.getString("date-timezone-id", null));
        assertEquals(AccountHelper.getAccount(app), AccountManager.get(app).getAccountsByType("com.ixrovel.dev.android.moon")[0]);
        // At least one sync request reached the content resolver for the app's account.
        assertTrue(ShadowContentResolver.getStatus(AccountHelper.getAccount(app), Host.AUTHORITY).syncRequests > 0);
        // The first started service carries the LoopStart action.
        Intent loop = shadowOf(app).getNextStartedService();
        assertEquals("LoopStart", loop.getStringExtra("parameter-action"));
    }

    @Test
    public void locationRefreshStoresTheGpsFixFirstThenTheNetworkOne() {
        // The GPS reading is older (time 1000) than the network one (2000) yet is stored, so the
        // choice goes by provider order, not by recency.
        Location gps = fix(LocationManager.GPS_PROVIDER, 48.2, 16.37, 1000L);
        fix(LocationManager.NETWORK_PROVIDER, 50.1, 8.68, 2000L);
        refresh();
        assertEquals(48.2f, preferences.getFloat("preference-latitude", 0), 1e-4);
        assertEquals(16.37f, preferences.getFloat("preference-longitude", 0), 1e-4);
        // The stored update time is the reading's own time, not the wall clock.
        assertEquals(gps.getTime(), preferences.getLong("location_last_updated_time", 0));

        // With the GPS reading cleared, the refresh falls back to the network provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        refresh();
        assertEquals(50.1f, preferences.getFloat("preference-latitude", 0), 1e-4);
        assertEquals(2000L, preferences.getLong("location_last_updated_time", 0));
    }

    @Test
    public void locationStaysWhenAutoDetectIsOffOrNoFixExists() {
        // With no reading at all, the keys stay absent rather than being written as zeros.
        refresh();
        assertTrue(!preferences.contains("preference-latitude"));

        // With auto-detect off, an available reading is ignored.
        preferences.edit().putBoolean("location_auto_detect", false).commit();
        fix(LocationManager.GPS_PROVIDER, 48.2, 16.37, 1000L);
        refresh();
        assertTrue(!preferences.contains("preference-latitude"));
    }

    private Location fix(String provider, double latitude, double longitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
        return location;
    }

    private void refresh() {
        // The refresh flag selects the refresh action, and handleIntent runs it on the test
        // thread.
        Intent intent = new Intent(app, LocationService.class).putExtra(LocationService.refreshAction, true);
        Robolectric.buildIntentService(LocationService.class, intent).create().handleIntent();
    }
}
