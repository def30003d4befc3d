package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {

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

        TextView date = (TextView) ((TextSwitcher) main.findViewById(R.id.current_date)).getCurrentView();
        assertEquals(new SimpleDateFormat("MMM d, y", Locale.getDefault()).format(new Date()), date.getText().toString());
        String phase = ((TextView) main.findViewById(R.id.moon_phase)).getText().toString();
        assertTrue(phase, Arrays.asList("New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
                "Full moon", "Waning gibbous", "Third quarter", "Waning crescent").contains(phase));
    }
}
