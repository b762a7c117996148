/*
 * Extends GridLayoutManager with three constructors that pass their arguments straight to the
 * superclass, plus a setter that stores a scroll flag in canScroll, which starts as true.
 */
package com.minotia.Intelligentplant.community.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class CustomGridLayoutManager extends GridLayoutManager {

    private  boolean canScroll=true;
    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCanScroll(boolean isScroll){
        this.canScroll=isScroll;
    }
}
