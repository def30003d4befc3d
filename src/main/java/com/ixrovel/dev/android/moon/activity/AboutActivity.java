/*
 * Shows the about screen as a library-list fragment inside the drawer base class, using the
 * activity itself as the value passed to fragment creation. On a fresh start, the base's
 * setContentView calls checkCurrentNavItem, which here loads the fragment. After a restore, the
 * base finds the fragment again by the tag from getFragmentTag. Up navigation goes through
 * onBackPressed, and each resume reports a screen view.
 */
package com.ixrovel.dev.android.moon.activity;

import android.content.Context;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;

public class AboutActivity extends BaseDrawerActivity<Context, LibsSupportFragment> {

    @Override
    protected int getNavItemId() {
        // Zero makes the base skip marking any drawer item as checked.
        return 0;
    }

    @Override
    protected int getTitleResId() {
        return R.string.about;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // These must follow super, which installs the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean processed;
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                processed = true;
                // Going through onBackPressed lets an open drawer close first instead of leaving
                // the screen.
                onBackPressed();
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    protected void checkCurrentNavItem() {
        super.checkCurrentNavItem();
        // The activity itself is the Context the fragment builder reads its strings from.
        loadFragment(this);
    }

    @Override
    protected LibsSupportFragment createFragment(Context context) {
        return new LibsBuilder()
                .withActivityStyle(Libs.ActivityStyle.DARK)
                .withActivityTitle(context.getString(R.string.about))
                .withAboutIconShown(true)
                .withAboutVersionShown(true)
                .withAboutDescription(context.getString(R.string.about_description))
                .supportFragment();
    }

    @Override
    String getFragmentTag() {
        return LibsSupportFragment.class.getSimpleName();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Tracker googleTracker = AnalyticsTracker.getInstance(this).getTracker();
        googleTracker.setScreenName("Activity: About");
        googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
