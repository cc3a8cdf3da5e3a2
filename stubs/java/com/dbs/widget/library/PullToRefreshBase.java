/*
 * Stand-in for the maker's copy of a pull-to-refresh widget, which can't be had here: a small
 * working replacement, a layout holding the refreshable view.
 */
package com.dbs.widget.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;

    private Mode mode;

    protected PullToRefreshBase(Context context, T refreshableView) {
        super(context);
        this.refreshableView = refreshableView;
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
