package com.lorvilia.caihongtoforcustomer.listener;

/**
 * RefreshListView 的下拉刷新和加载更多回调
 */
public interface OnRefreshListener {

    //下拉刷新
    void onDownPullRefresh();

    //加载更多
    void onLoadingMore();
}
