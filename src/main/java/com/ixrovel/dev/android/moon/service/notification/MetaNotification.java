/*
 * A parcelable pair of event id and event type id that names one notification to show. EventLoader
 * resolves the event id, and the executor checks the type id against the enabled types.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaNotification implements Parcelable {

  public static final Parcelable.Creator<MetaNotification> CREATOR = new Parcelable.Creator<MetaNotification>() {
    @Override
    public MetaNotification createFromParcel(Parcel source) {
      return new MetaNotification(source);
    }

    @Override
    public MetaNotification[] newArray(int size) {
      return new MetaNotification[size];
    }
  };

  private final long eventId;
  private final long eventTypeId;

  public MetaNotification(long eventId,
                          long eventTypeId) {
    this.eventId = eventId;
    this.eventTypeId = eventTypeId;
  }

  /**
   * Reads the two longs in the same order writeToParcel writes them; changing one order without
   * the other silently swaps the ids.
   */
  protected MetaNotification(Parcel in) {
    this.eventId = in.readLong();
    this.eventTypeId = in.readLong();
  }

  public long getEventId() {
    return eventId;
  }

  public long getEventTypeId() {
    return eventTypeId;
  }

  @Override
  public int describeContents() {
    // No file descriptors are flattened into the parcel, so there are no content flags.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.eventId);
    dest.writeLong(this.eventTypeId);
  }

  @Override
  public String toString() {
    return "MetaNotification{" +
        "eventId=" + eventId +
        ", eventTypeId=" + eventTypeId +
        '}';
  }
}
