// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout: the first child is the secondary
// view, laid at the right edge (as attendance_parent_view_row.xml puts it), the last the main one;
// a horizontal swipe to the left slides the main view off the secondary one, unless setLockDrag(true).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging, lockDrag;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // The attributes go only to FrameLayout, so the library's own ones, such as dragEdge and
        // mode, are not read. The secondary view is therefore always revealed by a swipe to the
        // left, and no swipe listener is offered.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** Offset (negative) of the main view that fully reveals the secondary view; 0 if there is none. */
    private float openOffset() {
        View secondary = getChildCount() > 1 ? getChildAt(0) : null;
        if (secondary == null || secondary.getVisibility() == GONE) return 0;
        return secondary.getLeft() - getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (lockDrag || openOffset() == 0) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            startOffset = getChildAt(getChildCount() - 1).getTranslationX();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(e.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(e.getY() - downY);
            if (dragging) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float open = openOffset();
        if (lockDrag || open == 0) return super.onTouchEvent(e);
        View main = getChildAt(getChildCount() - 1);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                startOffset = main.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = startOffset + e.getX() - downX;
                main.setTranslationX(Math.max(open, Math.min(0, offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                main.animate().translationX(Math.abs(main.getTranslationX()) > Math.abs(open) / 2 ? open : 0);
                return true;
        }
        return true;
    }
}
