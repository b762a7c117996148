/*
 * Wraps one inflated list row and looks up its child views by id, keeping each found view in a
 * per-holder cache so later lookups skip findViewById. Every setter goes through getView and
 * returns the holder, so calls can be chained on one row.
 */
package com.minotia.Intelligentplant.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stands in for the app's missing generic RecyclerView holder: it inflates an item layout and
 * finds its child views by id, caching each one.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * An id absent from the row yields null; it is searched for again on each call and makes the
     * setters throw NullPointerException.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates layoutId into parent (without attaching it) and wraps it in a holder.
     */
    public static ItemViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing parent with attach false lets the row take its layout params from parent while
        // RecyclerView does the attaching itself.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * at the caller's assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * In these typed shortcuts the return type fixes T, so callers need no cast.
     */
    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public RecyclerView getRecyclerView(int viewId) {
        return getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return getView(viewId);
    }

    public ItemViewHolder setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * Shows the view, or removes it from the layout (GONE).
     */
    public ItemViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        getImageView(viewId).setImageResource(resId);
        return this;
    }

    public ItemViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        getImageView(viewId).setImageBitmap(bitmap);
        return this;
    }

    public ItemViewHolder setBackgroundRes(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /**
     * Throws ClassCastException unless the view implements Checkable, as CheckBox does.
     */
    public ItemViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }

    public ItemViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
