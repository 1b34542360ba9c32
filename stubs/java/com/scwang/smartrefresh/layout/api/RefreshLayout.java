/*
 * Stand-in for the unserved pull-to-refresh library's layout interface
 * (com.scwang.smartrefresh.layout.api.RefreshLayout, 1.x package).
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishLoadMore();
}
