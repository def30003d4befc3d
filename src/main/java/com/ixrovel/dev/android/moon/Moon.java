/*
 * An empty final class with no fields, methods or state.
 */
package com.ixrovel.dev.android.moon;

public final class Moon {
}
