/*
 * Content-load layout whose content is a single XRecyclerView with paging. The list is added after
 * the base views, so the parent's show methods toggle it as content. Its empty callback drives the
 * switch between the empty view and the list. setLoadResult turns load outcomes into content or
 * failure states.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class JRecyclerLay extends JContentLoadLay {

    public JRecyclerLay(Context context) {
        super(context);
        init(context, null);
    }

    public JRecyclerLay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public JRecyclerLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Separate from the parent's private field of the same name; both hold the same context.
     */
    private Context context;
    private XRecyclerView recyclerView;

    /**
     * Runs after the parent constructor has already built and added the loading, empty and failure
     * views.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        recyclerView = new XRecyclerView(context);
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        recyclerView.setOnEmptyListener(new XRecyclerView.OnEmptyListener() {
            @Override public void onEmptyChanged(boolean isEmpty) {
                showEmptyOrContent(isEmpty);
            }
        });
        setPageSize(10);

        // Added last so its index is past baseChildCount.
        addView(recyclerView);
    }

    public JRecyclerLay setPageSize(int size) {
        recyclerView.setLoadMorePageSize(size);
        return this;
    }

    public JRecyclerLay setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        return this;
    }

    public JRecyclerLay setLoadingListener(XRecyclerView.LoadingListener listener) {
        recyclerView.setLoadingListener(listener);
        return this;
    }

    public JRecyclerLay setItemCount(int itemCount) {
        recyclerView.onPageLoaded(itemCount);
        return this;
    }

    /** 加载成功时显示内容，失败且无内容时显示错误 */
    public JRecyclerLay setLoadResult(boolean succeeded) {
        recyclerView.loadComplete(succeeded);

        if (succeeded) {
            showEmptyOrContent(false);
        } else if (isContentEmpty()) {
            showFailed();
        }
        return this;
    }

    public JRecyclerLay setLoadMoreEnabled(boolean enabled) {
        recyclerView.setLoadingMoreEnabled(enabled);
        return this;
    }

    public boolean isContentEmpty() {
        return recyclerView.isEmpty();
    }

    public JRecyclerLay setRefreshEnabled(boolean enabled) {
        recyclerView.setPullRefreshEnabled(enabled);
        return this;
    }

    public void showLoadingIfEmpty() {
        // The spinner is shown only while the list has no items; a list with items stays visible
        // during a refresh.
        if (isContentEmpty()) showLoading();
    }

    public JRecyclerLay refreshComplete() {
        recyclerView.setRefreshing(false);
        return this;
    }

    public JRecyclerLay refresh() {
        recyclerView.refresh();
        return this;
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
