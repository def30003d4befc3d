/*
 * Drives one start of the app under Robolectric, configured by system properties. It optionally
 * sets the REST base URL, builds LauncherActivity and launches whatever activity it starts next,
 * then waits for and runs the requested sync. It optionally opens a drawer item, then renders the
 * screen's decor view to a PNG and prints its visible texts. Host supplies the launching, the
 * main-looper settling and the sync running.
 */
package com.ixrovel.dev.android.moon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.activity.BaseDrawerActivity;
import com.ixrovel.dev.android.moon.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The app's start with Robolectric as its host (README: start.sh). It points the REST clients at
 * -Dmoon.server, launches LauncherActivity, runs the sync the app requests, opens the drawer item
 * -Dmoon.nav if given, then writes a PNG of the screen to -Dmoon.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("moon.server", "");
        // An empty value keeps the app's default REST URL.
        if (!server.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("rest-base-url", server).commit();
        }
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The screen under test is the activity LauncherActivity starts, taken from the shadow's
        // record of started intents.
        Activity screen = Host.launch(shadowOf(launcher).getNextStartedActivity());
        // Prints null when no sync was requested within Host's ten-second wait.
        System.out.println("sync: " + Host.runRequestedSync());
        // Running the looper lets results that background threads post to the main thread reach
        // the views before drawing.
        Host.settle(3000);

        String nav = System.getProperty("moon.nav", "");
        if (!nav.isEmpty()) {
            NavigationView drawer = (NavigationView) screen.findViewById(R.id.nav_view);
            // The property is a resource entry name in the app's package, turned here into the
            // menu item id.
            int itemId = screen.getResources().getIdentifier(nav, "id", screen.getPackageName());
            ((BaseDrawerActivity<?, ?>) screen).onNavItemSelected(drawer.getMenu().findItem(itemId));
            // If the item starts no activity, the current screen stays and is the one drawn.
            Intent next = shadowOf(screen).getNextStartedActivity();
            System.out.println("started: " + next);
            if (next != null && next.getComponent() != null) {
                screen = Host.launch(next);
                Host.settle(8000);
            }
        }

        View root = screen.getWindow().getDecorView();
        // A zero width or height would make createBitmap throw, so this relies on the activity
        // having been laid out by setup and the settle calls.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without the property the image goes to screen.png in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("moon.png", "screen.png"))) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);
    }

    private void printTexts(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without a positive id print "-" instead of a resource name.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in drawing order, so texts print top-down as the
            // tree nests.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
