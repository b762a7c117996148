/*
 * Pull-up footer that inflates a layout holding a title and a progress bar, switches the title
 * between two prompts while the list is pulled, and swaps the title for the spinner while loading.
 * The inflating method a(LayoutInflater, ViewGroup) must run before the others, because it assigns
 * the title and progress bar fields they use.
 */
package com.liaoinstan.springview.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liaoinstan.springview.R;

public class c_2 extends a_2 {

    private TextView c;
    private ProgressBar d_3;
    private int b;
    private Context a;

    public c_2(Context context) {
        // Uses the library's default progress drawable.
        this(context, R.drawable.progress_bar_theme);
    }

    public c_2(Context context, int progressTheme) {
        this.a = context;
        this.b = progressTheme;
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so the lookups below search
        // the whole parent.
        View view = layoutInflater.inflate(R.layout.default_footer, viewGroup, true);

        c = (TextView) view.findViewById(R.id.default_footer_title);
        d_3 = (ProgressBar) view.findViewById(R.id.default_footer_progressbar);

        // b is a drawable resource id and is resolved through the stored context.
        d_3.setIndeterminateDrawable(ContextCompat.getDrawable(a, b));

        return view;
    }

    @Override
    public void a(View footer, int y) {
    }

    @Override
    public void a(View footer, boolean to) {
        // A true value shows the release prompt and false shows the pull prompt; the progress bar
        // is left alone here.
        if (to) {
            //列表已滑动至loadmore状态
            c.setText(a.getResources().getString(R.string.Loosentheloadmore));
        } else {
            //列表未滑动至loadmore状态
            c.setText(a.getResources().getString(R.string.Toloadmore));
        }
    }

    @Override
    public void a() {
        //进入footer加载状态
        c.setVisibility(View.INVISIBLE);
        d_3.setVisibility(View.VISIBLE);
    }

    @Override
    public void b() {
        //footer加载状态结束
        c.setText(a.getResources().getString(R.string.Toloadmore));
        c.setVisibility(View.VISIBLE);
        d_3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void d(View footer) {

    }
}
