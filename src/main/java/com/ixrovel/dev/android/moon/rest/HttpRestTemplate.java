/*
 * Supplies RestTemplate with an OkHttp-backed request factory. Its client waits at most 60 seconds
 * to connect, read and write, and RetryInterceptor repeats each request up to four times.
 */
package com.ixrovel.dev.android.moon.rest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ixrovel.dev.android.moon.util.LogUtils;

import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;

public class HttpRestTemplate extends OkHttp3ClientHttpRequestFactory
{
    public HttpRestTemplate()
    {
        super(new OkHttpClient()
                .newBuilder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor(4))
                .build());
    }

    /**
     * Repeats a request until it succeeds or the attempts run out.
     */
    private static final class RetryInterceptor implements Interceptor
    {
        private static final String tag = LogUtils.tagFor(RetryInterceptor.class);
        private final int maxAttempts;

        public RetryInterceptor(int maxAttempts)
        {
            this.maxAttempts = maxAttempts;
        }

        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            Response response = null;
            boolean requestFailed = true;

            int attempt = 0;
            // The loop ends on the first successful response or after maxAttempts tries. With
            // maxAttempts set to 0, it never runs and null is returned.
            while (requestFailed && attempt < this.maxAttempts)
            {
                try
                {
                    response = chain.proceed(request);
                    // A response that is not successful, such as a 5xx, is also retried; it is
                    // closed first, unless it is the last one and is returned.
                    requestFailed = !response.isSuccessful();
                    if (requestFailed && attempt < this.maxAttempts - 1)
                    {
                        // OkHttp needs the earlier response closed before the chain may proceed
                        // again. For example, responses of 500, 500 and 200 make three calls,
                        // close the first two and return the 200.
                        response.close();
                    }
                }
                catch (Exception ex)
                {
                    LogUtils.debug(tag, "Request is not successful - %s, with message `%s`", attempt, ex.getMessage());
                    // With four attempts, exceptions on tries 0 to 2 are only logged. An exception
                    // on try 3 ends the loop with an IOException that reports 4 tries and keeps
                    // the cause.
                    boolean wasLastAttempt = attempt == this.maxAttempts - 1;
                    if (wasLastAttempt)
                    {
                        throw new IOException(String.format("Request is not successful after %s tries.", attempt + 1), ex);
                    }
                }
                finally
                {
                    // Counts the try whether it returned, failed or threw.
                    attempt++;
                }
            }

            return response;
        }
    }
}
