// Stand-in for com.alexandrius.accordionswipelayout.library.SwipeLayout: a plain FrameLayout. Its
// only layout (notification_row.xml) holds no swipe item and the app's item listener is empty,
// so there is nothing to swipe to.
package com.alexandrius.accordionswipelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(boolean left, int position);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
    }
}
