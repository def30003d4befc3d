/*
 * Standalone screen, not built on the drawer base, that shows the zodiac sign and description for
 * one date. onCreate takes the date from saved state, else from the intent extra, else uses now in
 * the configured time zone. It then builds the calculator and formatter from the same settings and
 * draws the screen through updateZodiac. Swipes on the sign shift the date by one day in place,
 * while the date picker swaps in a new Calendar through changeDate. Both paths set the slide
 * direction of the date text before redrawing.
 */
package com.ixrovel.dev.android.moon.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.service.TextSwitcherAnimator;
import com.ixrovel.dev.android.moon.util.DateUtils;
import com.ixrovel.dev.android.moon.util.GestureHandler;
import com.ixrovel.dev.android.moon.view.StarView;

import java.util.Calendar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity that displays zodiac sign and selected date.
 */
public class ZodiacActivity extends AppCompatActivity implements GestureHandler.OnSwipeListener {

    private StarView starView;

    private TextView signView;

    private TextView descriptionView;

    private TextSwitcher dateSwitcher;

    private AppSettings preferences;

    private LunarCalculator signCalculator;

    private Formatter dateFormatter;

    /**
     * Shared by the picker, swipes and updateZodiac; onSwipe changes this object in place, while
     * changeDate replaces it.
     */
    private Calendar date;

    private LocalizedText localizedText;

    private TextSwitcherAnimator dateSlider;

