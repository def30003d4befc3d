/*
 * A Jackson JSON converter for RestTemplate that skips JSON properties with no matching Java field
 * instead of failing the whole conversion.
 */
package com.ixrovel.dev.android.moon.rest;

import com.fasterxml.jackson.databind.DeserializationFeature;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * JSON converter that ignores unknown properties.
 */
public class LenientJsonMapper extends MappingJackson2HttpMessageConverter
{
    public LenientJsonMapper()
    {
        super();
        getObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }
}
