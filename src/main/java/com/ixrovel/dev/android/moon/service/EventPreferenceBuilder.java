/*
 * Turns stored event types into notification preference rows and groups them into titled
 * categories on a preference screen. buildPreferences reads types in title order from the
 * repository field, which a subclass must set first. populateScreen then files each row under its
 * type's group.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.preference.EventTypePreference;
import com.ixrovel.dev.android.moon.rest.dto.EventType;
import com.ixrovel.dev.android.moon.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventPreferenceBuilder {

    protected Context context;
    protected EventTypeRepository repository;

    /**
     * Gives each type its own preference key derived from its id; for example, id 7 becomes
     * notification_type_id_7.
     */
    private String preferenceKey(EventType type) {
        return "notification_type_id_" + type.getId();
    }

    private EventTypePreference createPreference(EventType type, Context context) {
        EventTypePreference preference = new EventTypePreference(context, R.array.notification_offset_value, R.array.notification_offset_key);
        preference.setKey(this.preferenceKey(type));
        preference.setTitle(type.getTitle());
        preference.setLayoutResource(R.layout.custom_preference);
        preference.setSummary(type.getDescription());
        preference.setEventType(type);
        return preference;
    }

    public List<EventTypePreference> buildPreferences(Context context) {
        List<EventTypePreference> preferences = new ArrayList<EventTypePreference>();

        try {
            for (EventType type : this.repository.getTitleSortedEventTypes()) {
                // Skips types that have a local type but no description text. Every other type
                // gets a row.
                if (type.getLocalType() != null && TextUtils.isEmpty(type.getDescription())) {
                    continue;
                }
                preferences.add(this.createPreference(type, context));
            }
        }
        catch (Exception e) {
            ErrorReporter.report(e);
        }

        return preferences;
    }

    /**
     * Adds the category to the screen as soon as it is created, so categories appear in the order
     * in which their first row is met.
     */
    private PreferenceCategory createCategory(Context context, PreferenceScreen screen, String groupTitle) {
        PreferenceCategory category = new PreferenceCategory(context);
        category.setTitle(groupTitle);
        screen.addPreference(category);
        return category;
    }

    public Collection<PreferenceCategory> populateScreen(Context context, PreferenceScreen screen) {
        Map<String, PreferenceCategory> categories = new HashMap<String, PreferenceCategory>();
        String defaultTitle = context.getString(R.string.general);

        for (EventTypePreference preference : this.buildPreferences(context)) {
            String groupTitle = preference.getEventType().getGroup();
            // Types with no group are placed under the localized general title.
            if (groupTitle == null) {
                groupTitle = defaultTitle;
            }

            if (!categories.containsKey(groupTitle)) {
                categories.put(groupTitle, this.createCategory(context, screen, groupTitle));
            }

            categories.get(groupTitle).addPreference(preference);
        }

        // The values come from a HashMap, so the order of the returned collection need not match
        // the order on screen.
        return categories.values();
    }
}
