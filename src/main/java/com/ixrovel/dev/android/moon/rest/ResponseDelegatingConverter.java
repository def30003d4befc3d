/*
 * A RestTemplate interceptor that hands each request and its body to the next execution step
 * unchanged. It returns the response exactly as it comes, so it alters neither the request nor the
 * response.
 */
package com.ixrovel.dev.android.moon.rest;

import com.ixrovel.dev.android.moon.util.LogUtils;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class ResponseDelegatingConverter implements ClientHttpRequestInterceptor
{
    @SuppressWarnings("unused")
    private static final String tag = LogUtils.tagFor(ResponseDelegatingConverter.class);

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException
    {
        return execution.execute(request, body);
    }
}
