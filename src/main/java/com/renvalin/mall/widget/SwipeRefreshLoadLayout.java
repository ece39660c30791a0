/*
 * Adds paging to pull-to-refresh. After inflation a scroll listener is hooked to each direct
 * RecyclerView child, and it calls loadMore when a downward scroll leaves the list unable to
 * scroll further.
 */
package com.renvalin.mall.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Refreshes on a pull down, and calls the load-more listener when its list is scrolled to the
 * end, until setLoadMore(false).
 */
public class SwipeRefreshLoadLayout extends SwipeRefreshLayout {
    private LoadMoreListener loadMoreListener;
    private boolean loadMore = true;

    /**
     * Only the attribute constructor exists, so the layout is built from XML.
     */
    public SwipeRefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once, so a RecyclerView added later or nested deeper gets no listener.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // The flag and the listener are read on each scroll event, so both can be
                        // set after inflation.
                        if (dy > 0 && loadMore && loadMoreListener != null && !recyclerView.canScrollVertically(1)) {
                            loadMoreListener.loadMore();
                        }
                    }
                });
            }
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public interface LoadMoreListener {
        void loadMore();
    }
}
