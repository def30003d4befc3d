/*
 * Plain data object that Jackson fills from the JSON keys id, when, julian_day, event_type, extra
 * and changed_at, each bound to its annotated field and exposed by a getter and setter. The
 * event_type key carries a nested EventType object.
 */
package com.ixrovel.dev.android.moon.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Calendar;

public class Event
{
	@JsonProperty("id")
	private long id;
	
	@JsonProperty("when")
	private Calendar when;
	
	@JsonProperty("julian_day")
	private double julianDay;
	
	@JsonProperty("event_type")
	private EventType eventType;

	@JsonProperty("extra")
	private String extra;
	
	@JsonProperty("changed_at")
	private Calendar changedAt;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public Calendar getWhen() {
		return when;
	}
	
	public void setWhen(Calendar when) {
		this.when = when;
	}	

	public double getJulianDay() {
		return julianDay;
	}

	public void setJulianDay(double julianDay) {
		this.julianDay = julianDay;
	}	
	
	public EventType getEventType() {
		return eventType;
	}
	
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}	

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() 
	{
		// Gives "[id] when eventType", where when prints with Calendar's own toString and
		// eventType prints as "[id] description".
		return String.format("[%s] %s %s", id, when, eventType);
	}
	
	public Calendar getChangedAt() {
		return changedAt;
	}

	public void setChangedAt(Calendar changedAt) {
		this.changedAt = changedAt;
	}
}
