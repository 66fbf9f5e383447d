/*
 * A WebView that joins AndroidX nested scrolling as a child, so a coordinating parent can take
 * part of a vertical drag before and after the page itself scrolls. Each NestedScrollingChild
 * method forwards to one NestedScrollingChildHelper, with the scroll type fixed to touch.
 * onTouchEvent drives the protocol: ACTION_DOWN starts a vertical nested scroll, each ACTION_MOVE
 * offers the drag to the parent first and then reports what is left, and UP or CANCEL stops it.
 * lastMotionY and nestedOffsetY carry gesture state from one event to the next, and the two int
 * arrays are reused as output buffers.
 */
package com.dorterio.mangatranslator.ui.web;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Y of the previous touch point in view coordinates, corrected by any distance the parent
     * moved this view, so the next delta measures real finger travel.
     */
    public int lastMotionY;
    /**
     * Running total of vertical offsets the parent applied during the current gesture; it is reset
     * to 0 on every ACTION_DOWN.
     */
    public int nestedOffsetY;
    /**
     * Output buffer the helper fills with how far this view moved in its window; only index 1
     * (vertical) is read.
     */
    public final int[] scrollOffset = new int[2];
    /**
     * Output buffer where the parent reports how much of a pre-scroll it consumed; index 1 is the
     * vertical part.
     */
    public final int[] scrollConsumed = new int[2];
    public final NestedScrollingChildHelper nestedHelper;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper must exist before the call below, because the overridden
        // setNestedScrollingEnabled forwards straight to it.
        nestedHelper = new NestedScrollingChildHelper(this);
        // Wajib diaktifkan agar akad scrolling berjalan
        setNestedScrollingEnabled(true);
    }

    // --- IMPLEMENTASI KONTRAK PARENT COORDINATOR ---

    @Override public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        // Every dispatch in this class passes TYPE_TOUCH, so this view only ever drives touch-type
        // nested scrolls.
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override public final boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override public final boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override public final boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override public final void stopNestedScroll() {
        nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    // --- OVERRIDE TOUCH EVENT KALKULASI NATIF ---

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A copy of the event, so the offset corrections below change what the WebView receives
        // without touching the caller's event. Every action passes the copy on, and it is recycled
        // on every path.
        MotionEvent vtev = MotionEvent.obtain(event);
        // The action and y come from the original event, not the shifted copy, so deltas are
        // measured in raw view coordinates.
        int actionMasked = event.getActionMasked();
        int y = (int) event.getY();

        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // Cleared before the copy is shifted, so a new gesture never inherits the offset left
            // over from the previous one.
            nestedOffsetY = 0;
        }

        // Shifts the copy by the total distance the parent has moved this view, keeping
        // coordinates in the frame where the gesture started.
        vtev.offsetLocation(0, nestedOffsetY);

        try {
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                    lastMotionY = y;
                    startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                    return super.onTouchEvent(vtev);

                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger moves up: with lastMotionY 500 and y 480, deltaY is
                    // 20.
                    int deltaY = lastMotionY - y;
                    if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                        // If the parent consumed 12 of those 20 px, only 8 remain for the page and
                        // for the post-scroll report.
                        deltaY -= scrollConsumed[1];
                        // The parent moved this view, so the copy is shifted by the same amount to
                        // keep the WebView's coordinates steady.
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }

                    // If the parent moved the view up by 12 px (offset -12), the finger's
                    // view-relative y rises by 12 with no real movement; storing y + 12 cancels
                    // that out of the next delta.
                    lastMotionY = y - scrollOffset[1];

                    // The remaining deltaY goes as the unconsumed amount, so the parent can take
                    // what the pre-scroll left over.
                    if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                    return super.onTouchEvent(vtev);

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    stopNestedScroll();
                    return super.onTouchEvent(vtev);
                default:
                    // Other actions, such as a second pointer, are not passed to the WebView; the
                    // finally block still recycles the copy.
                    return false;
            }
        } finally {
            vtev.recycle();
        }
    }
}
