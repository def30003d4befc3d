package com.ixrovel.dev.android.moon.service.startup.task;

import android.app.Application;
import android.content.Context;

import com.ixrovel.dev.android.moon.service.startup.TaskChain;

import org.acra.ACRA;

/**
 * Sets up ACRA, which the error reporter hands every caught exception to; it must run first.
 */
public class AcraInitTask implements TaskChain.Task {

    @Override
    public void run(Context context) {
        ACRA.init((Application) context.getApplicationContext());
    }
}
