package com.telritra.dict.lingoes.lifecycle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with page 2, 3, and so on as the list nears its end. After each call it waits
 * for the item count to grow before it can fire again.
 */
public abstract class EndlessRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    private int currentPage = 1;
    public static String defaultTag = "a";

    private LinearLayoutManager layoutManager;

    public EndlessRecyclerScrollListener(int visibleThreshold, LinearLayoutManager layoutManager){
        this.visibleThreshold = visibleThreshold;
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    /**
     * Restarts paging, so the next onLoadMore after a reset is page 2 again.
     */
    public void reset(){
        currentPage = 1;
        loading = true;
        previousTotal = 0;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // Fires when at most visibleThreshold items lie beyond the visible ones. With 30 items, 8
        // visible and threshold 5, it fires once the first visible position reaches 17.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)){
            // End has been reached
            currentPage ++;
            onLoadMore(currentPage);
            loading = true;
        }
    }
}
