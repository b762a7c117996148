/*
 * Extends ListView with pull-to-refresh at the top and pull-to-load-more at the bottom. While the
 * finger moves, onTouchEvent grows the header's visible height or the footer's bottom margin by
 * the drag distance divided by 1.8. On release it fires onRefresh or onLoadMore once a threshold
 * is passed, and it starts a Scroller that computeScroll plays back to settle the view. The caller
 * ends each operation with stopRefresh or stopLoadMore. The view listens to its own scroll events
 * and forwards them to the listener passed to setOnScrollListener, and it adds the footer on the
 * first setAdapter call.
 */
package com.minotia.Intelligentplant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Tells computeScroll whether the running Scroller animation drives the header height or the
     * footer margin.
     */
    private final static int SCROLL_BACK_HEADER = 0;
    private final static int SCROLL_BACK_FOOTER = 1;
    private final static int SCROLL_DURATION = 400; // scroll back duration
    /**
     * Drag distance is divided by this, so a 90 px finger move changes the header or footer by 50
     * px.
     */
    private final static float OFFSET_RADIO = 1.8f; // support iOS like pull

    /**
     * -1 means no drag is in progress; onTouchEvent then takes the current raw Y as the start.
     */
    private float mLastY = -1; // save event y
    private Scroller mScroller; // used for scroll back
    // total list items, used to detect is at the bottom of listview.
    private int mTotalItemCount;
    // the interface to trigger refresh and load more.
    private OnRefreshListener mListener;
    private OnScrollListener mScrollListener;
    private int mScrollBack;
    private XListViewHeader mHeaderView; // header view

    private RelativeLayout mHeaderViewContent;
    private TextView mHeaderTimeView;
    /**
     * Natural height of the header content, read after the first layout; pulling the header past
     * it arms a refresh.
     */
    private int mHeaderViewHeight; // header view's height
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private XListViewFooter mFooterView; // footer view
    /**
     * False until setPullLoadEnable(true), so loading more is off by default.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void startLoadMore() {
        // Set before the callback so a release past the footer threshold cannot start another load
        // until stopLoadMore clears it.
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void updateHeaderHeight(float delta) {
        // Adds the change to the header's last laid-out height; setVisiableHeight clamps a
        // negative result to 0.
        mHeaderView.setVisiableHeight((int) delta
                + mHeaderView.getVisiableHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
// not refreshing
            if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at the top so the growing header stays in view.
        setSelection(0); // scroll to top each time
    }

    // ----------------------------Init View
    // -----------------------------------
    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
// XListView need the scroll event, and it will dispatch the event to
// user's listener (as a proxy).
        super.setOnScrollListener(this);

// init header view
        mHeaderView = new XListViewHeader(context);
        mHeaderViewContent = (RelativeLayout) mHeaderView
                .findViewById(R.id.xlistview_header_content);
        mHeaderTimeView = (TextView) mHeaderView
                .findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView);

// init footer view
        mFooterView = new XListViewFooter(context);

// init header height
        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measured on the content child, not on the header container, whose height
                        // follows the pull and starts at 0.
                        mHeaderViewHeight = mHeaderViewContent.getHeight();
                        // Removes this listener from the list's tree observer once the height has
                        // been read.
                        getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    private void resetFooter() {
        int bottomMargin = mFooterView.getBottomMargin();
        // Animates only when the footer has been pulled; the scroll runs from the current margin
        // down to 0 over 400 ms.
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin,
                    SCROLL_DURATION);
            invalidate();
        }
    }

    private void resetHeader() {
        int height = mHeaderView.getVisiableHeight();
        if (height == 0)
// not visible.
            return;

        // While refreshing, a header at or below its full height is left where it is so the
        // refresh indicator stays visible.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }

        int finalH = 0;
        // A refreshing header pulled beyond full height settles back to full height; otherwise it
        // collapses to 0. For example, a height of 150 px with a 100 px header while refreshing
        // scrolls by -50.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalH = mHeaderViewHeight;
        }
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalH - height, SCROLL_DURATION);
// trigger computeScroll
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            // A margin above 20 px arms loading; the release branch of onTouchEvent uses the same
            // 20 px check.
            if (height > 20) { // height enough to invoke
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        // setBottomMargin ignores negative values, so pushing the footer back past 0 leaves the
        // old margin.
        mFooterView.setBottomMargin(height);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the 400 ms animation has finished; until then,
        // each frame applies the current Y and postInvalidate schedules the next frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                mHeaderView.setVisiableHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    private void notifyScrollListener() {
        // Only a scroll listener that also implements OnXListScrollListener hears about header and
        // footer movement.
        if (mScrollListener instanceof OnXListScrollListener) {
            OnXListScrollListener l = (OnXListScrollListener) mScrollListener;
            l.onListScroll(this);
        }
    }

    // ----------------------------Pull event
    // --------------------------------//
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    /** Ends a refresh that onRefresh started: the header collapses. */
    public void stopRefresh() {
        // Clearing the flag first makes resetHeader collapse the header all the way to 0 rather
        // than stop at full height.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeader();
        }
    }

    /** Ends a load that onLoadMore started: the footer returns to its normal state. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    // ----------------------------EnablePullLoad
    // -------------------------//
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling shrinks the footer content to 0 height and drops the tap handler; enabling
        // also clears mPullLoading, so any load in progress is treated as ended.
        if (!mEnablePullLoad) {
            mFooterView.hideContent();
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterView.showContent();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

// ----------------------------EnablePullRefresh
// ----------------------//
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh) {
            // INVISIBLE keeps the content's space, and the header still stretches and springs back
            // when pulled; only the ready state and the refresh call are skipped.
            mHeaderViewContent.setVisibility(View.INVISIBLE);
        } else {
            mHeaderViewContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Includes the header and footer rows, so a last visible position of total minus one means
        // the footer row is on screen.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,
                                     int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    // ----------------------------Listener
    // ---------------------------------------//
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose ACTION_DOWN this view never saw.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mLastY = ev.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves down; the header branch is checked first, so the
                // footer reacts only when the first row is not visible.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
// the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    notifyScrollListener();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
//最后一个显示，底部可见或是拉下
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // Every action other than down and move, including up and cancel, ends the drag and
            // settles the header or footer.
            default:

                mLastY = -1; // reset

                if (getFirstVisiblePosition() == 0) {
// invoke refresh
                    if (mEnablePullRefresh
                            && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == mTotalItemCount - 1) {
// invoke load more.
                    if (mEnablePullLoad && !mPullLoading
                            && mFooterView.getBottomMargin() > 20) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        // An exception from the ListView handling is logged, and the event is reported as not
        // consumed.
        boolean bool = false;
        try {

            bool = super.onTouchEvent(ev);

        } catch (Exception e) {
            Log.d("iii", "318 XlistView exception ", e);
        }

        return bool;
    }

    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, with the first adapter, so later setAdapter calls do not add
        // it again.
        if (mIsFooterReady == false) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        // Only stores the listener; the list stays registered with super and forwards each event
        // to it.
        mScrollListener = onScrollListener;
    }

    public void setXListViewListener(
            XListView.OnRefreshListener onRefreshListener) {
        mListener = onRefreshListener;
    }

    /**
     * Callbacks for a started refresh and a started load; the receiver must later call stopRefresh
     * or stopLoadMore.
     */
    public static abstract interface OnRefreshListener {
        public abstract void onRefresh();

        // 加载更多
        public abstract void onLoadMore();
    }

    /**
     * Scroll listener that also learns of header and footer movement through onListScroll.
     */
    public static abstract interface OnXListScrollListener extends
            OnScrollListener {
        public abstract void onListScroll(View view);
    }
}
