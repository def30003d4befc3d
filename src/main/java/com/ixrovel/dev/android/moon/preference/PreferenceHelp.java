/*
 * A preference group that, when clicked, opens an alert dialog with a help layout and title read
 * from XML attributes, plus one dismiss button. Both values are read once in the constructor and
 * never change.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.R;

/**
 * Preference group that shows a help dialog.
 */
public class PreferenceHelp extends PreferenceGroup {

    private final int helpResId;

    private final String helpTitle;

    public PreferenceHelp(Context context, AttributeSet attrs) {
        // Uses the theme's preferenceHelpStyle as the default style.
        super(context, attrs, R.attr.preferenceHelpStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceHelp);
        try {
            // This is 0 when no layout is given, and onClick treats that as no help.
            this.helpResId = a.getResourceId(R.styleable.PreferenceHelp_helpLayout, 0);
            this.helpTitle = a.getString(R.styleable.PreferenceHelp_helpTitle);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onClick() {
        // Without a layout, a click does nothing.
        if (helpResId != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The positive button has no listener, so pressing it only closes the dialog.
            builder.setTitle(helpTitle).setView(helpResId).setPositiveButton(R.string.got_it, null).create().show();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Passing false to setDividerAllowedAbove() on the holder.
        holder.setDividerAllowedAbove(false);
    }
}
