package com.ixrovel.dev.android.moon.service.startup;

import android.content.Context;

/**
 * A task chain that forgets its tasks once they have run, so each run does only what was added
 * since the last one.
 */
public class ClearableTaskChain extends TaskChain {

    @Override
    public void runTasks(Context context) {
        try {
            super.runTasks(context);
        } finally {
            tasks.clear();
        }
    }
}
