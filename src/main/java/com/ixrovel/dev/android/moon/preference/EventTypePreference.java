/*
 * A simple spinner preference that also carries an EventType object, which callers set and read.
 * Nothing in this class persists the field or passes it to the spinner.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.rest.dto.EventType;

public class EventTypePreference extends SimpleSpinnerPreference {

    /**
     * Stays null until setEventType is called.
     */
    private EventType eventType;

    public EventTypePreference(Context context) {
        super(context);
    }

    public EventTypePreference(Context context, int entriesResId, int valuesResId) {
        super(context, entriesResId, valuesResId);
    }

    public EventTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

}
