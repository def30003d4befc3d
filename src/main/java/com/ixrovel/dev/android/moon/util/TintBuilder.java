/*
 * Tints a drawable resource with a color resource. Between calls it holds the source drawable, the
 * resolved color and the result. tint() mutates and wraps the source, then applies the color in
 * SRC_IN mode, which replaces the drawable's colors while keeping its alpha shape.
 */
package com.ixrovel.dev.android.moon.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Builder that tints a drawable: call withDrawable, then withColor, then tint, and only then
 * getDrawable.
 */
public class TintBuilder {

    Context context;

    private Drawable sourceDrawable;
    private Drawable tintedDrawable;
    private int tintColor;

    public TintBuilder(Context context) {
        this.context = context;
    }

    public static TintBuilder of(Context context) {
        return new TintBuilder(context);
    }

    public TintBuilder withDrawable(int resourceId) {
        // Loads the drawable immediately, and a later tint() mutates this instance.
        this.sourceDrawable = ContextCompat.getDrawable(context, resourceId);
        return this;
    }

    public TintBuilder withColor(int resourceId) {
        // Stores the resolved ARGB color, not the resource id.
        this.tintColor = ContextCompat.getColor(context, resourceId);
        return this;
    }

    public TintBuilder tint() {
        if (sourceDrawable == null) {
            throw new NullPointerException("Use withDrawable() first");
        }
        // A resolved color of 0, which is fully transparent, is rejected as if no color had been
        // set.
        if (tintColor == 0) {
            throw new IllegalStateException("You must set resource color with withColor()");
        }
        // mutate() gives this drawable its own state, so tinting does not change other drawables
        // loaded from the same resource. wrap() lets the tint apply on older platform versions as
        // well.
        Drawable wrappedDrawable;
        // step 1, make sure it's a mutated version
        wrappedDrawable = sourceDrawable.mutate();
        // step 2, wrap the Drawable
        wrappedDrawable = DrawableCompat.wrap(wrappedDrawable);
        // step 3, set the tint color
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        // step 4, set the tint mode
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);
        // getDrawable returns this wrapped drawable. Calling tint again wraps the source once more
        // and replaces it.
        this.tintedDrawable = wrappedDrawable;
        return this;
    }

    public Drawable getDrawable() {
        if (tintedDrawable == null) {
            // Throws until tint() has succeeded at least once.
            throw new NullPointerException("You must call tint() method first");
        }
        return tintedDrawable;
    }

}
