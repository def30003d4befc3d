/*
 * Entry activity that at once starts MainActivity_ and finishes itself, so going back from the
 * main screen does not return here.
 */
package com.ixrovel.dev.android.moon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainActivity_.class));
        finish();
    }
}
