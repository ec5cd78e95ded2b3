/*
 * Wraps a RecyclerView inside a pull-to-refresh layout and adds paged loading. Pulling down calls
 * RefreshCallBack.onRefresh. When the list reaches its end with load-more enabled, the state is
 * set to loading and RefreshCallBack.onLoadMore is called. setAdapter wraps the caller's adapter
 * in a LoadMoreWrapper that appends a footer row and attaches the end-of-list scroll listener, so
 * it must come after setLayoutManager and before any state change or item notification; those are
 * ignored while no wrapper exists. The view and the wrapper each keep a load state using the same
 * values 1, 2 and 3, and setLoadState writes both.
 */
package com.mp3.freedownload.musicdownloader.widget.recyclewrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.widget.recyclewrapper.listener.EndlessRecyclerOnScrollListener;
import com.mp3.freedownload.musicdownloader.widget.recyclewrapper.wrapper.LoadMoreWrapper;

public class RecyclerWrapperView extends FrameLayout{
    private FrameLayout contentView;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private EndlessRecyclerOnScrollListener scrollListener;
    private Context context;
    private RefreshCallBack refreshCallBack;

    private LoadMoreWrapper loadMoreWrapper;

    /**
     * These values are passed unchanged to LoadMoreWrapper.setLoadState, so they must equal the
     * wrapper's own constants.
     */
    public final int STATE_LOADING = 1;
    public final int STATE_IDLE = 2;
    public final int STATE_END = 3;
    /**
     * Mirror of the wrapper's state, read by the scroll listener so it can skip load requests
     * while one is pending.
     */
    private int loadState = STATE_IDLE;

    public RecyclerWrapperView(Context context) {
        this(context,null);
    }

    public RecyclerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated without a parent and added as this view's child at the end of the constructor;
        // the two views below are looked up by id inside it.
        contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_recycle,null);
        if (contentView != null) {
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            refreshLayout = (PullRefreshLayout) contentView.findViewById(R.id.pf_refresh);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshCallBack != null) {
                        refreshCallBack.onRefresh();
                    }
                }
            });
            scrollListener = new EndlessRecyclerOnScrollListener() {
                @Override
                public void onLoadMore() {
                    // Once set to loading, the view stays there until the caller sets idle or end
                    // after its data arrives, so further stops at the bottom send no extra
                    // onLoadMore calls.
                    if (loadState == STATE_LOADING){
                        return;
                    }
                    // The state is set before the callback runs, so a state the callback sets
                    // synchronously is not overwritten, and the footer's loading row is shown.
                    setLoadState(STATE_LOADING);
                    if (refreshCallBack != null) {
                        refreshCallBack.onLoadMore();
                    }
                }
            };
            addView(contentView);
        }else {
            throw  new NullPointerException("the loading view is empty!");
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager){
        if (layoutManager == null){
            throw  new RuntimeException("layoutmanager can not be null ....");
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration){
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        if (adapter == null){
            throw  new RuntimeException("adapter can not be null .....");
        }
        // The wrapper's onAttachedToRecyclerView runs during setAdapter and installs the grid span
        // lookup only if a GridLayoutManager is already set, so call setLayoutManager first.
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        recyclerView.setAdapter(loadMoreWrapper);
        recyclerView.addOnScrollListener(scrollListener);
        // A new wrapper starts idle, so this resets any earlier loading or end state held by the
        // view.
        loadState = loadMoreWrapper.getLoadState();
    }

    public void setTriggerCount(int count){
        if (scrollListener == null){
            return;
        }
        scrollListener.setTriggerCount(count);
    }

    public void setRefreshCallBack(RefreshCallBack refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    public void setRefreshing(boolean refreshing){
        refreshLayout.setRefreshing(refreshing);
    }

    public void disableRefresh(){
        refreshLayout.setEnabled(false);
    }

    public void enableRefresh(){
        refreshLayout.setEnabled(true);
    }

    public void enableLoadMore(){
        if (scrollListener != null){
            scrollListener.setLoadEnabled(true);
        }
    }

    public void disableLoadMore(){
        if (scrollListener != null){
            scrollListener.setLoadEnabled(false);
        }
        // End also drops the footer row from the wrapper, but only once an adapter is set; before
        // that, only the listener flag changes.
        setLoadState(STATE_END);
    }

    public void setLoadState(int state){
        if (loadMoreWrapper == null){
            return;
        }
        // Values other than 1, 2 and 3 are dropped without any effect.
        if (!isValidState(state)){
            return;
        }
        loadMoreWrapper.setLoadState(state);
        loadState = state;

        // 3 and 2 are STATE_END and STATE_IDLE. Loading leaves the listener flag as it is, because
        // the guard in onLoadMore already blocks repeats.
        if (3 == state){
            if (scrollListener != null){
                scrollListener.setLoadEnabled(false);
            }
        }
        if (2 == state){
            if (scrollListener != null){
                scrollListener.setLoadEnabled(true);
            }
        }
    }

    /**
     * Positions are the inner adapter's positions; they match the wrapper's because the footer,
     * when present, is always last.
     */
    public void notifyItemInserted(int position){
        if (loadMoreWrapper == null){
            return;
        }
        loadMoreWrapper.notifyItemInserted(position);
    }

    public void notifyItemRemoved(int position){
        if (loadMoreWrapper == null){
            return;
        }
        loadMoreWrapper.notifyItemRemoved(position);
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount){
        if (loadMoreWrapper == null){
            return;
        }
        loadMoreWrapper.notifyItemRangeInserted(positionStart,itemCount);
    }

    public void notifyItemRangeRemoved(int positionStart, int itemCount){
        if (loadMoreWrapper == null){
            return;
        }
        loadMoreWrapper.notifyItemRangeRemoved(positionStart,itemCount);
    }

    /**
     *
     * @param state the same as load state
     */
    public void scrollToFooter(int state) {
        if (recyclerView.getAdapter() == null) {
            return;
        }
        if (recyclerView.getAdapter().getItemCount() <= 0) {
            return;
        }

        // Both branches land on the last inner item. With 10 inner items, idle has a footer, so
        // the count is 11 and position 9 is used. End has no footer, so the count is 10 and
        // position 9 is used. Loading scrolls nowhere.
        if (state == STATE_IDLE) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 2);
        }else if (state == STATE_END) {
            recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    public void smoothScrollToPosition(int position){
        recyclerView.smoothScrollToPosition(position);
    }

    private boolean isValidState(int state){
       return ((state == STATE_LOADING) || (state == STATE_IDLE) || (state == STATE_END));
    }

    /**
     * onLoadMore arrives only after the state is set to loading, and it is not repeated until the
     * caller changes that state.
     */
    public interface RefreshCallBack{
        public void onRefresh();
        public void onLoadMore();
    }
}
