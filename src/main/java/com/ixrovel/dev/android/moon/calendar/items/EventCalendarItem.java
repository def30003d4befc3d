/*
 * A calendar list row for a single timed sky event, showing the date text, a summary and an icon
 * drawable. FastAdapter uses getType and getLayoutRes to choose and inflate the row layout. It
 * builds an EventViewHolder through the shared static factory and then calls bindView to fill the
 * holder's three views. Parcelling appends the icon resource and the extra text after the fields
 * the base class writes, and the Parcel constructor reads them back in that same order.
 */
package com.ixrovel.dev.android.moon.calendar.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.ixrovel.dev.android.moon.R;

import java.util.Calendar;
import java.util.List;

public class EventCalendarItem extends AbstractCalendarItem<EventCalendarItem, EventCalendarItem.EventViewHolder> {
    /**
     * Drawable resource id used as the icon background; callers pass 0 when the event type has no
     * icon.
     */
    private final int iconRes;
    private final String extra;

    public EventCalendarItem(Calendar calendar, String dateText, String description, String extra, int iconRes) {
        super(calendar, dateText, description);
        this.iconRes = iconRes;
        this.extra = extra;
    }

    protected EventCalendarItem(Parcel in) {
        super(in);
        this.iconRes = in.readInt();
        this.extra = in.readString();
    }

    @Override
    public int getType() {
        return R.id.sky_calendar_sub_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.moon_calendar_item_v4;
    }

    @Override
    public void bindView(EventViewHolder holder, List payloads) {
        super.bindView(holder, payloads);

        holder.dateView.setText(this.dateText);
        // Example: description "Meteor shower" with extra "ZHR 100" shows "Meteor shower ZHR 100";
        // a null or empty extra shows the description alone.
        holder.summaryView.setText(TextUtils.isEmpty(extra) ? description : description + " " + extra);
        // setBackgroundResource with 0 clears the background, so a row without an icon shows an
        // empty icon view.
        holder.iconView.setBackgroundResource(iconRes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(iconRes);
        dest.writeString(extra);
    }

    @Override
    public ViewHolderFactory<? extends EventViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * A single stateless factory instance is shared by every item of this type.
     */
    private static final ViewHolderFactory<? extends EventViewHolder> FACTORY = new EventItemFactory();

    //The factory implementation
    protected static class EventItemFactory implements ViewHolderFactory<EventViewHolder> {
        public EventViewHolder create(View v) {
            return new EventViewHolder(v);
        }
    }

    //The viewHolder used for this item.
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        protected TextView dateView;
        protected TextView summaryView;
        protected ImageView iconView;

        public EventViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so bindView can reuse them when rows are
            // recycled.
            this.dateView = (TextView) view.findViewById(R.id.calendar_event_date);
            this.summaryView = (TextView) view.findViewById(R.id.calendar_event_summary);
            this.iconView = (ImageView) view.findViewById(R.id.event_icon);
        }
    }

    /**
     * Required by Parcelable so the framework can rebuild single items and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<EventCalendarItem> CREATOR
            = new Parcelable.Creator<EventCalendarItem>() {
        public EventCalendarItem createFromParcel(Parcel in) {
            return new EventCalendarItem(in);
        }

        public EventCalendarItem[] newArray(int size) {
            return new EventCalendarItem[size];
        }
    };
}
