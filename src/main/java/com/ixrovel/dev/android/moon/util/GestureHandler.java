/*
 * A touch listener that passes every event to a gesture detector. It reports mostly horizontal
 * flings to an OnSwipeListener as ItemTouchHelper.LEFT or RIGHT. Touch events flow from onTouch
 * into the inner listener, which decides whether a fling counts as a swipe.
 */
package com.ixrovel.dev.android.moon.util;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureHandler implements View.OnTouchListener {
    private final GestureDetectorCompat detector;
    private final OnSwipeListener listener;

    public GestureHandler(Context context, OnSwipeListener listener) {
        detector = new GestureDetectorCompat(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * The checks compare distance in pixels and velocity in pixels per second, and both
         * comparisons are strict.
         */
        private static final int SWIPE_THRESHOLD = 80;
        private static final int SWIPE_VELOCITY_THRESHOLD = 80;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch consume the down event, so the view keeps delivering
            // the rest of the gesture. Without it, no fling would arrive.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // The detector can pass a null start event, and such flings are ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Only flings that move more horizontally than vertically count. For example, dx 100,
            // dy 30 and speed 200 swipes right, but dx 80 fails because the check is strictly
            // greater.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        listener.onSwipe(ItemTouchHelper.RIGHT);
                    } else {
                        listener.onSwipe(ItemTouchHelper.LEFT);
                    }
                    result = true;
                }
            }
            // This is true only when a swipe was reported.
            return result;
        }
    }

    public interface OnSwipeListener {
        void onSwipe(int direction);
    }
}
