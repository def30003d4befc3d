/*
 * Fetches one page of events from the server with an HTTP GET and maps the JSON body to an
 * EventPage. The constructor builds a single RestTemplate that every call shares, with a lenient
 * JSON converter, a pass-through interceptor and an OkHttp request factory that adds timeouts and
 * retries.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.rest.paging.EventPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * REST client for retrieving events.
 */
public final class EventsRestClient implements EventsApi
{
    private RestTemplate restTemplate;
    private String baseUrl = "https://api.moon.example";

    public EventsRestClient(Context context)
    {
        // The server setting points the client elsewhere; the code's URL is its default.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("rest-base-url", baseUrl);
        restTemplate = new RestTemplate();
        // With the default converters cleared, only JSON is read, and unknown JSON fields in a
        // page are skipped.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new LenientJsonMapper());
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new ResponseDelegatingConverter());
        restTemplate.setRequestFactory(new HttpRestTemplate());
    }

    @Override
    public EventPage getEvents(int page, int count, String modifiedSince)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        headers.set("X-Application-Version", "3.1.0");
        headers.set("X-Application-Id", "com.example.dev.android.moon");
        // The entity carries only headers, since a GET sends no body.
        HttpEntity<?> requestEntity = new HttpEntity<>(headers);

        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put("modifiedSince", modifiedSince);
        urlVariables.put("count", count);
        urlVariables.put("page", page);

        // The three values replace the named placeholders in the query. For example, page 1 with
        // count 1000 requests "/events?page=1&count=1000&modifiedSince=" followed by the date
        // string under the base URL.
        ResponseEntity<EventPage> response = restTemplate.exchange(baseUrl.concat("/events?page={page}&count={count}&modifiedSince={modifiedSince}"), HttpMethod.GET, requestEntity, EventPage.class, urlVariables);
        return response.getBody();
    }
}
