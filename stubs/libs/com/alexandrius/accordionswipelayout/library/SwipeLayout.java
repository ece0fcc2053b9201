// Stand-in for com.alexandrius.accordionswipelayout.library.SwipeLayout: the first child is the
// swipe item, the last the main view; a horizontal swipe either way slides the main view to
// reveal the item, and a tap on the revealed item calls the OnSwipeItemClickListener.
package com.alexandrius.accordionswipelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(boolean left, int position);
    }

    private final int touchSlop;
    private float downX, downY, startOffset;
    private boolean dragging;
    private OnSwipeItemClickListener listener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 2) return;
        getChildAt(0).setOnClickListener(v -> {
            float offset = main().getTranslationX();
            // The index passed is always 0 here, whereas the library reports which of its several
            // swipe items was tapped.
            if (offset != 0 && listener != null) listener.onSwipeItemClick(offset > 0, 0);
            main().animate().translationX(0);
        });
    }

    private View main() {
        return getChildAt(getChildCount() - 1);
    }

    private float itemWidth() {
        return getChildCount() > 1 && getChildAt(0).getVisibility() != GONE ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (itemWidth() == 0) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            startOffset = main().getTranslationX();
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
        float width = itemWidth();
        if (width == 0) return super.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                startOffset = main().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                main().setTranslationX(Math.max(-width, Math.min(width, startOffset + e.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float offset = main().getTranslationX();
                main().animate().translationX(Math.abs(offset) > width / 2 ? Math.signum(offset) * width : 0);
                return true;
        }
        return true;
    }
}
