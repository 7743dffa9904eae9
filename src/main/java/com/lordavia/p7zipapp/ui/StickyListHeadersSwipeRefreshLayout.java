/*
 * SwipeRefreshLayout that decides whether pull-to-refresh may start by reading the position of a
 * StickyListHeadersListView passed in through setStickyListHeadersListView. Until a list is set,
 * it falls back to the base behaviour. The nested-scroll overrides only log each call under the
 * tag zt and then delegate to the base class.
 */
package com.lordavia.p7zipapp.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 结合SwipeRefreshLayout与StickyListHeadersListView
 */

public class StickyListHeadersSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Set after construction; null means canChildScrollUp uses SwipeRefreshLayout's default check.
     */
    private StickyListHeadersListView stickyListView;

    public StickyListHeadersSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setStickyListHeadersListView(StickyListHeadersListView listView) {
        stickyListView = listView;
    }

    @Override
    public boolean canChildScrollUp() {
        boolean ret = false;
        // Returning true blocks the refresh gesture, because the list can still scroll toward its
        // top.
        if (stickyListView != null) {
            // An empty list cannot scroll, so ret stays false and a pull starts the refresh.
            if (stickyListView.getListChildCount() > 0) {
                boolean firstItemVisible = stickyListView.getFirstVisiblePosition() == 0;
                // The list can scroll up when the first item is off screen, or when it is visible
                // but its top is above the list edge; e.g. first position 0 with top -12 px gives
                // true, while top 0 gives false.
                ret = !firstItemVisible || stickyListView.getListChildAt(0).getTop() < 0;
            }
        } else {
            ret = super.canChildScrollUp();
        }
        return ret;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Debug logging only; the return value is the base class's.
        Log.d("zt", "refresh layout:onStartNestedScroll");
        return super.onStartNestedScroll(child, target, axes);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        Log.d("zt", "refresh layout:onNestedScrollAccepted");
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        Log.d("zt", "refresh layout:onNestedPreScroll\uff0cdx:" + dx + ",dy:" + dy);
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public int getNestedScrollAxes() {
        Log.d("zt", "refresh layout:getNestedScrollAxes");
        return super.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        Log.d("zt", "refresh layout:onStopNestedScroll");
        super.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.d("zt", "refresh layout:onNestedScroll, dxConsumed:" + dxConsumed + ", dyConsumed:" + dyConsumed + ",dxUnconsumed:" + dxUnconsumed);
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        Log.d("zt", "refresh layout:onNestedPreFling,velocityX:" + velocityX + ",velocityY:" + velocityY);
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        Log.d("zt", "refresh layout:onNestedFling,velocityX:" + velocityX + ",velocityY:" + velocityY);
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }
}
