/*
 * A calendar list row that draws the moon for a date, with the date text and a description beside
 * it. The moon image is driven by an eclipse side and a phase value, which are handed to
 * MoonView.setEclipse on every bind. As with the event row, FastAdapter uses getType and
 * getLayoutRes to choose the layout, the shared static factory to make a GeneralViewHolder, and
 * bindView to fill it. Parcelling adds the side's name, the phase and the extra text after the
 * base fields, and the Parcel constructor reads them back in the same order.
 */
package com.ixrovel.dev.android.moon.calendar.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.MoonDrawer;
import com.ixrovel.dev.android.moon.view.MoonView;

import java.util.Calendar;
import java.util.List;

public class GeneralCalendarItem extends AbstractCalendarItem<GeneralCalendarItem, GeneralCalendarItem.GeneralViewHolder> {
    /**
     * The side and the phase are the only inputs passed to MoonView when the row is bound.
     */
    private MoonDrawer.EclipseSide eclipseSide;
    private float phase;
    /**
     * Kept and parcelled but exposed only through getExtra; bindView does not display it.
     */
    private final String extra;

    public GeneralCalendarItem(Calendar calendar, String dateText, String description, MoonDrawer.EclipseSide eclipseSide, float phase, String extra) {
        super(calendar, dateText, description);
        this.eclipseSide = eclipseSide;
        this.phase = phase;
        this.extra = extra;
    }

    protected GeneralCalendarItem(Parcel in) {
        super(in);
        // Enum.valueOf throws if the parcelled name matches no EclipseSide constant.
        this.eclipseSide = MoonDrawer.EclipseSide.valueOf(in.readString());
        this.phase = in.readFloat();
        this.extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored by enum name, so renaming a constant breaks items parcelled before the rename; a
        // null eclipseSide throws here.
        dest.writeString(eclipseSide.name());
        dest.writeFloat(phase);
        dest.writeString(extra);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int getType() {
        // A type id different from the event row's, together with its own layout, makes the
        // adapter recycle the two row kinds separately.
        return R.id.sky_calendar_general_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.moon_calendar_item_v3;
    }

    @Override
    public void bindView(GeneralViewHolder holder, List payloads) {
        super.bindView(holder, payloads);
        // Set on every bind, because a recycled holder otherwise still shows the moon of the row
        // it displayed before.
        holder.moonView.setEclipse(eclipseSide, phase);
        holder.dateView.setText(this.dateText);
        holder.summaryView.setText(this.description);
    }

    @Override
    public ViewHolderFactory<? extends GeneralViewHolder> getFactory() {
        return FACTORY;
    }

    private static final ViewHolderFactory<? extends GeneralViewHolder> FACTORY = new GeneralItemFactory();

    //The factory implementation
    protected static class GeneralItemFactory implements ViewHolderFactory<GeneralViewHolder> {
        public GeneralViewHolder create(View v) {
            return new GeneralViewHolder(v);
        }
    }

    //The viewHolder used for this item.
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {
        protected MoonView moonView;
        protected TextView dateView;
        protected TextView summaryView;

        public GeneralViewHolder(View view) {
            super(view);
            this.dateView = (TextView) view.findViewById(R.id.calendar_date);
            this.moonView = (MoonView) view.findViewById(R.id.calendar_moon_image);
            this.summaryView = (TextView) view.findViewById(R.id.calendar_summary);
        }
    }

    /**
     * Required by Parcelable so the framework can rebuild single items and arrays of them from a
     * Parcel.
     */
    public static final Parcelable.Creator<GeneralCalendarItem> CREATOR
            = new Parcelable.Creator<GeneralCalendarItem>() {
        public GeneralCalendarItem createFromParcel(Parcel in) {
            return new GeneralCalendarItem(in);
        }

        public GeneralCalendarItem[] newArray(int size) {
            return new GeneralCalendarItem[size];
        }
    };
}
