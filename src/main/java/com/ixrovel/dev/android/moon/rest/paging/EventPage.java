/*
 * A concrete, non-generic Page class whose type parameter is fixed to EventsPayload.
 */
package com.ixrovel.dev.android.moon.rest.paging;

import com.ixrovel.dev.android.moon.rest.payload.EventsPayload;

public class EventPage extends Page<EventsPayload>
{		
}
