package com.ixrovel.dev.android.moon.rest;

import com.ixrovel.dev.android.moon.rest.paging.EventTypePage;

/**
 * Event types REST service.
 */
public interface EventTypesApi
{
    /**
     * Get event types.
     *
     * @param page          page to load.
     * @param count         records per page.
     * @param modifiedSince modified date filter.
     * @return the page
     */
    EventTypePage getEventTypes(int page, int count, String modifiedSince);
}
