package com.telritra.dict.lingoes.lifecycle;

import android.widget.AbsListView;

public abstract class EndlessAbsListScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5; // The minimum amount of items to have below your current current position
    // before loading more.
    private int currentPage = 0; // The current offset index of data you have loaded
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int initialPage = 0; // Sets the starting page index

    public EndlessAbsListScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the data was replaced, so paging restarts at initialPage. An empty
        // list waits for its first load.
        if (totalItemCount < previousTotal) {
            this.currentPage = this.initialPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
         }

        // A larger count ends the pending load and advances currentPage.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }

        // The > 0 check stops a list that fits on screen from asking for more. The value
        // onLoadMore returns becomes loading, so returning false lets it fire again.
        if (!loading && (totalItemCount - visibleItemCount)>0
                && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
