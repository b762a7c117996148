package com.liaoinstan.springview.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SpringView library's (com.liaoinstan.springview) footer base class, which the
 * library ships under this short name; headers extend it through b_2. SpringView calls these
 * methods as the user drags its list.
 */
public abstract class a_2 {

    /** Inflates the view into parent and returns what the inflater returns. */
    public abstract View a(LayoutInflater layoutInflater, ViewGroup parent);

    /** A drag is about to start. */
    public abstract void d(View rootView);

    /** The list is dragged y pixels away from its rest position. */
    public abstract void a(View rootView, int y);

    /**
     * The drag crossed the point where letting go refreshes (header) or loads more (footer); up
     * tells which way it crossed: false while pulling down, true while pushing up.
     */
    public abstract void a(View rootView, boolean up);

    /** Refreshing or loading more starts. */
    public abstract void a();

    /** Refreshing or loading more has finished. */
    public abstract void b();
}
