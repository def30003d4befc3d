/*
 * Computes Moon data for a Calendar through the astro engine: rise and set times, the zodiac sign
 * from ecliptic longitude, position and phase, the four principal phase times, and rise and set
 * times for several bodies. Each method converts the Calendar to a Julian day or Julian centuries
 * with DateUtils, calls the engine, and converts the results back to Calendars.
 */
package com.ixrovel.dev.android.moon.service;

import com.astro.engine.AstroDate;
import com.astro.engine.AstroException;
import com.astro.engine.GeoPosition;
import com.astro.engine.HorizonParameters;
import com.astro.engine.JulianDay;
import com.astro.engine.Latitude;
import com.astro.engine.Longitude;
import com.astro.engine.LunarAge;
import com.astro.engine.MoonPosition;
import com.astro.engine.RiseSetCalculator;
import com.astro.engine.RiseSetTimes;
import com.ixrovel.dev.android.moon.astronomy.EventBody;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;
import com.ixrovel.dev.android.moon.model.RiseSetIndex;
import com.ixrovel.dev.android.moon.model.Span;
import com.ixrovel.dev.android.moon.model.TimeIndex;
import com.ixrovel.dev.android.moon.model.TimedCoordinate;
import com.ixrovel.dev.android.moon.rest.EventRepository;
import com.ixrovel.dev.android.moon.util.DateUtils;

import java.util.Calendar;

public class DefaultLunarCalculator implements LunarCalculator
{    	
	/**
	 * Ordered by 30-degree slices of ecliptic longitude starting at 0 degrees, so the index is the
	 * longitude divided by 30.
	 */
	private static final ZodiacSign[] ZODIAC_SIGNS = {ZodiacSign.ARIES, ZodiacSign.TAURUS, 
		ZodiacSign.GEMINI, ZodiacSign.CANCER, ZodiacSign.LEO, ZodiacSign.VIRGO, ZodiacSign.LIBRA,
		ZodiacSign.SCORPIO, ZodiacSign.SAGITTARIUS, ZodiacSign.CAPRICORN, ZodiacSign.AQUARIUS,
		ZodiacSign.PISCES};
	
	private final AppSettings settings;	
	
	public DefaultLunarCalculator(AppSettings settings) 
	{
		super();
		this.settings = settings;
	}

	public DefaultLunarCalculator(AppSettings settings, EventRepository eventRepository) 
	{
		super();
		this.settings = settings;
	}	
	
	@Override
	public Span getMoonRiseSet( Calendar date, 
			float latitude, 
			float longitude)
	{
		GeoPosition geoPosition = new GeoPosition(new Latitude(latitude), 
			 new Longitude(longitude));		
	
		// Rise and set are computed from local midnight of the date. Positive results are placed
		// on that day by DateUtils.timeOfDay, and a result of zero or below leaves that end of the
		// Span null.
		Calendar today = DateUtils.midnight(date);		
	    double midnight = DateUtils.toAstroDate(today, true).getJulianDay();	    
	    
	    HorizonParameters h0=new HorizonParameters();
	    RiseSetTimes times = RiseSetCalculator.calculate(1, midnight, geoPosition, h0);
	    
	    Calendar rise = times.rise > 0 ? DateUtils.timeOfDay(today, times.rise): null;
	    Calendar set = times.set > 0 ? DateUtils.timeOfDay(today, times.set): null;
	    
		return new Span(rise, set);
	}
	
	@Override
	public ZodiacSign getZodiacSign( Calendar date) 
	{		
		try 
		{
			double centuries = DateUtils.julianCenturies(DateUtils.toAstroDate(date, true));
			MoonPosition moonPosition = new MoonPosition(centuries);

			// Ecliptic longitude arrives in radians. For example, -10 degrees becomes 350, and 350
			// / 30 = 11.67 gives index 11, PISCES; 95 degrees gives 3.17, index 3, CANCER.
			double longitude = Math.toDegrees(moonPosition.getEclipticLongitude());
			if(longitude < 0) longitude = 360 + longitude; // make sure it is not negative

			longitude = longitude % 360;
			longitude /= 30;
			
			return ZODIAC_SIGNS[(int) longitude];
		} 
		catch (AstroException e) {
			// An AstroException from the engine surfaces as an unchecked RuntimeException without
			// the original cause.
			throw new RuntimeException("This should not happen");
		}
	}

	@Override	
	public TimedCoordinate getMoonInfo(Calendar date) 
	{
		AstroDate astroDate = DateUtils.toAstroDate(date, true);
		
		double centuries = DateUtils.julianCenturies(astroDate);		
		MoonPosition moonPosition = new MoonPosition(centuries);
		
		// After this division the value is the fraction of the synodic cycle that has elapsed, not
		// a count of days, and that fraction is what goes into the TimedCoordinate.
		double days = LunarAge.days(astroDate.getJulianDay());
		days = days / 29.530588861; // synodic month in days		
		
		// The fractional phase index is truncated, so 2.5 becomes phase value 2.
		MoonPhase phase = MoonPhase.fromValue((int)phaseIndex(days));
		
		double azimuth = 0;
		double declination = 0;
		double altitude = 0;
		
		// If a getter throws, the exception is dropped and any values not yet read stay 0.
		try
		{
			azimuth = moonPosition.getAzimuth();
			altitude = moonPosition.getAltitude();
			declination = moonPosition.getDeclination();
		}
		catch(Exception e)
		{
			
		}
		
		// The date is cloned so later changes to the caller's Calendar do not alter the returned
		// coordinate.
		return new TimedCoordinate(
				azimuth, 
				days,
				altitude, 
				declination, 
				phase,
				(Calendar)date.clone());
	}
	
