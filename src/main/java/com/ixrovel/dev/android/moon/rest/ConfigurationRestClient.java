/*
 * Posts the device information as JSON to the configuration endpoint and reads back a
 * RemoteConfiguration. The constructor picks the base URL and sets up a RestTemplate with a single
 * lenient JSON converter, a pass-through interceptor and an OkHttp request factory that adds
 * timeouts and retries.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrovel.dev.android.moon.rest.dto.DeviceInfo;
import com.ixrovel.dev.android.moon.rest.dto.RemoteConfiguration;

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
 * REST client for retrieving device configuration information.
 */
public final class ConfigurationRestClient implements ConfigurationApi
{
    private RestTemplate restTemplate;
    private String baseUrl = "https://api.moon.example";

    public ConfigurationRestClient(Context context)
    {
        // The server setting points the client elsewhere; the code's URL is its default.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("rest-base-url", baseUrl);
        restTemplate = new RestTemplate();
        // Clearing first leaves the lenient JSON converter as the only one, so the DeviceInfo body
        // is written as JSON and responses are read as JSON.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new LenientJsonMapper());
        restTemplate.setInterceptors(new ArrayList<>());
        restTemplate.getInterceptors().add(new ResponseDelegatingConverter());
        restTemplate.setRequestFactory(new HttpRestTemplate());
    }

    @Override
    public RemoteConfiguration getConfiguration(DeviceInfo info, int applicationVersionCode)
    {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        headers.set("X-Application-Version", "3.1.0");
        headers.set("X-Application-Id", "com.example.dev.android.moon");
        // The DeviceInfo becomes the request body. The headers set JSON as the accepted type and
        // identify the application.
        HttpEntity<?> requestEntity = new HttpEntity<>(info, headers);

        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put("applicationVersionCode", applicationVersionCode);

        // The version code fills the path placeholder by name, so a code of 310 requests
        // "/api/configuration/310" under the base URL. The parsed body is returned as is.
        ResponseEntity<RemoteConfiguration> response = restTemplate.exchange(baseUrl.concat("/api/configuration/{applicationVersionCode}"), HttpMethod.POST, requestEntity, RemoteConfiguration.class, urlVariables);
        return response.getBody();
    }
}
