/*
 * Stand-in for the maker's copy of a pull-to-refresh list, which can't be had here: a small
 * working replacement. Like the widget it replaces, its ListView has one loading header row on
 * top (hidden while pulling is off), and it reports when scrolling stops with the last row visible.
 */
package com.dbs.widget.library;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener onLastItemVisibleListener;

    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context, new ListView(context));
        ProgressBar loadingHeader = new ProgressBar(context);
        loadingHeader.setVisibility(View.GONE);
        getRefreshableView().addHeaderView(loadingHeader, null, false);
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }
}
