/*
 * A spinner preference whose entries and values come from string-array resources. Its drop-down
 * rows show the entry text in a standard one-line item layout. The arrays can be set at
 * construction or later through setEntries.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.R;

public class SimpleSpinnerPreference extends SpinnerPreference {

    /**
     * This is initialized after the super constructor has run, so getContext() is already
     * available.
     */
    private final LayoutInflater inflater = LayoutInflater.from(getContext());

    public SimpleSpinnerPreference(Context context) {
        super(context);
    }

    public SimpleSpinnerPreference(Context context, int entriesResId, int valuesResId) {
        // Chains to the context-only constructor, then loads the arrays.
        this(context);
        setEntries(entriesResId, valuesResId);
    }

    public void setEntries(int entriesResId, int valuesResId) {
        Resources resources = getContext().getResources();
        // A resource id of 0 leaves the current array unchanged, so either array can be replaced
        // on its own.
        if (entriesResId != 0) {
            this.entries = resources.getStringArray(entriesResId);
        }
        if (valuesResId != 0) {
            this.values = resources.getStringArray(valuesResId);
        }
    }

    public SimpleSpinnerPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSpinnerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createDropDownView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.support_simple_spinner_dropdown_item, parent, false);
    }

    /**
     * Shows entries[position], so position must fall within the entries array.
     */
    @Override
    protected void bindDropDownView(int position, View convertView) {
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entries[position]);
    }

}
