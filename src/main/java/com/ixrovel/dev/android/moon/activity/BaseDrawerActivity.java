/*
 * Base for screens that combine a toolbar, a navigation drawer and one content fragment. A
 * subclass sets its layout through setContentView, which binds the views and wires the drawer. On
 * a fresh start it then calls checkCurrentNavItem, which subclasses override to call loadFragment.
 * That runs createFragment and then onFragmentCreated, which fades out the loader, stores the
 * fragment and puts it in the content container under getFragmentTag; after a restore, onCreate
 * instead looks the fragment up by that tag. A tapped drawer item waits in pendingMenuItem until
 * the drawer has closed, is then mapped to an intent and started for a result, and a RESULT_OK
 * reply refreshes the fragment.
 */
package com.ixrovel.dev.android.moon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.events.BaseFragment;
import com.ixrovel.dev.android.moon.service.IntentFactory;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for activities with a navigation drawer.
 *
 * @param <DT> date type
 * @param <FT> fragment type
 */
public abstract class BaseDrawerActivity<DT, FT extends Fragment> extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Code for every launchIntent call; onActivityResult reacts only to replies carrying it, here
     * 1000.
     */
    protected final int requestCode = 1000;
    protected Toolbar toolbar;
    protected NavigationView navigationView;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerLayout drawerLayout;
    protected IntentFactory navigator;
    protected LinearLayout loadingLayout;
    /**
     * Drawer item tapped but not yet acted on; set in onNavigationItemSelected, then consumed and
     * cleared in onNavItemSelected once the drawer has closed.
     */
    protected MenuItem pendingMenuItem;
    protected FT fragment;
    /**
     * True when onCreate got no saved state; decides whether setContentView loads a new fragment.
     */
    private boolean isFreshStart;
    private static final String TAG = LogUtils.tagFor(SkyEventsActivity.class);


    public BaseDrawerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFreshStart = savedInstanceState == null;
        if (!isFreshStart) {
            String tag = this.getFragmentTag();
            LogUtils.debug(TAG, "getting fragment from support manager with tag = %s", tag);
            if (tag != null) {
                // The fragment manager keeps the fragment across recreation, so it is found by tag
                // instead of being built again; findFragmentByTag gives null if nothing was
                // committed under that tag.
                fragment = (FT) this.getSupportFragmentManager().findFragmentByTag(tag);
                this.onFragmentShown(fragment);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void checkCurrentNavItem() {
        int navItemId = this.getNavItemId();
        if (navItemId != 0)
            this.setNavItemChecked(navItemId, true);
    }

    protected void setNavItemChecked(int navItemId, boolean checked) {
        MenuItem navItem = navigationView.getMenu().findItem(navItemId);
        assert (navItem != null);
        navItem.setChecked(checked);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        loadingLayout = (LinearLayout) this.findViewById(R.id.fragment_loader);
        // A fragment that is already present, as after the restore in onCreate, needs no loading
        // indicator, so the loader is hidden at once instead of faded.
        if (this.loadingLayout != null && this.fragment != null) {
            this.loadingLayout.setVisibility(View.GONE);
        }

        // Layouts without a nav_view get no drawer; drawerLayout then stays null, which
        // onBackPressed checks for.
        if (navigationView != null) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(
                    this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Handle the actual change after the drawer transition has finished
                    onNavItemSelected(pendingMenuItem);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
            // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
            drawerToggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);
        }

        int titleResId = this.getTitleResId();
        if (titleResId != 0) {
            setTitle(titleResId);
        }

        // Only a fresh start loads a fragment; after a restore, the one found in onCreate is
        // reused.
        if (isFreshStart) {
            this.checkCurrentNavItem();
        }
    }

    /**
     * A null item means the drawer closed with no new item picked, for example when it was closed
     * by back or by tapping the current screen's item, and nothing happens. Ids outside the switch
     * produce no intent, so nothing is launched for them either.
     */
    public void onNavItemSelected(MenuItem item) {
        if (item != null) {
            int id = item.getItemId();
            Intent intent = null;
            switch (id) {
                case R.id.nav_moon:
                    intent = navigator.mainIntent(this.getCurrentDate());
                    break;
                case R.id.nav_phase_calendar:
                    intent = navigator.skyEventsIntent(this.getCurrentDate());
                    break;
                case R.id.nav_zodiac:
                    intent = navigator.zodiacIntent(this.getCurrentDate());
                    break;
                case R.id.nav_feedback:
                    intent = navigator.feedbackIntent();
                    break;
                case R.id.nav_rate_it:
                    intent = navigator.rateAppIntent();
                    break;
                case R.id.nav_facebook:
                    intent = navigator.facebookIntent();
                    break;
                case R.id.nav_settings:
                    intent = navigator.settingsIntent();
                    break;
                case R.id.nav_about:
                    intent = navigator.aboutIntent();
                    break;
            }

            // Cleared before launching so that a later close of the drawer does not repeat the
            // navigation.
            this.pendingMenuItem = null;

            if (intent != null) {
                this.launchIntent(intent);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Tapping the current screen's own item clears the pending item and leaves the drawer
        // open, so no screen opens.
        if (menuItem.getItemId() == getNavItemId()) {
            pendingMenuItem = null;
        } else {
            // remember the item until the drawer has closed
            pendingMenuItem = menuItem;
            // Close the navigation drawer
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Launch activity and wait for result.
     *
     * @param intent activity to launch
     */
    protected void launchIntent(Intent intent) {
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * Refresh data in current fragment.
     */
    protected void refreshFragment() {
        // Only BaseFragment instances are refreshed, through onTimeZoneChanged; any other fragment
        // type is left unchanged.
        if (this.fragment != null && this.fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) this.fragment;
            baseFragment.onTimeZoneChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code get only the default handling.
        if (requestCode == this.requestCode) {
            LogUtils.debug(TAG, ":onActivityResult(%s,%s,?)", requestCode, resultCode);
            // Any other result, including the canceled result that a plain back press leaves,
            // keeps the fragment as it was.
            if (resultCode == Activity.RESULT_OK) {
                this.refreshFragment();
            }
        }
    }

    /**
     * Date passed to the navigation intents.
     *
     * @return the date, or null by default
     */
    protected Calendar getCurrentDate() {
        return null;
    }

    /**
     * @param object Parameter used to instantiate the fragment
     */
    protected void createAndShowFragment(Object object) {
        // The cast to DT is unchecked; a value of the wrong type fails with ClassCastException
        // only when the subclass's createFragment receives it.
        this.showFragment(this.createFragment((DT) object));
    }

    /**
     * Hands the created fragment over to {@link #onFragmentCreated}.
     */
    protected void showFragment(Object fragment) {
        this.onFragmentCreated((FT) fragment);
    }

    /**
     * Creates and shows the fragment.
     *
     * @param object anything
     */
    protected void loadFragment(DT object) {
        this.createAndShowFragment(object);
    }

    /**
     * Creates the fragment; subclasses must override it.
     *
     * @return the fragment.
     */
    protected FT createFragment(DT date) {
        LogUtils.debug(TAG, ":createFragmentInBackground(%s)", date);
        // Reached only when a subclass that loads a fragment does not override this method.
        throw new RuntimeException("Not implemented");
    }

    /**
     * Handles the new fragment: fades out the loading layout and shows the fragment.
     *
     * @param newFragment the create fragment.
     */
    protected void onFragmentCreated(FT newFragment) {
        LogUtils.debug(TAG, ":onFragmentCreated");
        // The hook runs before this.fragment is updated, so it gets the new fragment as its
        // parameter while the field still holds the previous one.
        this.onFragmentShown(newFragment);
        if (loadingLayout != null) {
            LogUtils.debug(TAG, ":onFragmentCreated > fade out the loading layout");

            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // A fixed 1000 ms duration replaces whatever duration the fade_out resource sets.
            fadeOut.setDuration(1000);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An animation does not change a view's visibility, so without this the loader
                    // would reappear once the fade ended.
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            loadingLayout.startAnimation(fadeOut);
        }
        // Must be set before showFragments, which commits whatever this.fragment holds.
        this.fragment = newFragment;
        this.showFragments();
    }

    /**
     * Hook called with the fragment before it is shown; does nothing by default.
     */
    protected void onFragmentShown(FT newFragment) {
    }

    protected void showFragments() {
        LogUtils.debug(TAG, ":showFragments");
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // The first pair animates the fragment entering and leaving; the second pair applies when
        // the transaction is popped from the back stack.
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in,
                R.anim.fade_out);
        // Replace removes any fragment already in the container, and this tag is what onCreate
        // uses to find the fragment after recreation.
        transaction.replace(R.id.fragment_calendar_content, fragment,
                this.getFragmentTag());

        transaction.commit();
    }

    /**
     * Fragment tag.
     *
     * @return fragment tag as string.
     */
    abstract String getFragmentTag();

    /**
     * Navigation item id.
     *
     * @return navigation item id
     */
    abstract protected int getNavItemId();

    /**
     * Title
     *
     * @return resource id
     */
    abstract protected int getTitleResId();


}
