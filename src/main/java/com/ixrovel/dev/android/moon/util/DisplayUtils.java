/*
 * Derives portrait or landscape from the default display's rotation. Rotations of 0 and 180
 * degrees count as portrait, and 90 and 270 as landscape.
 */
package com.ixrovel.dev.android.moon.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class DisplayUtils {
    public static int getOrientation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();

        // Compute screen orientation
        int orientation;
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                orientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                orientation = Configuration.ORIENTATION_LANDSCAPE;
                break;
            // Any other rotation value falls back to landscape.
            default:
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }
}
