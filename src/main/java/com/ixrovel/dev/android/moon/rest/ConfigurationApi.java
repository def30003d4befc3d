package com.ixrovel.dev.android.moon.rest;

import com.ixrovel.dev.android.moon.rest.dto.DeviceInfo;
import com.ixrovel.dev.android.moon.rest.dto.RemoteConfiguration;

/**
 * Configuration REST service.
 */
public interface ConfigurationApi
{
    /**
     * Retrieve configuration.
     *
     * @param deviceInfo             device information
     * @param applicationVersionCode current application version code
     * @return remote configuration
     */
    RemoteConfiguration getConfiguration(DeviceInfo deviceInfo, int applicationVersionCode);
}
