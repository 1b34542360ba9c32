/*
 * Stand-in for the unserved pull-to-refresh library's listener
 * (com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener, 1.x package).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
