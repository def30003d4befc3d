/*
 * Lets the user pick which event types to hide, storing their ids as a long array under one
 * settings key. The dialog loads every type in title order plus the current ignored set, and shows
 * each type checked unless it is ignored. On OK it saves the unchecked types as the new ignored
 * set, then calls the caller's listener. Cancel only calls the listener and leaves the stored ids
 * unchanged.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.rest.dto.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventFilterSettings {

    private final EventTypeRepository repository;
    private final AppSettings settings;

    public EventFilterSettings(EventTypeRepository repository, AppSettings settings) {
        this.repository = repository;
        this.settings = settings;
    }

    public List<EventType> getAllEventTypes() {
        return this.repository.getTitleSortedEventTypes();
    }

    /**
     * Stores only the ids. An empty list stores an empty array, which getIgnoredEventTypes treats
     * the same as nothing stored.
     */
    public void setIgnoredEventTypes(List<EventType> ignoredEventTypes) {
        long[] ignoredIds = new long[ignoredEventTypes.size()];
        for (int index = 0; index < ignoredEventTypes.size(); ++index) {
            ignoredIds[index] = ignoredEventTypes.get(index).getId();
        }
        this.saveIgnoredIds(ignoredIds);
    }

    /**
     * Writes under the same key that loadIgnoredIds reads, so the two keys must stay in step.
     */
    public void saveIgnoredIds(long[] ignoredIds) {
        this.settings.putLongArray("ignored-user-events", ignoredIds);
    }

    public Long[] loadIgnoredIds() {
        return this.settings.getLongArray("ignored-user-events");
    }

    /**
     * Returns a fresh empty list when nothing is stored, so callers never get null. Otherwise the
     * ids go to the repository as a list of boxed longs.
     */
    public List<EventType> getIgnoredEventTypes() {
        Long[] ignoredIds = this.loadIgnoredIds();
        if (ignoredIds == null || ignoredIds.length == 0) {
            return new ArrayList<EventType>();
        }
        else {
            return this.repository.findEventTypesByIds(Arrays.asList(ignoredIds));
        }
    }

    public void showEventFilterDialog(Context context, final DialogInterface.OnClickListener listener) {

        final List<EventType> allTypes = this.getAllEventTypes();
        final List<EventType> ignoredTypes = this.getIgnoredEventTypes();

        // titles, checked and allTypes share indices, so the dialog's position argument maps
        // straight back to a type.
        final String[] titles = new String[allTypes.size()];
        for (int index = titles.length - 1; index >= 0; --index) {
            titles[index] = allTypes.get(index).getTitle();
        }

        final boolean checked[] = new boolean[titles.length];
        for (int index = titles.length - 1; index >= 0; --index) {
            // Relies on EventType equality, because the ignored list comes from a separate
            // repository query and holds different objects. Checked means shown, so an ignored
            // type starts unchecked.
            if (ignoredTypes.contains(allTypes.get(index))) {
                checked[index] = false;
            }
            else {
                checked[index] = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_events_interested_in)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener()
                {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Records each toggle in the same array that was handed to the dialog, so
                        // the OK handler sees the user's final choices.
                        checked[which] = isChecked;
                    }

                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        List<EventType> newIgnoredTypes = new ArrayList<EventType>();
                        // Walks backwards, so the saved list is in reverse title order. Only the
                        // ids matter once it is saved.
                        for (int index = titles.length - 1; index >= 0; --index) {
                            if (!checked[index]) {
                                newIgnoredTypes.add(allTypes.get(index));
                            }
                        }
                        // Saves before notifying the listener, so a listener that reloads the
                        // filter sees the new set.
                        EventFilterSettings.this.setIgnoredEventTypes(newIgnoredTypes);
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .create().show();
    }

}
