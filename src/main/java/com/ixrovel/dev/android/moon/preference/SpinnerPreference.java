/*
 * Abstract preference that shows a Spinner in its widget area and stores the string value of the
 * chosen item. Labels come from android:entries and stored values from android:entryValues,
 * matched by index. onSetInitialValue turns a saved or default string into selectedIndex.
 * onBindViewHolder then builds an adapter over the labels, restores that index and persists
 * values[position] whenever the user picks an item. Subclasses only supply how a row view is
 * created and filled.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.ixrovel.dev.android.moon.R;

/**
 * Preference spinner
 */
public abstract class SpinnerPreference extends Preference
{
    /**
     * Labels shown one per row. The array stays empty unless android:entries was given, and then
     * the spinner has no items.
     */
    protected String[] entries = new String[0];
    /**
     * Stored strings, parallel to entries: values[i] is what gets persisted when row i is picked,
     * so this array must be at least as long as entries.
     */
    protected String[] values = new String[0];
    /**
     * Index into both arrays. It stays 0 when no value matches the saved or default string.
     */
    protected int selectedIndex = 0;

    @SuppressWarnings({"WeakerAccess"})
    public SpinnerPreference(Context context)
    {
        // This constructor reads no attributes, so both arrays stay empty.
        super(context);
        setWidgetLayoutResource(R.layout.preference_spinner);
    }

    @SuppressWarnings({"WeakerAccess"})
    public SpinnerPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"WeakerAccess"})
    public SpinnerPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.preference_spinner);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs)
    {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SpinnerPreference);

        // A resource id of 0 means the attribute is absent, so the empty default array is kept.
        int entryResId = attributes.getResourceId(R.styleable.SpinnerPreference_android_entries, 0);
        if (entryResId != 0)
        {
            this.entries = context.getResources().getStringArray(entryResId);
        }

        int valuesResId = attributes.getResourceId(R.styleable.SpinnerPreference_android_entryValues, 0);
        if (valuesResId != 0)
        {
            this.values = context.getResources().getStringArray(valuesResId);
        }

        // The TypedArray is recycled only after both resource ids have been read.
        attributes.recycle();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        // The XML default is read as a plain string, matching the type of the values array.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        super.onSetInitialValue(restoreValue, defaultValue);

        // With no saved value, getPersistedString returns null, and TextUtils.equals treats null
        // as equal only to null.
        String selection = restoreValue ? getPersistedString(null) : (String) defaultValue;
        for (int i = 0; i < values.length; i++)
        {
            // For example, values {"a","b","c"} with selection "b" stop the loop at i = 1. If a
            // value repeats, the first match wins.
            if (TextUtils.equals(values[i], selection))
            {
                selectedIndex = i;
                break;
            }
        }
    }

    @SuppressWarnings("Convert2Diamond")
    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        final Spinner spinner = (Spinner) holder.findViewById(R.id.spinner);

        // Tapping anywhere on the row opens the spinner's popup, not just tapping the spinner
        // itself.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                spinner.performClick();
            }
        });

        // A new adapter is set on every bind. It never reports data changes, so entries and values
        // are expected to stay fixed after construction.
        spinner.setAdapter(new SpinnerAdapter()
        {
            @Override
            public boolean hasStableIds()
            {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The closed spinner shows the same view as a drop-down row.
                return getDropDownView(position, convertView, parent);
            }

            @Override
            public int getItemViewType(int position)
            {
                return 0;
            }

            @Override
            public int getViewTypeCount()
            {
                return 1;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer)
            {
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer)
            {
            }

            @Override
            public int getCount()
            {
                return entries.length;
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                // Positions double as ids, which is why hasStableIds can return true while the
                // arrays do not change.
                return position;
            }

            @Override
            public boolean isEmpty()
            {
                return false;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused as is and only rebound; createDropDownView runs only
                // when there is nothing to reuse.
                convertView = convertView != null ? convertView : createDropDownView(position, parent);
                bindDropDownView(position, convertView);
                return convertView;
            }
        });

        // Restores the chosen row each time the preference is rebound.
        spinner.setSelection(selectedIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                selectedIndex = position;
                // The persisted value is the parallel entry from values, not the visible label;
                // for example, picking row 2 persists values[2].
                persistString(SpinnerPreference.this.values[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Ignore
            }
        });
    }

    /**
     * Create drop down view
     *
     * @param position       the position
     * @param parent the parent view
     * @return the drop down view
     */
    protected abstract View createDropDownView(int position, ViewGroup parent);

    /**
     * Bind drop down view.
     *
     * @param position position
     * @param view     view
     */
    protected abstract void bindDropDownView(int position, View view);
}
