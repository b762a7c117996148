package com.liaoinstan.springview.a;

/**
 * Stand-in for the SpringView library's header base class (short name b_2): the same callbacks
 * as the footer base a_2, for the view above the list.
 */
public abstract class b_2 extends a_2 {
}
