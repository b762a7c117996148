/*
 * Exposes another RecyclerView adapter unchanged. View holder creation, binding, view types and
 * item count are all delegated to the wrapped adapter. An observer registered on the wrapped
 * adapter at construction repeats each of its change notices on this adapter, so a RecyclerView
 * attached here sees the wrapped data's updates at the same positions.
 */
package com.minotia.Intelligentplant.community.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stands in for the app's missing adapter wrapper: the RecyclerView gets this adapter, which
 * hands every call to the wrapped one and passes on the wrapped adapter's change notices.
 */
public class WrapperAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final T wrappedAdapter;

    public WrapperAdapter(T wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        // Registered in the constructor, so notices sent before any RecyclerView attaches are
        // forwarded too. Positions pass through unchanged because both adapters share one item
        // order.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The raw adapter type makes this call unchecked. The holder was made by the wrapped adapter's
     * own onCreateViewHolder, so its type matches.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Passing view types through keeps the recycled holders keyed the same way as in the
        // wrapped adapter, so onBindViewHolder receives holders of the type the wrapped adapter
        // expects.
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }
}
