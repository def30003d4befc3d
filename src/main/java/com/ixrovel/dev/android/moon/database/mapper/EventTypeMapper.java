/*
 * Converts event-type rows to EventType objects and back. resolveColumns caches each column's
 * index under the table-prefixed alias, and readEventType reads the current row with those
 * indexes, so resolution must happen first on the same cursor. The event DAO also runs this mapper
 * against its joined cursor. Enum fields are stored in their string form and parsed back with
 * valueOf.
 */
package com.ixrovel.dev.android.moon.database.mapper;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrovel.dev.android.moon.astronomy.SkyEvent;
import com.ixrovel.dev.android.moon.astronomy.SkyIcon;
import com.ixrovel.dev.android.moon.database.SqlIdentifiers;
import com.ixrovel.dev.android.moon.database.schema.EventTypeColumn;
import com.ixrovel.dev.android.moon.database.schema.Table;
import com.ixrovel.dev.android.moon.rest.dto.EventType;

public class EventTypeMapper extends EntityMapper<EventType> {

    /**
     * Indexes into the cursor last resolved; they are protected, so subclasses can read the same
     * row positions.
     */
    protected int idIndex;
    protected int changedAtIndex;
    protected int localTypeIndex;
    protected int subscriptionOffsetIndex;
    protected int groupIndex;
    protected int titleIndex;
    protected int iconTypeIndex;
    protected int descriptionIndex;

    public EventTypeMapper(SqlIdentifiers identifiers, Table eventTypeTable) {
        super(identifiers, eventTypeTable);
    }

    @Override
    public EventType fromCursor(Cursor cursor) {
        return readEventType(cursor);
    }

    public EventType readEventType(Cursor cursor) {
        EventType eventType= new EventType();
        eventType.setId(cursor.getLong(idIndex));
        eventType.setChangedAt(fromMillis(cursor.getLong(changedAtIndex)));
        // A null local type stays null. Any other text must equal a SkyEvent constant name, or
        // valueOf throws IllegalArgumentException, which SqlDao.query catches and reports, ending
        // the read with the rows mapped so far.
        final String localType = cursor.getString(localTypeIndex);
        eventType.setLocalType(localType == null ? null : SkyEvent.valueOf(localType));
        // Read as a long; findSubscribed matches values above -1.
        eventType.setSubscriptionOffset(cursor.getLong(subscriptionOffsetIndex));
        eventType.setGroup(cursor.getString(groupIndex));
        eventType.setTitle(cursor.getString(titleIndex));
        eventType.setDescription(cursor.getString(descriptionIndex));
        // The icon text follows the same rule as the local type, using SkyIcon constant names.
        final String icon = cursor.getString(iconTypeIndex);
        eventType.setIconType(icon == null ? null : SkyIcon.valueOf(icon));
        return eventType;
    }

    @Override
    public void resolveColumns(Cursor cursor) {
        idIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.ID));
        changedAtIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.CHANGED_AT));
        localTypeIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.LOCAL_TYPE));
        subscriptionOffsetIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.SUBSCRIPTION_OFFSET));
        groupIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.GROUP));
        titleIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.TITLE));
        iconTypeIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.ICON_TYPE));
        descriptionIndex = cursor.getColumnIndex(identifiers.prefixedColumnName(tableAlias, EventTypeColumn.DESCRIPTION));
    }

    @Override
    public ContentValues toValues(EventType eventType) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(EventTypeColumn.ID.columnName, eventType.getId());
        // A null changedAt is stored as 0.
        contentValues.put(EventTypeColumn.CHANGED_AT.columnName, toMillis(eventType.getChangedAt()));
        // Enums are written with toString but read with valueOf, so the round trip works only
        // while toString returns the constant name.
        contentValues.put(EventTypeColumn.LOCAL_TYPE.columnName, eventType.getLocalType() == null ? null : eventType.getLocalType().toString());
        contentValues.put(EventTypeColumn.SUBSCRIPTION_OFFSET.columnName, eventType.getSubscriptionOffset());
        contentValues.put(EventTypeColumn.GROUP.columnName, eventType.getGroup());
        contentValues.put(EventTypeColumn.TITLE.columnName, eventType.getTitle());
        contentValues.put(EventTypeColumn.ICON_TYPE.columnName, eventType.getIconType() != null ? eventType.getIconType().toString() : null);
        contentValues.put(EventTypeColumn.DESCRIPTION.columnName, eventType.getDescription());

        return contentValues;
    }
}
