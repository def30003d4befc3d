/*
 * Turns times, dates and coordinates into display strings for the Formatter interface. Relative
 * durations come from millisecond differences against a given now, and calendar patterns go
 * through SimpleDateFormat in the Calendar's own zone. Coordinates are split into degrees, minutes
 * and seconds with a sign and a hemisphere letter.
 */
package com.ixrovel.dev.android.moon.service;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
	
public class DateFormatter implements Formatter
{ 
	private static final Character DEGREE = '\u00B0';
	private static final Character MINUTE = '\u2032';
	private static final Character SECOND = '\u2033';
	private static final Character SPACE = ' ';
	
	public DateFormatter() 
	{
		super();
	}

	@Override
	public String formatDuration(long time, long now) 
	{
		// Values below 10^12 are taken as seconds and scaled to milliseconds; for example,
		// 1,600,000,000 becomes 1,600,000,000,000.
		if(time < 1000000000000L) 
		{
			time *= 1000;
		}
		
		String ago;
		
		// Future times and times that are zero or negative give null instead of a label.
		if(time <= now && time > 0) 
		{
			long diff = now - time;
			
			// Buckets by elapsed milliseconds. A diff of 3,000,000 (50 minutes) misses the
			// under-50-minute bucket and gives "an hour ago", while 7,200,000 gives "2 hours ago"
			// by integer division.
			if(diff < 60*1000) ago = "just now";
			else if(diff < 2*60*1000) ago = "a minute ago";
			else if(diff < 50*60*1000) ago = diff/(60*1000) + " minutes ago";
			else if(diff < 90*60*1000) ago = "an hour ago";
			else if(diff < 24*60*60*1000) ago = diff/(60*60*1000) + " hours ago";
			else if(diff < 48*60*60*1000) ago = "yesterday";
			else ago = diff/(24*60*60*1000) + " days ago";
		}
		else 
		{
			ago = null;
		}
		
		return ago;
	}
	
	@Override
	public String formatLength(double length, LengthUnit lengthUnit) 
	{
		throw new RuntimeException("Not implemented");
	}	
	
	protected String formatDate(Calendar date, String pattern)
	{
		// A null date or pattern gives null instead of an exception.
		if(date == null || pattern == null)
			return null;
		
		// Month and day names follow the default locale, and the formatter takes the Calendar's
		// zone so the text matches the wall time held in that Calendar, not the device zone.
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
		df.setTimeZone(date.getTimeZone());		
		return df.format(date.getTime());
	}
	
	@Override
	public String formatTime(Calendar date) 
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String formatDate(Calendar date) 
	{
		throw new RuntimeException("Not implemented");
	}	
	
	@Override
	public String formatShortDate(Calendar date) 
	{		
		// The pattern "MMM d" gives an abbreviated month and then the day, such as "Mar 5" in an
		// English locale.
		return formatDate(date, "MMM d");
	}

	@Override
	public String formatCalendar(Calendar date, String pattern) 
	{
		return formatDate(date, pattern);
	}
	
	@Override
	public String formatCoordinate(double coordinate, CoordinateType type)
	{
		// Accepts -180 to 180 inclusive; NaN and anything outside that range throw
		// IllegalArgumentException.
		if(coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate))
		{
			throw new IllegalArgumentException("coordinate=" + coordinate);
		}
		
		StringBuilder buffer = new StringBuilder();
		
		boolean negative = false;		
		
		if(coordinate < 0) 
		{
			negative = true;
			buffer.append('-');
			coordinate = -coordinate;
		}
		
		// Works on the absolute value. For example, -73.5 gives 73 degrees, 30 minutes and 0
		// seconds, printed as "-73° 30′ 0″" followed by " W" for a longitude.
		int degrees = (int)Math.floor(coordinate);
		buffer.append(degrees);
		buffer.append(DEGREE);
		buffer.append(SPACE);
		
		double minutes = (coordinate - degrees) * 60;
		int minIntValue = (int)Math.floor(minutes);
		
		buffer.append(minIntValue);
		buffer.append(MINUTE);
		buffer.append(SPACE);
		
		double seconds = (minutes - minIntValue) * 60;
		// Seconds keep at most two decimals and use the default locale's decimal separator.
		DecimalFormat df = new DecimalFormat("###.##");
		buffer.append(df.format(seconds));
		buffer.append(SECOND);
		
		// Any other type, including null, gets no hemisphere letter; the leading minus sign stays
		// in every case.
		if(CoordinateType.Longitude.equals(type))
		{
			buffer.append(SPACE);
			buffer.append(negative?"W":"E");
		}
		else if(CoordinateType.Latitude.equals(type))
		{
			buffer.append(SPACE);
			buffer.append(negative?"S":"N");
		}
		
		return buffer.toString();
	}
}
