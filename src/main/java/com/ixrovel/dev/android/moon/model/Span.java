/*
 * Holds a time span as a start and an end calendar, either of which may be null.
 */
package com.ixrovel.dev.android.moon.model;

import java.util.Calendar;

/**
 * Пара дат, определяющие временной отрезок.
 */
public class Span {
    private final Calendar start;
    private final Calendar end;

    public Span(Calendar start, Calendar end) {
        // Either branch stores the same reference, so the calendars are kept uncopied and null
        // stays null.
        this.start = start==null ? null : start;
        this.end = end==null ? null : end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }
}
