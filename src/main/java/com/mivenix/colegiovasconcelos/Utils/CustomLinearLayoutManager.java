/*
 * Keeps LinearLayoutManager's default vertical layout. The only change is that an
 * IndexOutOfBoundsException thrown during layout is caught.
 */
package com.mivenix.colegiovasconcelos.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager for the home list, which is refilled off the main thread: an
 * inconsistency found while laying out is logged instead of crashing the app.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is printed and then swallowed, so the layout pass ends early instead
            // of the exception leaving RecyclerView.
            e.printStackTrace();
        }
    }
}
