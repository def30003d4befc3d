/*
 * Describes a kind of event, with text fields, a subscription offset, a SkyEvent local type, a
 * SkyIcon icon and a change time, all bound from JSON. Fields without an annotation bind through
 * their getter and setter names. Equality and hashing use only the id, so two instances with the
 * same id but different text count as equal in sets and maps.
 */
package com.ixrovel.dev.android.moon.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;

import java.util.Calendar;

public class EventType 
{
	private long id;	
	
	private String description;
	
	private String title;
	
	private String group;

	@JsonProperty("subscription_offset")
	private long subscriptionOffset;
	
	@JsonProperty("local_type")
	private SkyEvent localType;
	
	@JsonProperty("type")
	private SkyIcon iconType;
	
	@JsonProperty("changed_at")
	private Calendar changedAt;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}	

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}	

	public SkyEvent getLocalType() {
		return localType;
	}
	
	public Calendar getChangedAt() {
		return changedAt;
	}

	public void setChangedAt(Calendar changedAt) {
		this.changedAt = changedAt;
	}

	public void setLocalType(SkyEvent localType) {
		this.localType = localType;
	}

	public long getSubscriptionOffset() {
		return subscriptionOffset;
	}

	public void setSubscriptionOffset(long subscriptionOffset) {
		this.subscriptionOffset = subscriptionOffset;
	}
	
	public SkyIcon getIconType() {
		return iconType;
	}
	
	public void setIconType(SkyIcon iconType) {
		this.iconType = iconType;
	}

	/**
	 * Only id is compared, and the classes must match exactly, so a subclass instance never equals
	 * an EventType.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (this == o) 
			return true;
		
		if (o == null || getClass() != o.getClass()) 
			return false;
		
		EventType eventType = (EventType) o;
		if (id != eventType.id)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() 
	{
		// Folds the high 32 bits into the low ones, as Long.hashCode does; for id 2^32 + 5 this
		// gives (2^32 + 5) ^ 1, which is 4 after the cast to int.
		return (int) (id ^ (id >>> 32));
	}
	
	@Override
	public String toString() 
	{
		return String.format("[%s] %s", id, description);  
	}
}
