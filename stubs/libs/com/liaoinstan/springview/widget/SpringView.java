/*
 * The drag moves the list, header and footer together by scrolling this layout. Each return or
 * settle here is an instant scrollTo, where the SpringView library eases back with an animated
 * scroll.
 */
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.a.a_2;
import com.liaoinstan.springview.a.b_2;

/**
 * Stand-in for the SpringView library's pull-to-refresh layout
 * (com.liaoinstan.springview.widget.SpringView). It holds one list. Pulling the list down past
 * the header's height and letting go refreshes; pushing it up past the footer's height loads
 * more. Either calls the listener and keeps the header or footer shown until
 * onFinishFreshAndLoad.
 */
public class SpringView extends FrameLayout {

    /**
     * The SpringView library's Type also lists OVERLAP, which its setType acts on; this stub's
     * setType ignores its argument.
     */
    public enum Type { FOLLOW }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener listener;
    private boolean enable = true;
    private a_2 header;
    private a_2 footer;
    private FrameLayout headerView;
    private FrameLayout footerView;
    private final int touchSlop;
    private float downY;
    // 1 while the header is pulled down, -1 while the footer is pushed up, else 0
    private int dragging;
    private boolean beyond;
    // 1 while refreshing, -1 while loading more, else 0
    private int busy;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** FOLLOW is the only type: the header and footer move with the list. */
    public void setType(Type type) {
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHeader(b_2 header) {
        this.header = header;
        headerView = holder(headerView, header);
    }

    public void setFooter(a_2 footer) {
        this.footer = footer;
        footerView = holder(footerView, footer);
    }

    /** Ends a refresh or load-more and puts the list back. */
    public void onFinishFreshAndLoad() {
        if (busy == 1) {
            header.b();
        } else if (busy == -1) {
            footer.b();
        }
        busy = 0;
        scrollTo(0, 0);
    }

    private FrameLayout holder(FrameLayout old, a_2 handler) {
        if (old != null) {
            removeView(old);
        }
        FrameLayout holder = new FrameLayout(getContext());
        handler.a(LayoutInflater.from(getContext()), holder);
        addView(holder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The header waits above the top edge and the footer below the bottom edge.
        if (headerView != null) {
            headerView.layout(0, -headerView.getMeasuredHeight(), right - left, 0);
        }
        if (footerView != null) {
            footerView.layout(0, bottom - top, right - left, bottom - top + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable || busy != 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || busy != 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != 0 || startDrag(ev.getY() - downY)) {
                    drag((int) (ev.getY() - downY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0 && beyond) {
                    start();
                } else {
                    scrollTo(0, 0);
                }
                dragging = 0;
                break;
        }
        return true;
    }

    private View list() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean startDrag(float dy) {
        View list = list();
        if (dy > touchSlop && header != null && (list == null || !list.canScrollVertically(-1))) {
            dragging = 1;
        } else if (dy < -touchSlop && footer != null && (list == null || !list.canScrollVertically(1))) {
            dragging = -1;
        } else {
            return false;
        }
        beyond = false;
        handler().d(handlerView());
        return true;
    }

    private void drag(int y) {
        y = dragging > 0 ? Math.max(y, 0) : Math.min(y, 0);
        scrollTo(0, -y);
        handler().a(handlerView(), Math.abs(y));
        boolean now = Math.abs(y) >= handlerView().getHeight();
        if (now != beyond) {
            beyond = now;
            handler().a(handlerView(), dragging > 0 ? !now : now);
        }
    }

    private void start() {
        busy = dragging;
        scrollTo(0, busy > 0 ? -headerView.getHeight() : footerView.getHeight());
        handler().a();
        if (listener != null) {
            if (busy > 0) {
                listener.onRefresh();
            } else {
                listener.onLoadmore();
            }
        }
    }

    private a_2 handler() {
        return dragging > 0 ? header : footer;
    }

    private View handlerView() {
        return dragging > 0 ? headerView : footerView;
    }
}
