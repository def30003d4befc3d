/*
 * A text view whose compound drawables are tinted with the colour of its text. The tint is
 * resolved from the explicit textColor, then the textAppearance, then the theme's tertiary text
 * colour. Every drawable set through setCompoundDrawablesWithIntrinsicBounds is wrapped and tinted
 * with that colour. setTextColor re-tints the current drawables, and the constructor sets them
 * from the view's own start, top, end and bottom drawable attributes.
 */
package com.ixrovel.dev.android.moon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.util.ThemeUtils;

public class TintableTextView extends AppCompatTextView {
	private int tintColor;

	public TintableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must come before the drawables are set below, because the overridden setter tints them
		// with this field.
		tintColor = resolveTintColor(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TintableTextView, 0, 0);
		setCompoundDrawablesWithIntrinsicBounds(
				a.getDrawable(R.styleable.TintableTextView_drawableStart),
				a.getDrawable(R.styleable.TintableTextView_drawableTop),
				a.getDrawable(R.styleable.TintableTextView_drawableEnd),
				a.getDrawable(R.styleable.TintableTextView_drawableBottom)
		);
		a.recycle();
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawablesWithIntrinsicBounds(
				tintDrawable(left),
				tintDrawable(top),
				tintDrawable(right),
				tintDrawable(bottom)
		);
	}

	/**
	 * Updates the field first, then sends the current drawables back through the overriding setter
	 * so they pick up the new tint. getCompoundDrawables gives left, top, right, bottom, matching
	 * the setter's order.
	 */
	@Override
	public void setTextColor(int color) {
		tintColor = color;
		super.setTextColor(color);
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}

	private int resolveTintColor(Context context, AttributeSet attrs) {
		// Fallback color
		int resolvedColor = ContextCompat.getColor(getContext(),
                ThemeUtils.resolveResourceId(getContext(), android.R.attr.textColorTertiary));

		// We're interested in the style's text color
		TypedArray a = context.obtainStyledAttributes(attrs, new int []{
				android.R.attr.textAppearance,
				android.R.attr.textColor
		});
		// A zero id means no textAppearance attribute was given.
		final int appearanceId = a.getResourceId(0, 0);
		// An explicit textColor wins over the textAppearance's colour, as it does for the text;
		// the theme's tertiary colour is the fallback.
		if (appearanceId == 0) {
			// No style specified; use textColor
			resolvedColor = a.getColor(1, resolvedColor);
		} else {
			// There's a style specified; resolve the color
			TypedArray appearance = context.obtainStyledAttributes(appearanceId,
					new int[]{ android.R.attr.textColor });
			resolvedColor = appearance.getColor(0, resolvedColor);
			appearance.recycle();
			// Reading textColor last lets it override the appearance. For example, an appearance
			// with blue and an explicit red gives red, the appearance alone gives blue, and
			// neither gives the tertiary colour.
			resolvedColor = a.getColor(1, resolvedColor);
		}
		a.recycle();
		return resolvedColor;
	}

	/**
	 * A missing side stays null so no drawable appears there. DrawableCompat wrapping lets the
	 * tint apply on API levels without native drawable tinting.
	 */
	private Drawable tintDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else {
			Drawable wrapped = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(wrapped, tintColor);
			return wrapped;
		}
	}
}
