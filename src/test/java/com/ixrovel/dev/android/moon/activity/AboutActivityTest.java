/*
 * Launches the about screen through Host and checks four things in turn: the action-bar title, the
 * description text shown in the AboutLibraries layout, that the library list names five expected
 * libraries, and that the home menu item finishes the activity. Host.reset runs after the test.
 */
package com.ixrovel.dev.android.moon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.Host;
import com.ixrovel.dev.android.moon.R;
import com.mikepenz.aboutlibraries.ui.item.LibraryItem;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void tearDown() {
        Host.reset();
    }

    @Test
    public void showsTheAppsDescriptionAndTheLibrariesItUsesAndUpLeaves() {
        AboutActivity_ about = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AboutActivity_.class));
        assertEquals("About", about.getSupportActionBar().getTitle().toString());

        // The description is read only once this lookup by the AboutLibraries id returns non-null.
        Host.until(() -> about.findViewById(com.mikepenz.aboutlibraries.R.id.aboutDescription) != null);
        assertEquals(about.getString(R.string.about_description),
                ((TextView) about.findViewById(com.mikepenz.aboutlibraries.R.id.aboutDescription)).getText().toString());
        RecyclerView list = (RecyclerView) about.findViewById(com.mikepenz.aboutlibraries.R.id.cardListView);
        List<String> names = new ArrayList<>();
        // The adapter can hold items of other types, so only LibraryItem entries add a name.
        for (Object item : ((ItemAdapter<IItem>) list.getAdapter()).getAdapterItems()) {
            if (item instanceof LibraryItem) {
                names.add(((LibraryItem) item).library.getLibraryName());
            }
        }
        for (String library : new String[]{"AboutLibraries", "Calligraphy", "FastAdapter", "Jackson", "OkHttp"}) {
            // The failure message is the whole collected list, so a failing run shows which names
            // were found; the list may also hold libraries beyond these five.
            assertTrue(names.toString(), names.contains(library));
        }

        // The home item is clicked through the activity's shadow and must make the activity finish
        // itself.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
