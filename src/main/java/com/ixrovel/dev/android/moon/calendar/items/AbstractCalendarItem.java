/*
 * Base for list rows that carry a moment in time, a preformatted date string and a description,
 * and that can be written to and rebuilt from an Android Parcel. Subclasses call the Parcel
 * constructor first and then read their own fields, in the same order in which writeToParcel
 * writes the shared fields before the subclass's own. The calendar is stored as a millisecond time
 * plus a time zone id, with zero standing for a null calendar.
 */
package com.ixrovel.dev.android.moon.calendar.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class AbstractCalendarItem<Item extends AbstractItem<?, ?>, VH extends RecyclerView.ViewHolder>  extends AbstractItem<Item, VH> implements Parcelable {
    protected final Calendar calendar;
    protected final String dateText;
    protected final String description;

    protected AbstractCalendarItem(Calendar calendar, String dateText, String description) {
        this.calendar = calendar;
        this.dateText = dateText;
        this.description = description;
    }

    /**
     * Reads in the same order writeToParcel writes: dateText, description, then the calendar;
     * changing one order without the other mixes up the fields.
     */
    protected AbstractCalendarItem(Parcel in) {
        this.dateText = in.readString();
        this.description = in.readString();
        this.calendar = readCalendar(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dateText);
        dest.writeString(this.description);
        writeCalendar(dest, this.calendar);
    }

    /**
     * Rebuilds the calendar in the time zone that was written, so the instant keeps its original
     * zone rather than taking the device default.
     */
    protected Calendar readCalendar(Parcel in) {
        Calendar calendar;
        long dateInMillis = in.readLong();
        if(dateInMillis == 0) {
            // a zero time marks a missing calendar; skip its empty time zone id
            in.readString();
            calendar = null;
        } else {
            String tzId = in.readString();
            calendar = Calendar.getInstance(TimeZone.getTimeZone(tzId));
            calendar.setTimeInMillis(dateInMillis);
        }
        return calendar;
    }

    /**
     * Writes a long and a string in both branches, so readCalendar can always consume exactly two
     * values whatever the calendar was.
     */
    protected void writeCalendar(Parcel dest, Calendar calendar) {
        if(calendar == null) {
            dest.writeLong(0);
            dest.writeString("");
        } else {
            dest.writeLong(calendar.getTimeInMillis());
            dest.writeString(calendar.getTimeZone().getID());
        }
    }

}
