/*
 * Footer row for XListView: an inflated layout whose content view's bottom margin grows as the
 * user pulls past the end of the list. A hint text and a progress view show the pull state.
 * XListView reads and writes the margin during drags and animations and switches the state with
 * setState. hideContent and showContent collapse or restore the content height when loading more
 * is turned off or on.
 */
package com.minotia.Intelligentplant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class XListViewFooter extends LinearLayout {
    /**
     * States passed to setState by XListView: idle, pulled far enough to load, and loading.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private Context context;

    private View contentView;
    private View loadingView;
    private TextView hintText;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so layout params are set explicitly.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        loadingView = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void hideContent()
    {
        // The content view's parent in the inflated layout must be a LinearLayout for these casts
        // to hold.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
        layoutParams.height = 0;
        this.contentView.setLayoutParams(layoutParams);
    }

    public void showContent()
    {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.contentView.setLayoutParams(layoutParams);
    }

    public int getBottomMargin()
    {
        return ((LinearLayout.LayoutParams)this.contentView.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int bottomMargin)
    {
        // Negative margins are ignored and the previous value stays, so a scroll back ending at 0
        // sets it but an overshooting drag does not.
        if (bottomMargin < 0)
            return;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.contentView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        this.contentView.setLayoutParams(layoutParams);
    }

    public void setState(int state)
    {
        // Loading shows only the progress bar; any other value removes both views from layout.
        this.hintText.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
        // Ready and loading hide the other view with INVISIBLE, which keeps its space; ready
        // returns early after showing the ready hint.
        if (state == STATE_READY)
        {
            this.hintText.setVisibility(View.VISIBLE);
            this.hintText.setText(R.string.xlistview_footer_hint_ready);
            return;
        }
        else if(state == STATE_LOADING){
            this.loadingView.setVisibility(View.VISIBLE);
        } else {

            this.hintText.setVisibility(View.GONE);
            this.loadingView.setVisibility(View.GONE);
        }
    }
}