    protected GestureHandler gestureListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zodiac);

        // Read before the saved state so that a saved date, if present, overrides the intent's
        // date.
        loadDateFromIntent();

        if (savedInstanceState != null) {
            date = (Calendar) savedInstanceState.getSerializable("date");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon finishes the activity directly instead of going through back
        // handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setTitle(R.string.nav_zodiac);

        preferences = PreferenceSettings.create(this);
        signCalculator = new DefaultLunarCalculator(preferences);
        localizedText = new ResourceLocalizedText(this, preferences);
        dateFormatter = new DefaultFormatter(localizedText, preferences);

        // Null here means neither the saved state nor the intent carried a date.
        if (date == null) {
            date = Calendar.getInstance(preferences.getTimeZone());
        }

        starView = (StarView) findViewById(R.id.star_view);
        descriptionView = (TextView) findViewById(R.id.zodiac_description);
        dateSwitcher = (TextSwitcher) findViewById(R.id.current_date);
        signView = (TextView) findViewById(R.id.zodiac_sign);
        signView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        dateSlider = new TextSwitcherAnimator(dateSwitcher,
                AnimationUtils.loadAnimation(this, R.anim.slide_in_left),
                AnimationUtils.loadAnimation(this, R.anim.slide_in_right),
                AnimationUtils.loadAnimation(this, R.anim.slide_out_left),
                AnimationUtils.loadAnimation(this, R.anim.slide_out_right)
        );

        final LayoutInflater inflater = LayoutInflater.from(this);

        // The switcher builds the child views it alternates between on each setText from this
        // layout.
        dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                return inflater.inflate(R.layout.fragment_moon_date_view, null);
            }
        });

        dateSwitcher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        gestureListener = new GestureHandler(this, this);
        // Only the sign view receives swipes; the handler reports them back through onSwipe.
        signView.setOnTouchListener(gestureListener);

        starView = (StarView) findViewById(R.id.star_view);
        // The star animation is on when the "animation-star-view" preference is unset.
        starView.setAnimation(preferences.getBoolean("animation-star-view", true));


        updateZodiac(date);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "date" to match the key read back in onCreate.
        outState.putSerializable("date", date);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the date field is updated here; the screen changes on the next updateZodiac.
        loadDateFromIntent();
    }

    private void loadDateFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("EXTRA_DATE_PARAMETER")) {
                date = (Calendar) extras.getSerializable("EXTRA_DATE_PARAMETER");
            }
        }
    }

    protected void showDatePicker() {
        // Captured once, so the dialog opens on and builds from the date shown when it was opened.
        final Calendar initial = date;

        DatePickerDialog datePicker = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The clone keeps the time of day and time zone of the shown date, and
                        // only year, month and day come from the picker. The picker's month is
                        // zero-based like Calendar's, so picking 5 March gives month 2.
                        Calendar date = (Calendar) initial.clone();
                        date.set(year, month, day);
                        changeDate(date);
                    }
                },
                initial.get(Calendar.YEAR),
                initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));
        // Back presses and touches outside do not dismiss the dialog; only its buttons close it.
        datePicker.setCancelable(false);
        datePicker.show();
    }

    private void updateZodiac(final Calendar date) {
        // The sign is computed from DateUtils.noon of the date instead of from its exact time.
        ZodiacSign sign = signCalculator.getZodiacSign(DateUtils.noon(date));
        int signDescriptionResId = 0;
        String code = "";
        // Each of the twelve signs maps to a one-letter code shown in signView and to its
        // description string resource.
        switch (sign) {
            case ARIES:
                code = "A";
                signDescriptionResId = R.string.aries_desc;
                break;
            case TAURUS:
                code = "B";
                signDescriptionResId = R.string.taurus_desc;
                break;
            case GEMINI:
                code = "C";
                signDescriptionResId = R.string.gemini_desc;
                break;
            case CANCER:
                code = "D";
                signDescriptionResId = R.string.cancer_desc;
                break;
            case LEO:
                code = "E";
                signDescriptionResId = R.string.leo_desc;
                break;
            case VIRGO:
                code = "F";
                signDescriptionResId = R.string.virgo_desc;
                break;
            case LIBRA:
                code = "G";
                signDescriptionResId = R.string.libra_desc;
                break;
            case SCORPIO:
                code = "H";
                signDescriptionResId = R.string.scorpio_desc;
                break;
            case SAGITTARIUS:
                code = "I";
                signDescriptionResId = R.string.sagittarius_desc;
                break;
            case CAPRICORN:
                code = "J";
                signDescriptionResId = R.string.capricorn_desc;
                break;
            case AQUARIUS:
                code = "K";
                signDescriptionResId = R.string.aquarius_desc;
                break;
            case PISCES:
                code = "L";
                signDescriptionResId = R.string.pisces_desc;
                break;
        }
        signView.setText(code);
        // Descriptions are stored as HTML and turned into styled text by toSpanned.
        descriptionView.setText(toSpanned(getString(signDescriptionResId)), TextView.BufferType.SPANNABLE);
        // The text is formatted from the date field, not from the parameter; every caller here
        // passes that same field.
        dateSwitcher.setText(dateFormatter.formatDate(this.date));
    }

    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        // API 24 and later take a mode flag, and FROM_HTML_MODE_LEGACY keeps the parsing of the
        // older one-argument call, which is deprecated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    private void changeDate(Calendar selected) {
        // A later date slides the text right to left, and an earlier or equal one left to right;
        // going from 10 May to 12 May uses RightToLeft.
        dateSlider.setDirection((date.getTimeInMillis() < selected.getTimeInMillis())
                ? TextSwitcherAnimator.Direction.RightToLeft : TextSwitcherAnimator.Direction.LeftToRight);
        // The picked Calendar replaces the field rather than being copied into it.
        date = selected;
        updateZodiac(date);
    }

    @Override
    public void onSwipe(int direction) {
        // Any direction other than ItemTouchHelper.LEFT counts as a swipe back.
        boolean isSwipeLeft = direction == ItemTouchHelper.LEFT;

        // A left swipe moves one day forward, and Calendar.add rolls over month ends, so 31
        // January becomes 1 February; any other swipe moves one day back.
        date.add(Calendar.DAY_OF_MONTH, isSwipeLeft ? 1 : -1);
        dateSlider.setDirection((isSwipeLeft) ? TextSwitcherAnimator.Direction.RightToLeft
                : TextSwitcherAnimator.Direction.LeftToRight);
        updateZodiac(date);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker googleTracker = AnalyticsTracker.getInstance(this).getTracker();
        googleTracker.setScreenName("Activity: Zodiac");
        googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
