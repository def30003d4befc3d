/*
 * A spinner preference that lists every time zone ID known to the runtime, sorted, with each entry
 * also serving as its stored value. The device's default zone is preselected.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.R;

import java.util.Arrays;
import java.util.TimeZone;

public class PreferenceTimeZone extends SpinnerPreference {

    private final LayoutInflater inflater;

    public PreferenceTimeZone(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceTimeZone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.inflater = LayoutInflater.from(getContext());

        this.entries = TimeZone.getAvailableIDs();
        // Sorting is required by the binary search below.
        Arrays.sort(this.entries);

        // Values and entries share the same array.
        this.values = entries;
        String defaultTimeZoneId = TimeZone.getDefault().getID();
        // If the default ID is absent, binarySearch returns a negative insertion point, for
        // example -1 when the ID would sort first.
        this.selectedIndex = Arrays.binarySearch(entries, defaultTimeZoneId);
    }

    @Override
    protected View createDropDownView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
    }

    @Override
    protected void bindDropDownView(int position, View convertView) {
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entries[position]);
    }
}
