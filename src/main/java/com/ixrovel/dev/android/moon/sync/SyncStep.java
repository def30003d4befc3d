/*
 * Phases of a sync run, broadcast as progress; their declaration order is not the order they run
 * in.
 */
package com.ixrovel.dev.android.moon.sync;

public enum SyncStep {
    PREPARING,
    OP_REMOTE_EVENT_SYNC,
    OP_REMOTE_EVENT_TYPE_SYNC,
    OP_REMOTE_CONFIGURATION_SYNC,
    COMPLETED,
    ERROR
}
