package com.ixrovel.dev.android.moon.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * {@link android.content.res.Resources.Theme} utility methods.
 */
public class ThemeUtils {


    /**
     * Resolves the resource id referenced by the given theme {@code attr},
     * or 0 if there is none.
     */
    public static int resolveResourceId(Context context, int attr) {
        // Reads a single attribute, so it sits at index 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int value = a.getResourceId(0, 0);
        // The TypedArray must be recycled after use; the value is copied out first.
        a.recycle();
        return value;
    }
}
