/*
 * Fetches the remote configuration through the api field, sending the shared DeviceInfo and a
 * version code of 310.
 */
package com.ixrovel.dev.android.moon.rest;

import android.content.Context;

import com.ixrovel.dev.android.moon.rest.dto.DeviceInfo;
import com.ixrovel.dev.android.moon.rest.dto.RemoteConfiguration;

public class ConfigurationRepository
{
    private Context context;

    protected ConfigurationApi api;

    @SuppressWarnings("WeakerAccess")
    void setContext(Context context)
    {
        this.context = context;
    }

    public RemoteConfiguration getConfiguration()
    {
        // Fails with a NullPointerException until api has been assigned.
        return this.api.getConfiguration(DeviceInfo.INSTANCE, 310);
    }
}