	// Maps the lunar age fraction onto a phase index; both ends around new moon map to 8
	private double phaseIndex(double age)
	{		
		int di;
		int index = 8;
		double s;
		double e;
		// The boundaries sit 0.02 on either side of each quarter: 0.02, 0.23, 0.27, 0.48, 0.52,
		// 0.73, 0.77, 0.98 and 1.02.
		double[] d = { 0.02, (1.0/4.0) - 0.02, (1.0/4.0) + 0.02, (2.0/4.0) - 0.02,
	       (2.0/4.0) + 0.02, (3.0/4.0) - 0.02, (3.0/4.0) + 0.02, 1-0.02, 1+0.02 };
		
		// di becomes the first boundary that the age is below; an age of 1.02 or more leaves di at
		// 9 and returns 0.
		for (di=0; di<9; di++)
			if (age < d[di]) 
				break;
		
		if (di == 9)
			return 0;
		
	    switch (di) 
	    {
	      // Ages below 0.02 interpolate from -1.02 to 0.02 under index 8; for example, age 0.01
	      // gives 8 + 1.03/1.04, about 8.99.
	      case 0: 
	    	  s = -d[8];
	    	  e = d[di];
	    	  break;
	      // Ages from 0.98 up to 1.02 interpolate from 0.98 to 1.04 under index 8; for example,
	      // age 1.0 gives 8 + 0.02/0.06, about 8.33.
	      case 8: 
	    	  s = d[7];
	    	  e = d[0] + d[di];
	      break;
	      // Other ages use di as the index plus their position between the neighbouring
	      // boundaries. Age 0.25 falls between 0.23 and 0.27 and gives 2.5, and age 0.1 gives 1 +
	      // 0.08/0.21, about 1.38.
	      default: 
	    	  s = d[di-1];
	    	  e = d[di];
	    	  index = di;
	    }   
		
		return index + (age-s) / (e-s);		
	}
	
	@Override
	public RiseSetIndex getBodyTimes(Calendar today, EventBody[] bodies, float latitude, float longitude) 
	{		
		HorizonParameters h0=new HorizonParameters();		
		
		GeoPosition geoPosition = new GeoPosition(new Latitude(latitude), 
									  new Longitude(longitude));
	    
	    Calendar dayStart = DateUtils.midnight(today);
	    RiseSetIndex index = new RiseSetIndex();
	    // Julian day of the local midnight of the given date, since the times are set as local hours.
	    double midnight = DateUtils.toAstroDate(dayStart, true).getJulianDay();
	    
	    // Each body's code goes to the engine with the same midnight and position; an empty array
	    // returns the new index untouched.
	    for(EventBody body: bodies)
	    {	    	
	    	RiseSetTimes rset = RiseSetCalculator.calculate(body.code, midnight, geoPosition, h0);		    
	    	index.setRiseSet(body, DateUtils.riseAndSet(dayStart, rset));
	    }
	    
		return index;
	}
	
	@Override
	public TimeIndex getMoonPhases(Calendar today) 
	{					
		TimeIndex index = new TimeIndex();
		
		// Built from the calendar's day, month (shifted from 0-based) and year, read in the
		// calendar's own zone. The result is reduced by 0.5 and then truncated to k.
		double julianDay = JulianDay.fromDate(today.get(Calendar.DAY_OF_MONTH), 
							 today.get(Calendar.MONTH) + 1, 
							 today.get(Calendar.YEAR)) - 0.5;
		
		long k = (long) julianDay;
		// The switch below maps codes 0 to 3 to new moon, first quarter, full moon and last
		// quarter, and each resulting time is stored under its phase.
		int [] phases = new int[]{0,1,2,3};
		
		for(int i = 0; i < phases.length; i++)
		{
			AstroDate phaseDate = new AstroDate ( MoonPosition.phaseTime(k, phases[i], today) );			
			MoonPhase phase=null;
			
			switch(phases[i])
			{ 
				case 0:
					phase=MoonPhase.NewMoon;
					break;
				
				case 1:
					phase=MoonPhase.FirstQuarter;
					break;
				
				case 2:
					phase=MoonPhase.FullMoon;
					break;
				
				case 3:
					phase=MoonPhase.LastQuarter;
					break;
			} 
			
			// The phase's instant, shown in the zone of the given date.
			Calendar time = phaseDate.toCalendar();
			time.setTimeZone(today.getTimeZone());
			index.setTime(phase, time);
		}				
		
		return index;		
	}
}
