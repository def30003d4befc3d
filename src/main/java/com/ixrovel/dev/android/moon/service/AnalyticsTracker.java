/*
 * Lazily creates one shared Google Analytics Tracker and hands it out through getInstance. The
 * Context from the first call is used only to reach the application context, and later calls
 * ignore their argument.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker 
{		
	private Tracker tracker;	
	private static AnalyticsTracker instance;
	
	private AnalyticsTracker(Context context)
	{
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		tracker = analytics.newTracker("YOUR_TRACKING_ID");
	}
	
	public Tracker getTracker() 
	{
		return tracker;
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	public static synchronized AnalyticsTracker getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AnalyticsTracker(context);
		}
		
		return instance;
	}	
}
