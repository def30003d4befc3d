package com.ixrovel.dev.android.moon.service.startup.task;

import android.content.Context;

import com.ixrovel.dev.android.moon.service.startup.TaskChain;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Sets up Calligraphy, whose context wrapper the activities install, with its default font
 * attribute.
 */
public class CalligraphyInitTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
    }
}
