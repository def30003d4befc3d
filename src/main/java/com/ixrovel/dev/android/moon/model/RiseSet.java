/*
 * Holds a body's rise and set times as two calendars, either of which may be null, and prints both
 * in UTC for debugging.
 */
package com.ixrovel.dev.android.moon.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Пара дат, привязанных к объекту небесного свода, определяющие его время восхода и захода.
 */
public class RiseSet {
    private final Calendar rise;
    private final Calendar set;

    public RiseSet(Calendar rise, Calendar set) {
        this.rise = rise;
        this.set = set;
    }

    public Calendar getRise() {
        return rise;
    }

    public Calendar getSet() {
        return set;
    }

    @Override
    public String toString() {
        // A new formatter is made on each call, with the English locale and UTC, so the text does
        // not depend on the device's zone or locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null rise or set prints as "null" instead of throwing.
        return String.format("Rise: `%s`, Set `%s`",
                rise!=null? sdf.format(rise.getTime()) : "null",
                set!=null? sdf.format(set.getTime()) : "null"
        );
    }
}
