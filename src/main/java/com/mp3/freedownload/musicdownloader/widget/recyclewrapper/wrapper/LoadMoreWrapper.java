/*
 * Adapter that wraps another adapter and appends one footer row while the state is loading or
 * idle, and none otherwise. Counts, view types, holder creation and binding go to the inner
 * adapter, except at the final footer position, where the type Integer.MAX_VALUE is returned. The
 * footer shows its row while loading and keeps it invisible while idle. The state changes only
 * through setLoadState, which refreshes the whole list.
 */
package com.mp3.freedownload.musicdownloader.widget.recyclewrapper.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int ITEM_VIEW_TYPE = 1;
    /**
     * Must not be a view type the inner adapter uses, or those rows would be created as footers.
     */
    private final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE;
    public final int STATE_LOADING = 1;
    public final int STATE_IDLE = 2;
    public final int STATE_END = 3;

    /**
     * Any value other than loading or idle, not only end, leaves the footer out of getItemCount
     * and getItemViewType.
     */
    private int loadState = STATE_IDLE;

    private RecyclerView.Adapter innerAdapter;

    public LoadMoreWrapper(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        if(loadState == STATE_LOADING || loadState == STATE_IDLE) {
            // The footer is the last position: with 5 inner items, the count is 6 and position 5
            // is the footer.
            if (position + 1 == getItemCount()) {
                return FOOTER_VIEW_TYPE;
            }
            return innerAdapter.getItemViewType(position);
        }
        // Without a footer, every position maps straight to the inner adapter.
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
           // Inflated with the parent but not attached, so RecyclerView can apply its layout
           // params.
           View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycle_footer,parent,false);
           FootViewHolder footViewHolder = new FootViewHolder(view);

            return footViewHolder;
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are recognised by class rather than view type; every other holder is
        // passed on with the same position.
        if (holder instanceof FootViewHolder) {

            final FootViewHolder footViewHolder = (FootViewHolder) holder;
            switch (loadState) {
                case STATE_LOADING:
                    footViewHolder.footerLayout.setVisibility(View.VISIBLE);
                    break;
                case STATE_IDLE:
                    // Invisible still takes up the row's space, unlike gone.
                    footViewHolder.footerLayout.setVisibility(View.INVISIBLE);
                    break;
                case STATE_END:
                    footViewHolder.footerLayout.setVisibility(View.GONE);
                    break;
            }
        }
        else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if(loadState == STATE_LOADING || loadState == STATE_IDLE) {
            return innerAdapter.getItemCount() + 1;
        }
        return innerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager is read when RecyclerView attaches this adapter, so a grid manager
        // set later gets no span lookup.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // Only the footer gets gridLayoutManager.getSpanCount() spans. Every inner row gets
                    // exactly 1, whatever size the inner adapter wants.
                    return (LoadMoreWrapper.this.getItemViewType(position) == FOOTER_VIEW_TYPE)
                            ? gridLayoutManager.getSpanCount()
                            : 1;
                }
            });
        }
    }

    /**
     * Moving to or from END adds or removes the footer, which changes getItemCount() by one.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // A full refresh also rebinds the footer, so its visibility follows the state even when
        // the count stays the same, as it does between loading and idle.
        notifyDataSetChanged();
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Holds the footer row; it is created only by onCreateViewHolder for the footer type.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout footerLayout;
        private TextView loadingText;

        FootViewHolder(View view) {
            super(view);
            footerLayout = (LinearLayout) view.findViewById(R.id.ll_footer);
            loadingText = (TextView) view.findViewById(R.id.tv_loading);
        }
    }
}
