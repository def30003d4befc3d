/*
 * A LinearLayoutManager whose smooth scrolls end with the target item at the start of a vertical
 * list rather than merely scrolled into view. Each smoothScrollToPosition call creates a new
 * SnappingScroller aimed at the position and starts it. The scroller asks the outer manager which
 * way to move and overrides only the vertical snap preference.
 */
package com.ixrovel.dev.android.moon.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller per call, because a smooth scroller targets a single position.
        SnappingScroller smoothScroller = new SnappingScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class SnappingScroller extends LinearSmoothScroller {

        public SnappingScroller(Context context) {
            super(context);
        }

        /**
         * The direction to an item not yet laid out comes from the outer manager, so orientation
         * and reverseLayout are taken into account.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        // Snap the target item to the start of the list
        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

}
