/*
 * Contract for Moon and sky calculations on a Calendar date: position and phase, zodiac sign, Moon
 * rise and set for a latitude and longitude, principal phase times, and rise and set for a set of
 * bodies. DefaultLunarCalculator implements it.
 */
package com.ixrovel.dev.android.moon.service;

import com.ixrovel.dev.android.moon.astronomy.EventBody;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;
import com.ixrovel.dev.android.moon.model.RiseSetIndex;
import com.ixrovel.dev.android.moon.model.Span;
import com.ixrovel.dev.android.moon.model.TimeIndex;
import com.ixrovel.dev.android.moon.model.TimedCoordinate;

import java.util.Calendar;

public interface LunarCalculator
{
	TimedCoordinate getMoonInfo(Calendar date);
	
	ZodiacSign getZodiacSign(Calendar date);	
	
	Span getMoonRiseSet(Calendar date, float latitude, float longitude);	
	
	TimeIndex getMoonPhases(Calendar date);
	
	RiseSetIndex getBodyTimes(Calendar date, EventBody[] bodies, float latitude, float longitude);
}
