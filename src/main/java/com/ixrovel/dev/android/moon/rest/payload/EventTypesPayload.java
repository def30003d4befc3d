/*
 * Wraps the array of EventType objects that Jackson binds from the JSON key event_type, and
 * returns that array through its getter.
 */
package com.ixrovel.dev.android.moon.rest.payload;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrovel.dev.android.moon.rest.dto.EventType;

public class EventTypesPayload
{
	@JsonProperty("event_type")
	private EventType[] eventTypes;

	public EventType[] getEventTypes() {
		return eventTypes;
	}
}
