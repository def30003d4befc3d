package com.ixrovel.dev.android.moon.events;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.astronomy.EventBody;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.model.RiseSet;
import com.ixrovel.dev.android.moon.model.RiseSetIndex;
import com.ixrovel.dev.android.moon.model.TimeIndex;
import com.ixrovel.dev.android.moon.model.TimedCoordinate;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.service.AnalyticsTracker;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.EclipseCalculator;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.service.ads.AdsDisplay;
import com.ixrovel.dev.android.moon.service.ads.DefaultAdsManager;
import com.ixrovel.dev.android.moon.service.ads.ProviderAdsDisplay;
import com.ixrovel.dev.android.moon.util.DateUtils;
import com.ixrovel.dev.android.moon.util.GestureHandler;
import com.ixrovel.dev.android.moon.util.LogUtils;
import com.ixrovel.dev.android.moon.view.MoonView;
import com.ixrovel.dev.android.moon.view.StarView;

import java.util.Calendar;

/**
 * Fragment which displays the moon, the sun and moon phase events 
 *
 */
public class MoonFragment extends BaseFragment implements GestureHandler.OnSwipeListener {

    private static final String logTag = LogUtils.tagFor(MoonFragment.class);

    /**
	 * Different slide transitions, which are used when changing the displayed day or setting a new date  
	 */
	private enum SlideDirection {
		/**
		 * From left to right
		 */
		LeftToRight,
		
		/**
		 * From right to left
		 */
		RightToLeft
	}	
	
    /**
     * The date displayed by the fragment.
     * If no date is set during creation the current moment is used.
     */
    protected Calendar currentDate;
    
    /**
     * The slide in animation when the next day is displayed
     */
    protected Animation slideInRight;
    /**
     * The slide out animation when the next day is displayed
     */
    protected Animation slideOutLeft;

    /**
     * The slide out animation when the previous day is displayed
     */
    protected Animation slideOutRight;
    
    /**
     * The slide in animation when the previous day is displayed
     */
    protected Animation slideInLeft;
    
    /**
     * Used to display time and date of different events
     */
    protected Formatter timeFormatter;
    /**
     * Used for the retrieval and calculation of different events like rise, set or phase transition.
     */
    protected LunarCalculator moonCalculator;
    /**
     * Used to decide if the displayed moon is waxing or waning
     */
    protected EclipseCalculator orientationHelper;
    
    /**
     * Used to gain access to REST API
     */
    protected EventRepository eventRepository;
    
    /**
     * The application preferences.
     */
    protected AppSettings preferences;

    /**
     * Used to translate the resource codes to text 
     */
    protected LocalizedText textFormatter;
    
    /**
     * The view containing the moon
     */
    protected MoonView moonView;
   
    /**
     * The view container where the ads will be displayed
     */
    protected LinearLayout adContainer;
    
    /**
     * The view used to display the stars on request
     */
    protected StarView starView;
    
    /**
     * Helper class used to handle all gestures which will be triggered in the current fragment
     */
    protected GestureHandler swipeListener;    
    
    /**
     * Fields displaying the rise and set times of the moon and the sun
     */
    protected android.widget.TextView moonRiseView, moonSetView, sunRiseView, sunSetView;
    
    /**
     * The TextSwitcher used to display the current time and date
     */
    protected TextSwitcher dateSwitcher;
    
    /**
     * Field used to display moon phase
     */
    protected android.widget.TextView phaseView;

    /**
     * Field used to display amount of visible moon
     */
    protected android.widget.TextView visibilityView;
    
    /**
     * Field used to show the distance between the earth and the moon
     */
    protected android.widget.TextView distanceView;    
    
    /**
     * Fields used to display the dates of the moon phases
     */
    protected android.widget.TextView fullMoonView, thirdQuarterView, newMoonView, firstQuarterView;
    
    /**
     * Interface used to display different types of ads
     */
    private AdsDisplay adsDisplay;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	LogUtils.debug(logTag, ":onCreate(%s)", savedInstanceState);
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // first inject the preferences because the other classes use those preferences during construction
        this.preferences = PreferenceSettings.create(context);
        this.adsDisplay = new ProviderAdsDisplay(context, preferences);
        this.adsDisplay = new DefaultAdsManager(context, preferences);
        // eventRepository must already be set at this point. BoundMoonFragment assigns it in initialize
        // before calling super.onCreate.
        this.moonCalculator = new DefaultLunarCalculator(preferences, this.eventRepository); // depends on preferences 
        this.textFormatter = new ResourceLocalizedText(context, preferences);
        this.timeFormatter = new DefaultFormatter(this.textFormatter, preferences);
        this.orientationHelper = new EclipseCalculator();
        
