/*
 * Wraps the array of Event objects bound from the JSON key event, and returns that array through
 * its getter.
 */
package com.ixrovel.dev.android.moon.rest.payload;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrovel.dev.android.moon.rest.dto.Event;

public class EventsPayload
{
	@JsonProperty("event")
	private Event[] events;
	
	public Event[] getEvents()
	{
		return events;
	}	
}
