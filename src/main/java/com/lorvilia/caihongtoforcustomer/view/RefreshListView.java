/*
 * ListView with a pull-down header that asks its listener to refresh, and a footer that asks it to
 * load more when scrolling stops at the end. Both are TextViews hidden by a negative top padding
 * equal to their own measured height. onTouchEvent moves the header with the finger, and
 * onScrollStateChanged reveals the footer. isRefreshing and isLoadingMore block repeat requests
 * until the owner calls hideHeaderView or hideFooterView.
 */
package com.lorvilia.caihongtoforcustomer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilia.caihongtoforcustomer.listener.OnRefreshListener;

/**
 * 带下拉刷新头部和加载更多尾部的 ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private TextView headerView;
    private TextView footerView;
    private int headerHeight;
    private int footerHeight;
    /**
     * 15dp in pixels, used above and below both texts.
     */
    private final int pad = (int) (15 * getResources().getDisplayMetrics().density);
    private int downY = -1;
    private boolean isReleaseToRefresh;//下拉超过头部高度,松开即刷新
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = createTextView("下拉刷新");
        // This height is valid only because createTextView measured the view; a top padding of
        // minus this height pulls the header out of sight.
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, pad);
        addHeaderView(headerView);

        footerView = createTextView("正在加载...");
        footerHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, -footerHeight, 0, pad);
        addFooterView(footerView);

        setOnScrollListener(this);
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, pad, 0, pad);
        // Measuring with unspecified specs gives the natural height, padding included, before any
        // layout pass.
        textView.measure(0, 0);
        return textView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With no ACTION_DOWN recorded, the first move becomes the start point.
                if (downY == -1) {
                    downY = (int) ev.getY();
                }
                // The header moves half the finger distance: with headerHeight 60, a 160px pull
                // gives -60 + 80 = 20, past zero, so release will refresh; an 80px pull gives -20,
                // so the header still reads "下拉刷新".
                int paddingTop = -headerHeight + ((int) ev.getY() - downY) / 2;
                if (!isRefreshing && getFirstVisiblePosition() == 0 && paddingTop > -headerHeight) {
                    isReleaseToRefresh = paddingTop > 0;
                    headerView.setText(isReleaseToRefresh ? "松开刷新" : "下拉刷新");
                    headerView.setPadding(0, paddingTop, 0, pad);
                    // Consuming the move stops the list from scrolling while the header follows
                    // the finger. This happens only at the top item, only when not refreshing, and
                    // only when the finger is below its start point.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                downY = -1;
                if (isReleaseToRefresh) {
                    isReleaseToRefresh = false;
                    // This stays true until hideHeaderView, so pulls are ignored in the meantime.
                    isRefreshing = true;
                    headerView.setText("正在刷新...");
                    headerView.setPadding(0, pad, 0, pad);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onDownPullRefresh();
                    }
                } else if (!isRefreshing) {
                    // A short pull springs the header back out of sight.
                    headerView.setPadding(0, -headerHeight, 0, pad);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动且最后一条可见时加载更多
        if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount includes the header and footer, so the last visible position reaches
            // getCount()-1 only when the footer row is on screen.
            isLoadingMore = true;
            footerView.setPadding(0, pad, 0, pad);
            // Scrolls to the end so that the now padded footer text is in view.
            setSelection(getCount());
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void hideHeaderView() {
        // Called by the owner when its refresh ends; it restores the text and hides the header so
        // pulls work again.
        isRefreshing = false;
        headerView.setText("下拉刷新");
        headerView.setPadding(0, -headerHeight, 0, pad);
    }

    public void hideFooterView() {
        isLoadingMore = false;
        footerView.setPadding(0, -footerHeight, 0, pad);
    }
}
