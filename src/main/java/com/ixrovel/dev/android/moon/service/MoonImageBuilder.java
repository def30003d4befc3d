/*
 * Renders the moon into a new bitmap. Chained setters record size, eclipse amount and side, and a
 * hidden flag on one builder. build then hands a canvas to a MoonDrawer, which reads every drawing
 * value back from this same object through the MoonDrawingSource getters. Colors are read from
 * resources in the constructor and have no setters, so they cannot change later.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixrovel.dev.android.moon.R;

public class MoonImageBuilder implements MoonDrawer.MoonDrawingSource {
    private int shadowColor;
    private int eclipseColor;
    private int fillColor;
    private int width;
    private int height;

    private float eclipsePercentage = 43.0f;
    private MoonDrawer.EclipseSide eclipseSide = MoonDrawer.EclipseSide.Right;
    private final AppSettings settings;
    private final Context context;
    private final MoonDrawer renderer;
    private Bitmap moonImage = null;
    private boolean imageHidden;

    public MoonImageBuilder(Context context, AppSettings settings) {
        this.context = context;
        this.settings = settings;
        // The renderer keeps this builder as its source, so setter calls made after construction
        // are seen at draw time without creating a new renderer.
        this.renderer = new MoonDrawer(context, this);

        // Initial moon colors
        ColorResolver colorResolver = new ColorResolver(context);
        shadowColor = colorResolver.getColor(R.color.moon_basic_shadow);
        eclipseColor = colorResolver.getColor(R.color.moon_basic_eclipse);
        fillColor = colorResolver.getColor(R.color.moon_basic_fill);
    }

    /**
     * Each call loads the moon drawable again at radius by radius pixels and draws into a fresh
     * ARGB_8888 bitmap of width by height. Bitmap.createBitmap throws IllegalArgumentException
     * when either size is zero or negative, which is the case if setWidth or setHeight was never
     * called.
     */
    public Bitmap build() {
        // Load the moon image and create the canvas
        final ImageLoader imageLoader = new ImageLoader(context);
        final int maxR = renderer.getRadius();
        // Kept in a field rather than passed along, because the renderer fetches it through
        // getMoonImage while drawing.
        moonImage = imageLoader.getBitmap(R.drawable.moon, maxR, maxR);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        renderer.draw(canvas);
        return bitmap;
    }

    public MoonImageBuilder setWidth(final int width) {
        this.width = width;
        return this;
    }

    public MoonImageBuilder setHeight(final int height) {
        this.height = height;
        return this;
    }

    public MoonImageBuilder setEclipsePercentage(final float eclipsePercentage) {
        this.eclipsePercentage = eclipsePercentage;
        return this;
    }

    public MoonImageBuilder setEclipseSide(final MoonDrawer.EclipseSide eclipseSide) {
        this.eclipseSide = eclipseSide;
        return this;
    }

    public MoonImageBuilder setImageHidden(boolean imageHidden) {
        this.imageHidden = imageHidden;
        return this;
    }

    @Override
    public MoonDrawer.EclipseSide getEclipseSide() {
        return eclipseSide;
    }

    @Override
    public float getEclipsePercentage() {
        return eclipsePercentage;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public int getEclipseColor() {
        return eclipseColor;
    }

    @Override
    public Bitmap getMoonImage() {
        // Null until build has run at least once.
        return moonImage;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * All four padding getters return zero, so the source gives the renderer no inset on any side.
     */
    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingRight() {
        return 0;
    }

    @Override
    public int getPaddingBottom() {
        return 0;
    }

    @Override
    public boolean isImageHidden() {
        return imageHidden;
    }
}
