/*
 * Paints a moon disc onto a canvas from values that a view supplies through MoonDrawingSource.
 * draw takes the padded bounds and may paint a soft shadow ring at the full radius. It then paints
 * a bitmap or a flat fill at 90 percent of that radius, and finally lays an eclipse-coloured shape
 * over the disc. One Paint is shared by every step, so each colour change is bracketed by
 * pushColor and popColor.
 */
package com.ixrovel.dev.android.moon.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.Stack;

public class MoonDrawer {

    private final Context context;
    private final MoonDrawingSource source;
    private final Paint paint;
    /**
     * Holds saved paint colours, so a step can set its own colour and then restore the previous
     * one. Every push must be matched by a pop.
     */
    private final Stack<Integer> colorStack;

    public interface MoonDrawingSource {
        int getWidth();
        int getHeight();
        int getPaddingTop();
        int getPaddingRight();
        int getPaddingBottom();
        int getPaddingLeft();
        int getFillColor();
        int getShadowColor();
        int getEclipseColor();
        EclipseSide getEclipseSide();
        float getEclipsePercentage();
        boolean isImageHidden();
        Bitmap getMoonImage();
    }

    public MoonDrawer(Context context, MoonDrawingSource source) {
        this.context = context;
        this.source = source;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.colorStack = new Stack<Integer>();
    }

    protected void pushColor() {
        this.colorStack.push(this.paint.getColor());
    }

    protected void popColor() {
        this.paint.setColor(this.colorStack.pop());
    }

    protected void drawShadow(Canvas canvas, Point center, int radius, int shadowColor) {
        int[] colors = new int[]{
                Color.TRANSPARENT, shadowColor, Color.TRANSPARENT
        };

        // The gradient is transparent at the centre, reaches the full shadow colour at 90 percent
        // of the radius, and fades back to transparent at the edge, so only a ring near the rim
        // shows.
        float[] shadowPositions = new float[]{
                0.0f, 0.9f, 1.0f
        };

        // RadialGradient rejects a radius of zero or less, so tiny or fully padded views skip the
        // shadow.
        if (radius > 0) {
            RadialGradient radialGradient = new RadialGradient(center.x, center.y, radius, colors, shadowPositions, Shader.TileMode.CLAMP);
            this.paint.setShader(radialGradient);
            canvas.drawCircle(center.x, center.y, radius, this.paint);
            // Cleared so that later fills and the eclipse path use a plain colour.
            this.paint.setShader(null);
        }
    }

    private void drawFill(Canvas canvas, Point center, int radius, int fillColor) {
        this.pushColor();
        this.paint.setColor(fillColor);
        canvas.drawCircle(center.x, center.y, radius, this.paint);
        this.popColor();
    }

    private void drawMoonImage(Canvas canvas, Point center, int radius, Bitmap image) {
        // The whole bitmap is scaled into the square around the disc, so a non-square image is
        // stretched.
        Rect source = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect destination = new Rect(center.x - radius, center.y - radius,
                center.x + radius, center.y + radius);
        canvas.drawBitmap(image, source, destination, this.paint);
    }

    private void drawEclipse(Canvas canvas, Point center, int radius, EclipseSide eclipseSide,
                                    float eclipsePercentage, int eclipseColor) {
        Path path = new Path();
        for (int angle = 0; angle <= 360; angle++) {

            // Converts degrees to radians. The loop traces 361 points, so the outline closes back
            // on its start.
            float radiansAngle = 0.01745329F * angle;
            float newX = (float) (center.x + radius * Math.cos(radiansAngle));
            float newY = (float) (center.y + radius * Math.sin(radiansAngle));

            // Points on the shaded half move toward the centre line: their offset is scaled by
            // 2p/100 - 1, where p is the percentage. At p = 100 they stay on the circle and the
            // whole disc is covered. At 50 they land on the centre line, covering half. At 0 they
            // mirror to the other side and the shape thins to nothing. For example, with p = 75 an
            // offset of -40 becomes -20.
            if ((EclipseSide.Right.equals(eclipseSide) && newX <= center.x)
                    || (EclipseSide.Left.equals(eclipseSide) && newX >= center.x)) {
                float deltaX = newX - center.x;
                newX = (center.x + 2 * deltaX * eclipsePercentage / 100) - deltaX;
            }

            if (angle == 0) {
                path.moveTo(newX, newY);
            }

            path.lineTo(newX, newY);
        }

        this.pushColor();
        this.paint.setColor(eclipseColor);
        canvas.drawPath(path, this.paint);
        this.popColor();
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        Rect bounds = this.getBounds();
        Point center = new Point(bounds.centerX(), bounds.centerY());

        // For example, bounds of 200 by 100 give a shadow radius of 50 and a moon radius of 45,
        // with the fill and the eclipse drawn at 46.
        int radiusFromBounds = Math.min(bounds.width(), bounds.height()) / 2;
        int shadowColor = this.source.getShadowColor();
        if (shadowColor != Color.TRANSPARENT) {
            this.drawShadow(canvas, center, radiusFromBounds, shadowColor);
        }

        int radius = (int) (radiusFromBounds * 0.9f);
        // A hidden or missing image falls back to a flat fill.
        boolean isMoonImage = !this.source.isImageHidden() && this.source.getMoonImage() != null;

        if (isMoonImage) {
            this.drawMoonImage(canvas, center, radius, this.source.getMoonImage());
        }
        else {
            this.drawFill(canvas, center, radius + 1, this.source.getFillColor());
        }

        this.drawEclipse(canvas, center, radius + 1, this.source.getEclipseSide(),
                this.source.getEclipsePercentage(), this.source.getEclipseColor());
    }

    /**
     * Returns the outer radius used for the shadow, not the smaller moon radius drawn inside it.
     */
    public int getRadius() {
        Rect bounds = this.getBounds();
        return Math.min(bounds.width(), bounds.height()) / 2;
    }

    /**
     * This is the content area: the view size minus the padding on each side.
     */
    public Rect getBounds() {
        return new Rect(this.source.getPaddingLeft(), this.source.getPaddingTop(),
                this.source.getWidth() - this.source.getPaddingRight(),
                this.source.getHeight() - this.source.getPaddingBottom());
    }

    public enum EclipseSide {
        Left, Right
    }
}
