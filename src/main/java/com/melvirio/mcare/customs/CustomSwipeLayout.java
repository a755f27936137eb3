/*
 * Lets mostly horizontal drags reach child views inside a swipe-to-refresh layout. It remembers
 * the x position of each touch down. Once a move strays further sideways than the system touch
 * slop, it declines to intercept; otherwise the parent's interception logic decides.
 */
package com.melvirio.mcare.customs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeLayout extends SwipeRefreshLayout {

    private float downX;

    /**
     * Scaled to the device density once, at construction.
     */
    private final int touchSlop;

    public CustomSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @SuppressLint("Recycle")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                MotionEvent copyEv = MotionEvent.obtain(ev);
                downX = copyEv.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                // Only x is compared. For example, with a slop of 24 px and a touch down at x=100,
                // a move to x=130 differs by 30, so interception is declined; at x=120 the parent
                // decides.
                if (Math.abs(moveX - downX) > touchSlop) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
