/*
 * Lets a vertical list's scrolling be switched off: canScrollVertically returns true only when
 * canScroll is set and the superclass would also allow vertical scrolling.
 */
package com.minotia.Intelligentplant.community.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private  boolean canScroll=true;
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll&&super.canScrollVertically();
    }
}
