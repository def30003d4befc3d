package com.ixrovel.dev.android.moon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a field of stars that drift horizontally and wrap at the edges, fading near the top and
 * bottom.
 */
public class StarView extends View {

    class Star {
        float x;
        float y;
        float radius;

        float alpha;

        Star(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.alpha = computeAlpha();
        }

        public float getAlpha() {
            return this.alpha;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getRadius() {
            return radius;
        }

        /**
         * Smaller stars come out brighter (1/radius). Inside the top or bottom edge band the value
         * scales linearly to 0, so with height 400 and fraction 0.25 a star at y=50 gets half.
         */
        public float computeAlpha() {
            float result = 1f / radius;

            if (y < edgeFraction * height) {
                result *= 1f - (edgeFraction * height - y) / (edgeFraction * height);
            } else if (y > (1f - edgeFraction) * height) {
                result *= 1f - (y - (1f - edgeFraction) * height) / (edgeFraction * height);
            }

            return result;
        }
    }

    /**
     * The paint with which the stars are rendered.
     */
    private Paint paint;

    /**
     * The width of the star-rendered canvas area (view size).
     */
    int width = 0;

    /**
     * The height of the star-rendered canvas area (view size).
     */
    int height = 0;

    float maxRadius;
    float minRadius;

    /**
     * The fraction of canvas (view) size that adds transparent border to the canvas.
     * This is used to calculate the alpha of the stars in the shade regions.
     */
    float edgeFraction = 0.25f;

    /**
     * The amount of stars to render at any time.
     */
    int starCount = 300;

    /**
     * An array of the stars presently on the screen.
     */
    Star[] stars = new Star[starCount];

    /**
     * Whether the stars are animated.
     */
    boolean animate = true;

    public boolean enabled = false;

    /**
     * The event handler which will update stars.
     */
    Handler handler;

    /**
     * The runnable which updates the stars.
     */
    private Runnable animationRunnable;

    /**
     * The star size maximum, as a percentage of the smaller view dimension.
     */
    float maxRadiusPercent = 0.47f;

    /**
     * The star size minimum, as a percentage of the smaller view dimension.
     */
    float minRadiusPercent = 0.10f;


    public StarView(Context context) {
        super(context);
        initialize(context);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The delegated constructor has already run initialize once; this runs it a second time.
        initialize(context);
    }

    private void initialize(Context context) {
        setMinimumHeight(getHeight());
        setMinimumWidth(getWidth());

        setSaveEnabled(true);

        handler = new Handler();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        animationRunnable = new Runnable() {
            @Override
            public void run() {
                // The view redraws even when paused, but the stars only move while animate is
                // true.
                if (StarView.this.animate) {
                    moveStars(0.125f);
                }
                invalidate();
            }
        };
    }

    /**
     * @return A random whole number between min and max
     */
    public float randomBetween(float min, float max) {
        // The result is rounded, so stars sit on whole pixels and radii are whole numbers.
        return Math.round(min + Math.random() * (max - min));
    }

    public void initStars() {

        // Width and height must already be set from onDraw; with a zero dimension every radius is
        // 0.
        int currentCanvasMinimumDimension = Math.min(width, height);

        maxRadius = maxRadiusPercent / 100 * currentCanvasMinimumDimension;
        minRadius = currentCanvasMinimumDimension * (minRadiusPercent / 100);

        for (int i = starCount - 1; i > -1; --i) {
            float radius = randomBetween(minRadius, maxRadius);

            float x = randomBetween(0f, width);
            float y = randomBetween(0f, height);

            stars[i] = new Star(x, y, radius);
        }
    }

    public void moveStars(float velocity) {
        for (int i = starCount - 1; i >= 0; --i) {
            if (stars[i] == null) {
                continue;
            }

            Star currentStar = stars[i];

            // Stars move in proportion to their radius minus the minimum, so the smallest stars
            // stand still and larger ones look nearer.
            currentStar.setX(currentStar.getX() + Math.abs((currentStar.getRadius() - minRadius)) * velocity);

            // Positions wrap around the width, so stars leave one side and come back in on the
            // other.
            if (currentStar.getX() < 0) {
                currentStar.setX(currentStar.getX() + width);
            }

            if (currentStar.getX() > width) {
                currentStar.setX(currentStar.getX() - width);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        double timeMillis = System.currentTimeMillis();

        // The size is captured once on the first draw that has it; later resizes keep the old
        // size.
        if (width == 0 && height == 0) {
            width = getWidth();
            height = getHeight();

        }
        // stars[0] stands for the whole array: initStars fills every slot at once, so the loop
        // below can index without null checks.
        if ((stars.length > 0) && (stars[0] == null) && (width != 0) && (height != 0)) {
            // Stars array is uninitialized. Initialize the stars in the canvas('s current resolution).
            initStars();
        } else if (stars.length == 0 || stars[0] == null) {
            // nothing to draw.
            return;
        }

        for (int i = 0; i < starCount; ++i) {
            paint.setColor(Color.argb((int) (stars[i].getAlpha() * 255f), 255, 255, 255));
            canvas.drawCircle(stars[i].getX(), stars[i].getY(), stars[i].getRadius(), paint);
        }

        if (animate) {
            timeMillis = System.currentTimeMillis() - timeMillis;
            // Aims for about 25 frames per second by taking this frame's draw time off the 40 ms
            // budget. A frame already waiting is dropped, so extra redraws start no second loop.
            handler.removeCallbacks(animationRunnable);
            handler.postDelayed(animationRunnable, (int) Math.max(0, 40 - timeMillis));
        }
    }

    public void setAmountOfStars(int count) {
        // A new empty array makes the next onDraw build the stars again.
        starCount = count;
        stars = new Star[count];
        invalidate();
    }

    public void setAnimation(boolean animationEnabled) {
        this.animate = animationEnabled;
        invalidate();
    }
}
