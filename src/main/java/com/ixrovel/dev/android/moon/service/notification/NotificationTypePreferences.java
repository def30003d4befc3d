/*
 * Keeps per-type notification settings in the default shared preferences, under keys
 * "notification_type_id_<typeId>" holding an offset in milliseconds as a string. A negative offset
 * means the type is disabled. getTypes and hasNoTypes scan every key for enabled entries,
 * isEnabled reads a single key, and scheduleEvents asks NotificationExecutorIntentService to
 * rebuild the alarms.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationTypePreferences {

  private final Context context;

  public NotificationTypePreferences(Context context) {
    super();
    this.context = context;
  }

  /**
   * With returnAfterFirst the scan stops at the first enabled entry, which is all hasNoTypes
   * needs; entry order follows the map's key set and is not defined.
   */
  private List<NotificationTypeSchedule> loadTypes(boolean returnAfterFirst) {
    List<NotificationTypeSchedule> result = new ArrayList<>();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    Map<String, ?> prefsMap = prefs.getAll();

    int typeIdStartIndex = "notification_type_id_".length();
    Iterator<String> keys = prefsMap.keySet().iterator();
    long offset;
    long typeId;

    String key;
    Object value;

    while (keys.hasNext()) {
      key = keys.next();

      if (key.startsWith("notification_type_id_")) {
        // a malformed entry is skipped, the remaining ones are still read
        try {
          value = prefsMap.get(key);

          // saveTypes writes strings, but a stored Long is also accepted; any other type fails the
          // cast and is skipped by the catch.
          if (value instanceof String) {
            offset = Long.parseLong((String) value);
          } else {
            offset = (Long) value;
          }

          if (offset < 0) {
            continue;
          }

          // E.g. key "notification_type_id_12" gives typeId 12; a non-numeric suffix throws and
          // only that entry is skipped.
          typeId = Long.parseLong(key.substring(typeIdStartIndex));

          result.add(new NotificationTypeSchedule(typeId, offset));

          if (returnAfterFirst) {
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  }

  public boolean saveTypes(NotificationTypeSchedule[] types) {
    boolean result = true;

    try {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

      for (NotificationTypeSchedule type: types) {
        // Writing an existing type's key overwrites it, and nothing here removes keys, so
        // disabling means saving a negative offset.
        editor.putString("notification_type_id_" + type.getTypeId(), String.valueOf(type.getOffset()));
      }

      // apply writes to disk asynchronously, so a true result only means the edit was queued.
      editor.apply();
    } catch (Exception e) {
      result = false;
    }

    return result;
  }

  public boolean hasNoTypes() {
    return loadTypes(true).isEmpty();
  }

  public List<NotificationTypeSchedule> getTypes() {
    return loadTypes(false);
  }

  public boolean isEnabled(long typeId) {
    boolean result = false;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String raw = prefs.getString("notification_type_id_" + typeId, null);

    if (!TextUtils.isEmpty(raw)) {
      try {
        // An offset of zero counts as enabled, while a missing, empty or non-numeric value leaves
        // the result false.
        result = Long.parseLong(raw) >= 0;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Call this after saveTypes: apply updates the in-memory preferences at once, so the
   * rescheduling sees the new values.
   */
  public void scheduleEvents() {
    Intent intent = NotificationExecutorIntentService.createScheduleIntent(context);
    context.startService(intent);
  }
}
