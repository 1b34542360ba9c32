/*
 * Stand-in for the unserved pull-to-refresh library's layout
 * (com.scwang.smartrefresh.layout.SmartRefreshLayout, 1.x package): a FrameLayout around a
 * scrolling child (such as a RecyclerView) that draws no header or footer. When the child is
 * dragged on past its end it calls onLoadMore, past its top onRefresh (each if enabled), once
 * until finishLoadMore (or a new drag) lets it call again.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean busy;
    private OnRefreshLoadMoreListener listener;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void finishLoadMore() {
        busy = false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        busy = false;
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (busy || listener == null) {
            return;
        }
        if (dyUnconsumed > 0 && enableLoadMore) {
            busy = true;
            listener.onLoadMore(this);
        } else if (dyUnconsumed < 0 && enableRefresh) {
            busy = true;
            listener.onRefresh(this);
        }
    }
}
