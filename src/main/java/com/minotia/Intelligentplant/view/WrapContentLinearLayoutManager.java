package com.minotia.Intelligentplant.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Written for the missing layout manager of the rule list: a vertical LinearLayoutManager that
 * lays out a list whose adapter changed under it instead of failing on a stale position.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the list changed between notify and layout: the next layout pass draws it
        }
    }
}
