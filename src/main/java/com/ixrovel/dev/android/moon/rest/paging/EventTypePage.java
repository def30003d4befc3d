/*
 * A concrete, non-generic Page class whose type parameter is fixed to EventTypesPayload.
 */
package com.ixrovel.dev.android.moon.rest.paging;

import com.ixrovel.dev.android.moon.rest.payload.EventTypesPayload;

public class EventTypePage extends Page<EventTypesPayload>
{			
}
