/*
 * Read-only settings bound from JSON: a sync interval from sync_interval and a LoginProvider value
 * from ads_provider. There are no setters, so Jackson fills the annotated fields directly.
 */
package com.ixrovel.dev.android.moon.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrovel.dev.android.moon.astronomy.LoginProvider;

public class RemoteConfiguration 
{
	@JsonProperty("sync_interval")
	private long syncInterval;
	
	@JsonProperty("ads_provider")
	private LoginProvider adsProvider;
	
	public long getSyncInterval() 
	{
		return syncInterval;
	}	
	
	public LoginProvider getAdsProvider() 
	{
		return adsProvider;
	}	
}
