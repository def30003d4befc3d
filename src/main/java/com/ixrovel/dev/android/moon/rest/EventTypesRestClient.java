/*
 * Fetches one page of event types from the server with an HTTP GET and maps the JSON body to an
 * EventTypePage. The RestTemplate is set up once in the constructor and reused by each call. It
 * has a lenient JSON converter, a pass-through interceptor and an OkHttp request factory with
 * timeouts and retries.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.rest.paging.EventTypePage;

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
 * REST client for retrieving event types.
 */
public final class EventTypesRestClient implements EventTypesApi
{
    private RestTemplate restTemplate;
    private String baseUrl = "https://api.moon.example";

    public EventTypesRestClient(Context context)
    {
        // The server setting points the client elsewhere; the code's URL is its default.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("rest-base-url", baseUrl);
        restTemplate = new RestTemplate();
        // Only the lenient JSON converter remains, so JSON fields without a matching property are
        // ignored when the page is read.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new LenientJsonMapper());
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new ResponseDelegatingConverter());
        restTemplate.setRequestFactory(new HttpRestTemplate());
    }

    @Override
    public EventTypePage getEventTypes(int page, int count, String modifiedSince)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        headers.set("X-Application-Version", "3.1.0");
        headers.set("X-Application-Id", "com.example.dev.android.moon");
        // A GET carries no body, so the entity only holds the JSON Accept header and the
        // application headers.
        HttpEntity<?> requestEntity = new HttpEntity<>(headers);

        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put("modifiedSince", modifiedSince);
        urlVariables.put("count", count);
        urlVariables.put("page", page);

        // Page, count and modifiedSince fill the query placeholders by name. For example, page 2
        // with count 50 becomes "/event-types?page=2&count=50&modifiedSince=" followed by the date
        // string, all under the base URL.
        ResponseEntity<EventTypePage> response = restTemplate.exchange(baseUrl.concat("/event-types?page={page}&count={count}&modifiedSince={modifiedSince}"), HttpMethod.GET, requestEntity, EventTypePage.class, urlVariables);
        return response.getBody();
    }
}
