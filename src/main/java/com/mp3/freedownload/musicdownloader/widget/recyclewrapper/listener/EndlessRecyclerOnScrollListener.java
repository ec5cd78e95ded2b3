/*
 * Scroll listener that asks for more data when scrolling comes to rest with the last adapter item
 * in view; that item is the footer when one is present. A subclass supplies onLoadMore,
 * loadEnabled switches the check off, and triggerCount requires the first visible position to be
 * at least that value. The layout manager is cast to LinearLayoutManager, which GridLayoutManager
 * extends; any other manager makes the cast throw.
 */
package com.mp3.freedownload.musicdownloader.widget.recyclewrapper.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{
    private boolean loadEnabled = true;
    private int triggerCount = 0;

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 当不滑动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int itemCount = layoutManager.getItemCount();
            int firstVisableItemPositon = layoutManager.findFirstVisibleItemPosition();
            // 判断是否滑动到了最后一个item
            if (loadEnabled && firstVisableItemPositon >= triggerCount && (lastItemPosition) >= (itemCount - 1) ) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }

    public abstract void onLoadMore();
}
