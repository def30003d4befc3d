/*
 * Orders calendar items by their date, treating a null item or a null calendar as earlier than any
 * dated one.
 */
package com.ixrovel.dev.android.moon.calendar.items;

import java.util.Calendar;
import java.util.Comparator;

public class CalendarItemComparator<E extends AbstractCalendarItem> implements Comparator<E> {
    @Override
    public int compare(E one, E two) {
        return compareByDate(one, two);
    }

    public int compareByDate(E one, E two) {
        Calendar oneCal = one == null ? null : one.getCalendar();
        Calendar twoCal = two == null ? null : two.getCalendar();
        // Examples: null against dated gives -1, dated against null gives 1, two nulls give 0;
        // otherwise Calendar.compareTo compares the instants.
        return oneCal == null && twoCal == null ?
                0 : (oneCal != null && twoCal == null ? 1 : (oneCal == null ? -1 : oneCal.compareTo(twoCal)));
    }
}
