package com.minotia.Intelligentplant.CustomerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Written for the missing pull-to-refresh list of the history screen: pulling down at the top of
 * the list asks the listener to refresh, and scrolling to its last row asks it to load more. Each
 * stays busy until the screen reports onRefreshComplete / onLoadComplete.
 */
public class PushListView extends ListView implements AbsListView.OnScrollListener {
    public interface RefreshLoadListener {
        void onRefresh();

        void onLoad();
    }

    private RefreshLoadListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public PushListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setonRefreshAndLoadListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    public void onLoadComplete() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0
                && ev.getY() - downY > getResources().getDisplayMetrics().density * 60 && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1
                && !loading && listener != null) {
            loading = true;
            listener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
