/*
 * Builds a 90 × 50 moon bitmap half eclipsed on the right, once with the image shown and once with
 * it hidden. It checks that each bitmap has exactly the requested width and height.
 */
package com.ixrovel.dev.android.moon.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.ixrovel.dev.android.moon.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoonImageBuilderTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void drawsTheMoonOnABitmapOfTheGivenWidthAndHeight() {
        Application app = RuntimeEnvironment.getApplication();
        // The non-square size catches width and height being swapped.
        for (boolean plainDisc : new boolean[]{false, true}) {
            Bitmap moon = new MoonImageBuilder(app, PreferenceSettings.create(app))
                    .setWidth(90).setHeight(50).setImageHidden(plainDisc)
                    .setEclipseSide(MoonDrawer.EclipseSide.Right).setEclipsePercentage(50).build();
            assertEquals(90, moon.getWidth());
            assertEquals(50, moon.getHeight());
        }
    }
}
