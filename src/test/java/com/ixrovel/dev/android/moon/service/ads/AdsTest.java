/*
 * Checks ad banners two ways. Through the main screen, the provider stored in settings decides
 * which banner view fills the ad container, and analytics records both the screen view and the
 * provider's load event. Through the manager directly, repeated show calls keep the same banner
 * until the provider preference changes; the container is then rebuilt holding exactly one new
 * banner.
 */
package com.ixrovel.dev.android.moon.service.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.MainActivity_;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.AppIntentFactory;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void moonScreenShowsTheChosenProvidersBannerAndReportsItsEvents() {
        // Set before launch so the main screen's first ad load already uses this provider.
        PreferenceSettings.create(app).setAdsProvider(com.ixrovel.dev.android.moon.astronomy.LoginProvider.facebook);
        MainActivity_ main = Host.launch(AppIntentFactory.create(app).mainIntent(null));
        // Waits until the container exists and holds a single child. The settle afterwards gives
        // the load callback time to reach the tracker.
        Host.until(() -> main.findViewById(R.id.ad_container) != null
                && ((ViewGroup) main.findViewById(R.id.ad_container)).getChildCount() == 1);
        Host.settle(100);

        ViewGroup container = (ViewGroup) main.findViewById(R.id.ad_container);
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Each hit is a key/value map. The first match checks the hit type and screen name, the
        // second checks the event action and label.
        List<Map<String, String>> hits = AnalyticsTracker.getInstance(app).getTracker().getHits();
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> "screenview".equals(hit.get("&t"))
                && "Activity: Main".equals(hit.get("&cd"))));
        assertTrue(hits.toString(), hits.stream().anyMatch(hit -> "onAdLoaded".equals(hit.get("&ea"))
                && "facebook".equals(hit.get("&el"))));
    }

    @Test
    public void eachProviderBuildsItsBannerAndASwitchRebuildsIt() {
        // No provider is set in this test, so show builds a Google banner.
        DefaultAdsManager manager = new DefaultAdsManager(app, PreferenceSettings.create(app));
        LinearLayout container = new LinearLayout(app);
        manager.show(container);
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        Object google = container.getChildAt(0);
        // A second show with the provider unchanged keeps the existing view instead of replacing
        // it or adding another.
        manager.show(container);
        assertSame(google, container.getChildAt(0));

        // Writing the raw preference, without any setter, is enough, because the manager rereads
        // the provider on each show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app-ads-provider", "facebook").commit();
        manager.show(container);
        // Exactly one child proves the old banner was removed, not stacked under the new one.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
