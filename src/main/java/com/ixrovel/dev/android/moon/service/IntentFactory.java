/*
 * Builds the intents the app uses to open its own screens and to reach outside apps. Every builder
 * reads the context field, which a subclass must set first. Builders that take a date put a copy
 * of the given Calendar under one shared extra key. rateAppIntent returns null where no app can
 * handle a market link.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.AboutActivity_;
import com.ixrovel.dev.android.moon.activity.MainActivity_;
import com.ixrovel.dev.android.moon.activity.SettingsActivity;
import com.ixrovel.dev.android.moon.activity.SkyEventsActivity_;
import com.ixrovel.dev.android.moon.activity.ZodiacActivity;

import java.util.Calendar;
import java.util.List;

/**
 * Factory class for creating complex intents
 */
public class IntentFactory {

    protected Context context;

    public Intent settingsIntent() {
        return new Intent(this.context, SettingsActivity.class);
    }

    public Intent skyEventsIntent(Calendar date) {
        Intent intent = new Intent(this.context, SkyEventsActivity_.class);
        if (date != null) {
            // Cloned so that later changes to the caller's Calendar do not alter the intent. A
            // null date adds no extra at all.
            intent.putExtra("EXTRA_DATE_PARAMETER", (Calendar) date.clone());
        }
        return intent;
    }

    public Intent aboutIntent() {
        return new Intent(this.context, AboutActivity_.class);
    }

    /**
     * Prepares a send action with a fixed recipient, a localized subject and an empty body. It is
     * wrapped in a chooser so the user picks the sending app each time.
     */
    public Intent feedbackIntent() {
        Resources resources = this.context.getResources();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        return Intent.createChooser(intent, resources.getString(R.string.feedback_chooser_title));
    }

    public Intent zodiacIntent(Calendar date) {
        Intent intent = new Intent(this.context, ZodiacActivity.class);
        if (date != null) {
            intent.putExtra("EXTRA_DATE_PARAMETER", (Calendar) date.clone());
        }
        return intent;
    }

    public Intent mainIntent(Calendar date) {
        Intent intent = new Intent(this.context, MainActivity_.class);
        if (date != null) {
            intent.putExtra("EXTRA_DATE_PARAMETER", (Calendar) date.clone());
        }
        return intent;
    }

    public Intent rateAppIntent() {
        Intent intent = null;
        // Callers must check for null: when no activity handles the market scheme, this returns
        // without building an intent.
        if (!this.isMarketAvailable()) return null;

        Uri uri = Uri.parse("market://details?id=" + this.context.getPackageName());
        intent = new Intent(Intent.ACTION_VIEW, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        // Keeps the opened page out of the history and lets it open as a separate task and
        // document.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /**
     * Asks the package manager for any activity that can view a market-scheme link. An empty match
     * list means false.
     */
    private boolean isMarketAvailable() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        PackageManager packageManager = this.context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }

    /**
     * Opens a fixed web page in whatever app handles view links.
     */
    public Intent facebookIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/0000000000000000"));
    }
}
