/*
 * Footer that inflates a layout and does nothing on any pull or load callback.
 */
package com.liaoinstan.springview.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.R;

public class e extends a_2 {

    private Context a;

    public e(Context context) {
        this.a = context;
    }

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is true, so this returns viewGroup with the layout added to it.
        return layoutInflater.inflate(R.layout.null_footer, viewGroup, true);
    }

    @Override
    public void a(View footer, int y) {
    }

    @Override
    public void a(View footer, boolean to) {
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void d(View footer) {

    }
}
