package com.ixrovel.dev.android.moon.service;

import android.view.animation.Animation;
import android.widget.TextSwitcher;

/**
 * Encapsulates the this animator. It takes the text views and maintains animation transition
 * for left or right direction. To use it you need to provide each of the animations.
 * The switcher will use those animations in an internal implementation on the TextSwitcher.
 */
public class TextSwitcherAnimator {
    // |----------------------------------------------------------------|
    // | Enums
    // |----------------------------------------------------------------|

    public enum Direction {
        LeftToRight,
        RightToLeft
    }

    // |----------------------------------------------------------------|
    // | Fields
    // |----------------------------------------------------------------|
    private final Animation forwardIn;
    private final Animation backwardIn;
    private final Animation backwardOut;
    private final Animation forwardOut;
    private final TextSwitcher switcher;

    // |----------------------------------------------------------------|
    // | Constructor (s)
    // |----------------------------------------------------------------|
    public TextSwitcherAnimator(TextSwitcher textSwitcher,
                                Animation forwardIn,
                                Animation backwardIn,
                                Animation backwardOut,
                                Animation forwardOut) {
        this.switcher = textSwitcher;
        this.forwardIn = forwardIn;
        this.backwardIn = backwardIn;
        this.backwardOut = backwardOut;
        this.forwardOut = forwardOut;
    }

    // |----------------------------------------------------------------|
    // | Public commands
    // |----------------------------------------------------------------|
    public void setDirection(Direction direction) {
        // Any value other than LeftToRight, including null, selects the backward animations.
        final boolean leftToRight = Direction.LeftToRight.equals(direction);

        // Setup the in and out animations
        final Animation slideIn = leftToRight ? forwardIn : backwardIn;
        final Animation slideOut = leftToRight ? forwardOut : backwardOut;

        // Only sets the animations. They take effect on the next text change of the switcher.
        switcher.setInAnimation(slideIn);
        switcher.setOutAnimation(slideOut);
    }
}