        // currentDate may already hold a date restored from saved state before this runs. Only a
        // fresh fragment falls back to now, in the time zone from the preferences.
        if(this.currentDate == null) {
        	LogUtils.debug(logTag, ":onCreate > fragment date is null");
        	this.currentDate = Calendar.getInstance(preferences.getTimeZone());
        }
        LogUtils.debug(logTag, ":onCreate > fragment date = ", this.currentDate);
        
        // The gesture handler reports swipes back to onSwipe through this fragment.
        this.swipeListener = new GestureHandler(context, this);
    }
    
    /**
     * Reads the preferences and apply them on the views
     */
    private void applyPreferences() {
    	// render the current moon view
    	final boolean performanceOptimized = preferences.getBoolean("use-performance-moon-drawing", false);
    	this.moonView.setRenderType(performanceOptimized ? 
    							 	MoonView.RenderType.PerformanceOptimized : 
    							 	MoonView.RenderType.RealMoonImage);
    	// start the animations according to the preferences
    	this.moonView.setAnimation(preferences.getBoolean("animation-moon-shadow", true));
    	this.starView.setAnimation(preferences.getBoolean("animation-star-view", true));
    }
    
	/**
	 * Must be called after the views are bound, because every view field is used here. The initial
	 * animation pair is the previous-day (left-to-right) one.
	 */
	protected void setupViews() {
		this.moonView.setOnTouchListener(this.swipeListener);
		this.dateSwitcher.setInAnimation(slideInLeft);
		this.dateSwitcher.setOutAnimation(slideOutRight);

		final LayoutInflater inflater = LayoutInflater.from(getContext());
		this.dateSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				// No parent is passed; the switcher adds the created view itself.
				return inflater.inflate(R.layout.fragment_moon_date_view, null);
			}
		});
		
		this.dateSwitcher.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDatePicker();
				
			}
		});
		
		// initializes the common fields and applies the default preference values
		updateViews(this.currentDate);
		applyPreferences();		
		// Ads are shown only after the views have been filled and the preferences applied.
		this.adsDisplay.show(adContainer);
		this.adsDisplay.setListener(new com.ixrovel.dev.android.moon.service.ads.AnalyticsAdsListener(
										AnalyticsTracker.getInstance(getContext()).getTracker()
									));
	}	
	
	@Override
	public void onSwipe(int direction) {
		LogUtils.debug(logTag, ":onSwiped(%s)", direction);
		// A left swipe means next day; every other value moves back one day. Calendar.add carries
		// over into the month and year, e.g. Jan 31 + 1 gives Feb 1.
		boolean nextDay = (direction == ItemTouchHelper.LEFT);
		currentDate.add(Calendar.DAY_OF_MONTH, nextDay ? 1 : -1);
		// The next day slides in from the right and the previous day from the left.
		setSlideDirection(nextDay ? SlideDirection.RightToLeft : SlideDirection.LeftToRight);
		updateViews(this.currentDate);
	}
	
	/**
	 * Shows a date picker dialog to choose a date.
	 * If a date is chosen the date of the fragment is changed.
	 */
	protected void showDatePicker() {
        // This is the live field, not a copy. The clone below keeps the picked values off the
        // fragment date until changeDate stores them.
        final Calendar current = getFragmentDate();
		DatePickerDialog dlg =  new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {				
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						final Calendar newDate = (Calendar) current.clone();
						// Only year, month and day are replaced; the time of day and the time zone
						// of the current date are kept.
						newDate.set(year, monthOfYear, dayOfMonth);									
						changeDate(newDate);
						updateViews(MoonFragment.this.currentDate);
					}
				}, 
				current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		// Not cancelable: the dialog is closed only through its buttons.
		dlg.setCancelable(false);
		dlg.show();		
	}	
	
	/**
	 * Sets the slide animation.
	 * @param direction The direction which will be used for the animation. 
	 */
	protected void setSlideDirection(SlideDirection direction) {
		// Any value other than LeftToRight, including null, selects the right-to-left pair.
		final boolean slideRight = SlideDirection.LeftToRight.equals(direction);
		
		final Animation slideIn = slideRight ? slideInLeft : slideInRight;
		final Animation slideOut =  slideRight ? slideOutRight : slideOutLeft;

		this.dateSwitcher.setInAnimation(slideIn);
		this.dateSwitcher.setOutAnimation(slideOut);
	}
	
	/**
	 * Changes the displayed date.
	 * The new date can be before or after to the currently displayed date.
	 * The slide animation will be set accordingly and the date will be displayed.
	 * @param newDate The new date fragment will display
	 */
	protected void changeDate(Calendar newDate) {
		// Equal instants count as going backwards and slide left to right.
		if(this.currentDate.getTimeInMillis() < newDate.getTimeInMillis()) {
			setSlideDirection(SlideDirection.RightToLeft);
		} else {
			setSlideDirection(SlideDirection.LeftToRight);
		}
		// setDate stores a clone, so later changes to newDate by the caller do not move the
		// fragment date.
		setDate(newDate);
		updateViews(this.currentDate);
	}
	
    /**
     * Updates the visual information of the fragment
     * @param currentDate The date 
     */
    protected void updateViews(Calendar currentDate) {        	
    	LogUtils.debug(logTag, ":update(%s)", currentDate);
    	// some event calculation depend on a midnight date
    	Calendar calculationDate = DateUtils.midnight(currentDate);
    	
    	// fetch data needed for update process
		float latitude = this.preferences.getLatitude();
		float longitude = this.preferences.getLongitude();
		Formatter.LengthUnit lengthUnit = this.preferences.getUnitsOfLength();
		
		// The phases, the moon info and the rise/set times are all calculated from the same
		// midnight date.
		TimeIndex moonPhases = this.moonCalculator.getMoonPhases(
										calculationDate);
		
		TimedCoordinate moon = this.moonCalculator.getMoonInfo(calculationDate);
		
		RiseSetIndex events = this.moonCalculator.getBodyTimes(
										calculationDate, 
										new EventBody[] {
												EventBody.MOON, EventBody.SUN },
										latitude, longitude);    	
    	
		RiseSet moonRiseAndSet = events.getRiseSet(EventBody.MOON);
		this.moonRiseView.setText(this.timeFormatter.formatTime(moonRiseAndSet.getRise()));
		this.moonSetView.setText(this.timeFormatter.formatTime(moonRiseAndSet.getSet()));
		this.dateSwitcher.setText(this.timeFormatter.formatDate(calculationDate));
		
		RiseSet sunRiseAndSet = events.getRiseSet(EventBody.SUN);
        this.sunRiseView.setText(this.timeFormatter.formatTime(sunRiseAndSet.getRise()));
        this.sunSetView.setText(this.timeFormatter.formatTime(sunRiseAndSet.getSet()));
        
        // moon information
        this.phaseView.setText(this.textFormatter.getMoonPhaseResId(moon.getType()));
        this.visibilityView.setText(this.textFormatter.formatString("%.0f %%", moon.getAzimuth()*100));
        this.distanceView.setText(this.timeFormatter.formatLength(moon.getElevation(), lengthUnit));
    		        
        // moon phases
        if(moonPhases == null) {
        	// When no phase data is available, all four phase fields show the unknown text instead
        	// of formatting a missing time.
        	for(android.widget.TextView view : new android.widget.TextView[] {
        			this.fullMoonView, this.thirdQuarterView, this.newMoonView, this.firstQuarterView }) {
        		view.setText(R.string.unknown);
        	}
        } else {
            setFormattedDate(moonPhases.getTime(MoonPhase.FullMoon), this.fullMoonView);
            setFormattedDate(moonPhases.getTime(MoonPhase.LastQuarter), this.thirdQuarterView);
            setFormattedDate(moonPhases.getTime(MoonPhase.NewMoon), this.newMoonView);
            setFormattedDate(moonPhases.getTime(MoonPhase.FirstQuarter), this.firstQuarterView);
        }
        
        // set eclipse properties
        final double percentage = moon.getAzimuth() < 0 ? 0d : moon.getAzimuth();
        // Negative values are clamped to 0 before the eclipse percentage is computed.
        this.moonView.setEclipse(this.orientationHelper.getEclipseSide(moon.getAltitude()), 
        						 this.orientationHelper.getEclipsePercentage(percentage));
    }
    
    private void setFormattedDate(Calendar date, android.widget.TextView view) {
    	view.setText(this.timeFormatter.formatShortDate(date));
    }
    
    /**
     * Changes the current date of the fragment.
     * @param fragmentDate The date the fragment will display. 
     * 
     */    
    public void setDate(Calendar fragmentDate) {
    	// this date will be used to fetch the moon information
    	this.currentDate = (Calendar) fragmentDate.clone();
    }
    
    /**
     * Updates the views for the current date of the fragment.
     */
    public void refresh() {
    	updateViews(this.getFragmentDate());
    }
    
    @Override
    public void onTimeZoneChanged() {
    	Calendar fragmentDate = getFragmentDate();
    	// This changes the stored calendar in place. The instant is kept but its fields are
    	// recomputed for the new zone, so the displayed day can change.
    	fragmentDate.setTimeZone(preferences.getTimeZone());    	
    	applyPreferences();
    	updateViews(getFragmentDate());
    }
    
	/**
	 * Gets the date the fragment uses for calculation.
	 * @return The date used
	 */
	public Calendar getFragmentDate() {
		// Returns the live instance, not a copy. Changing it changes the fragment's date.
		return currentDate;
	}

}
