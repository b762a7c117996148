/*
 * Pull-down header that flips an arrow while it is dragged, shows a spinner while refreshing, and
 * shows the time since the last refresh as minutes, hours or days. a(LayoutInflater, ViewGroup)
 * binds the views and must run first; a() stores the refresh start time that d(View) turns into
 * relative text. Two pre-built rotations turn the arrow half a turn each way.
 */
package com.liaoinstan.springview.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.R;

public class d extends b_2 {

    /**
     * Duration of each arrow rotation, in milliseconds.
     */
    private final int e = 180;
    private TextView h;
    private TextView i;
    private ImageView j;
    private ProgressBar k;
    private int b;
    private int c;
    private Context a;
    private RotateAnimation g;
    private RotateAnimation f;

    private long d_3;//记录最后一次刷新的时间

    public d(Context context) {
        this(context, R.drawable.progress_bar_theme, R.drawable.default_ptr_flip);
    }

    public d(Context context, int progressTheme, int arrowResId) {
        this.a = context;
        this.b = progressTheme;
        this.c = arrowResId;

        // Rotates from 0 to -180 degrees about the view's centre; setFillAfter keeps the arrow at
        // the end angle once the animation stops.
        f = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        f.setDuration(e);
        f.setFillAfter(true);
        // Mirror of f, turning the arrow from -180 back to 0.
        g = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        g.setDuration(e);
        g.setFillAfter(true);
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is true, so the returned view is viewGroup and the ids are looked up across
        // the whole parent.
        View view = layoutInflater.inflate(R.layout.default_header, viewGroup, true);
        h = view.findViewById(R.id.default_header_title);
        i = view.findViewById(R.id.default_header_time);
        j = view.findViewById(R.id.default_header_arrow);
        k = view.findViewById(R.id.default_header_progressbar);

        k.setIndeterminateDrawable(ContextCompat.getDrawable(a, b));
        j.setImageResource(c);


        return view;
    }

    @Override
    public void a(View rootView, int y) {
    }

    @Override
    public void a(View rootView, boolean to) {
        // When to is false the header shows the release prompt and flips the arrow with f; when
        // true it shows the pull prompt and turns the arrow back with g.
        if (!to) {
            //头部已下拉至刷新状态
            h.setText(a.getResources().getString(R.string.Loosentherefreshdata));
            // The arrow is hidden during a refresh, so it is animated only while visible.
            if (j.getVisibility() == View.VISIBLE) {
                j.startAnimation(f);
            }
        } else {
            //头部未下拉至刷新状态
            h.setText(a.getResources().getString(R.string.Pulltorefresh));
            if (j.getVisibility() == View.VISIBLE) {
                j.startAnimation(g);
            }
        }
    }

    @Override
    public void a() {
        // Stamps the refresh start time that d(View) later measures from.
        d_3 = System.currentTimeMillis();
        //进入刷新状态
        h.setText(a.getResources().getString(R.string.Refreshing));
        j.setVisibility(View.INVISIBLE);
        // Clearing drops the filled-after rotation, so the arrow is unrotated when b() shows it
        // again.
        j.clearAnimation();
        k.setVisibility(View.VISIBLE);
    }

    @Override
    public void b() {
        //刷新状态结束
        j.setVisibility(View.VISIBLE);
        k.setVisibility(View.INVISIBLE);
    }

    @Override
    public void d(View rootView) {
        // When no refresh has happened yet, the first call only stores the current time and leaves
        // the time label as it is.
        if (d_3 == 0) {
            d_3 = System.currentTimeMillis();
        } else {
            /**
             *  将毫秒数转换成 xx分钟前，xx小时前，xx 天前
             */
            int time = (int) ((System.currentTimeMillis() - d_3) / 1000 / 60);
            if (time >= 1 && time < 60) {
                //1分钟前
                i.setText(time + a.getResources().getString(R.string.Minutesago));
            } else if (time >= 60 && time <= 60 * 24) {
                //1小时前
                time = time / 60;
                i.setText(time + a.getResources().getString(R.string.Hoursago));
            } else if (time > 60 * 24) {
                //1天前
                time = time / 60 / 24;
                i.setText(time + a.getResources().getString(R.string.Dayago));
            } else if (time == 0) {
                i.setText(a.getResources().getString(R.string.Justnow));
            }
        }
    }


}
