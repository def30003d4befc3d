package com.ixrovel.dev.android.moon.service.notification;

/**
 * An event type whose notifications are on, with the offset in milliseconds added to each event's
 * time.
 */
public class NotificationTypeSchedule {

  private final long typeId;
  private final long offset;

  public NotificationTypeSchedule(long typeId, long offset) {
    this.typeId = typeId;
    this.offset = offset;
  }

  public long getTypeId() {
    return typeId;
  }

  public long getOffset() {
    return offset;
  }

  @Override
  public String toString() {
    return "NotificationTypeSchedule{" +
        "typeId=" + typeId +
        ", offset=" + offset +
        '}';
  }
}
