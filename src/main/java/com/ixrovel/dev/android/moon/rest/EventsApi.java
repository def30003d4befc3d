package com.ixrovel.dev.android.moon.rest;

import com.ixrovel.dev.android.moon.rest.paging.EventPage;

/**
 * Events REST service.
 */
public interface EventsApi
{
    /**
     * Get events.
     *
     * @param page          page to load.
     * @param count         records per page.
     * @param modifiedSince modified date filter.
     * @return the page
     */
    EventPage getEvents(int page, int count, String modifiedSince);
}
