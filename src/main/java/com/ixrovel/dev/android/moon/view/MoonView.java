/*
 * Shows a moon whose eclipse side, percentage, colours and render mode are held as view state.
 * Drawing is handed to MoonDrawer, which receives the view as its MoonDrawingSource and reads that
 * state back through the getters on every draw. Colours, percentage, side and render type come
 * from XML attributes at construction. The moon bitmap is loaded when the view gets a size.
 * setEclipse either applies a new eclipse at once or animates to it with a ValueAnimator, changing
 * the fields the drawer reads and redrawing only the drawer's bounds.
 */
package com.ixrovel.dev.android.moon.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.service.ColorResolver;
import com.ixrovel.dev.android.moon.service.ImageLoader;
import com.ixrovel.dev.android.moon.service.MoonDrawer;
import com.ixrovel.dev.android.moon.service.MoonDrawer.EclipseSide;
import com.ixrovel.dev.android.moon.service.MoonDrawer.MoonDrawingSource;
import com.ixrovel.dev.android.moon.util.LogUtils;

public class MoonView extends View implements MoonDrawingSource {
	
	private static final String TAG = LogUtils.tagFor(MoonView.class);
    private final Context context;
    private final MoonDrawer renderer;
    private final ColorResolver colorResolver;

	private int fillColor;
	
	private int shadowColor;
	private int eclipseColor;

	/**
	 * Set by readAttributes from the attribute's ordinal, or by setRenderType.
	 */
	private RenderType renderType;
	
	//The real percentage as read from xml
	private float eclipsePercentage = 43;
	
	//default side
	private EclipseSide eclipseSide = EclipseSide.Right;
	
	private boolean animationEnabled = false;
	
	private long animationDuration = 1500;
	
	/**
	 * Kept so that a new eclipse request can cancel an animation that is still running before it
	 * starts its own.
	 */
	ValueAnimator animator = null;
	
	private Bitmap moonImage = null;

	public MoonView(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;
		this.renderer = new MoonDrawer(context, this);
        this.colorResolver = new ColorResolver(context);

		readAttributes(attributes);
	}

	public MoonView(Context context, AttributeSet attributes, int defaultStyle) {
		super(context, attributes, defaultStyle);
		this.context = context;
		this.renderer = new MoonDrawer(context, this);
        this.colorResolver = new ColorResolver(context);

		readAttributes(attributes);
	}
	
	/**
	 * Only affects later setEclipse calls; an animation already running goes on.
	 */
	public void setAnimation(boolean animationEnabled) {
		this.animationEnabled = animationEnabled;
		invalidate();
	}
	
	/**
	 * Only animators created after this call use the new duration.
	 */
	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}
	
	/**
	 * Whenever the typed array is returned, the attribute default of 50 replaces the field's
	 * initial 43. A side index outside the enum keeps the default Right.
	 */
	protected void readAttributes(AttributeSet attributes) {
		TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.moon_view);

		if (a != null) {
			fillColor = a.getColor(R.styleable.moon_view_fill_color, colorResolver.getColor(R.color.moon_basic_fill));
			shadowColor = a.getColor(R.styleable.moon_view_shadow_color, colorResolver.getColor(R.color.moon_basic_shadow));
			eclipseColor = a.getColor(R.styleable.moon_view_eclipse_color, colorResolver.getColor(R.color.moon_basic_eclipse));
			eclipsePercentage = a.getFloat(R.styleable.moon_view_eclipse_percentage,50);
            int typeOrdinal = a.getInt(R.styleable.moon_view_render_type, 0);
            // The ordinal follows declaration order: 0 is PerformanceOptimized, 1 is
            // RealMoonImage.
            this.renderType = RenderType.values()[typeOrdinal];

            int sideInt = a.getInt(R.styleable.moon_view_eclipse_side, 0);
            if (sideInt >= 0 && sideInt < EclipseSide.values().length) {
                eclipseSide = EclipseSide.values()[sideInt];
            }

			a.recycle();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		renderer.draw(canvas);
	}
	
	/**
	 * The bitmap is square, with the drawer's current radius as both width and height. It is
	 * loaded on size changes, once the drawer can report a radius.
	 */
	private void loadMoonImage(int width, int height) {
	    ImageLoader imageLoader = new ImageLoader(getContext());
        int radius = renderer.getRadius();
		moonImage = imageLoader.getBitmap(R.drawable.moon, radius, radius);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        LogUtils.debug(TAG, ":onSizeChanged(%s,%s,%s,%s)", w, h, oldw, oldh);
        // The image is skipped in the layout editor and when isImageHidden is true, because the
        // loader needs runtime resources.
        if (!isInEditMode() && !isImageHidden()) {
		    if (w > 0 && h > 0) {
                loadMoonImage(w, h);
            }
        }
	}
	
	/**
	 * The animation runs from minus the old percentage through zero to the new one. For example,
	 * Right at 30 moving to Left at 60 runs -30 → 0 → 60. The old eclipse shrinks from 30 to 0 on
	 * the right, then the new one grows from 0 to 60 on the left.
	 */
	protected void animateEclipse(final EclipseSide side, float percentage) {

        float start = eclipsePercentage;

        if (animator != null) {
            animator.cancel();
        }

		//Create a range of percentages from the old state into the new one
		animator = ValueAnimator.ofFloat(-1 * start, 0, percentage);

		animator.setDuration(animationDuration);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				float animatedValue = (Float)animation.getAnimatedValue();

				// Negative values still describe the old side; the switch happens once, at the
				// zero crossing.
				if (animatedValue >= 0 && !eclipseSide.equals(side)) {
					eclipseSide = side;
				}

				eclipsePercentage = Math.abs(animatedValue);

				// Only the drawer's area is redrawn each frame, not the whole view.
				invalidate(renderer.getBounds());
			}

		});

		animator.start();

	}

	/**
	 * Any running animation is cancelled first, so its listener cannot overwrite the new state.
	 * When animation is on, a side change goes through the shrink-and-grow animation and a
	 * same-side change animates the percentage directly.
	 */
	public void setEclipse(EclipseSide side, float percentage) {

		if (animator != null) {
			animator.cancel();
		}

		if (animationEnabled) {
			if (!eclipseSide.equals(side)) {
				animateEclipse(side, percentage);
			} else {
				animator = ValueAnimator.ofFloat(eclipsePercentage, percentage);
				animator.setDuration(animationDuration);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {

						eclipsePercentage = Math.abs((Float)animation.getAnimatedValue());

						invalidate(renderer.getBounds());
					}
				});
				animator.start();

			}
		} else {

			// Without animation the state changes at once and is drawn on the next frame.
			eclipseSide = side;
			eclipsePercentage = percentage;

			invalidate(renderer.getBounds());
		}	
	}
	
	@Override
	public EclipseSide getEclipseSide(){
		return eclipseSide;
	}
	
	@Override
	public float getEclipsePercentage(){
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
    public boolean isImageHidden() {
        // True for PerformanceOptimized, which draws a plain disc instead of the bitmap.
        return RenderType.PerformanceOptimized.equals(renderType);
    }

    @Override
    public Bitmap getMoonImage() {
        return moonImage;
    }

    /**
     * Only stores the type and redraws; the bitmap itself is loaded in onSizeChanged.
     */
    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
        invalidate();
    }

    public static enum RenderType {
        PerformanceOptimized,
        RealMoonImage
    }
}
