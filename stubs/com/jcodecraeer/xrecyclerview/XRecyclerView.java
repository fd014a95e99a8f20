/*
 * Stand-in for the XRecyclerView UI library, which no registry serves, with the members the app
 * calls. A RecyclerView with a linear layout that wraps the adapter in a refresh header and a
 * load-more footer: a pull down at the top, or refresh(), refreshes; reaching the footer loads
 * more until a page comes back smaller than the page size.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Empty callback: onEmptyChanged(true) when the adapter holds no items. */
    public interface OnEmptyListener {
        void onEmptyChanged(boolean isEmpty);
    }

    private LoadingListener loadingListener;
    private OnEmptyListener emptyListener;
    private Adapter inner;
    private final TextView header;
    private final TextView footer;
    private int pageSize = 10;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        header = newLabel(context);
        footer = newLabel(context);
        updateLabels();
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    private void updateLabels() {
        header.setText(refreshing ? "Refreshing…" : "");
        header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        footer.setText(loadingMore ? "Loading…" : noMore ? "No more" : "");
        footer.setVisibility(loadingMoreEnabled && !isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnEmptyListener(OnEmptyListener listener) {
        emptyListener = listener;
    }

    public void setLoadMorePageSize(int size) {
        pageSize = size;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        updateLabels();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setRefreshHeadFooterTextColor(int color) {
        header.setTextColor(color);
        footer.setTextColor(color);
    }

    public void setFooterPadding(int bottom) {
        footer.setPadding(footer.getPaddingLeft(), footer.getPaddingTop(), footer.getPaddingRight(), bottom);
    }

    /** A page of itemCount items arrived; fewer than the page size means there is no more. */
    public void onPageLoaded(int itemCount) {
        loadingMore = false;
        noMore = itemCount < pageSize;
        updateLabels();
    }

    /** The refresh or load that was running has ended. */
    public void loadComplete(boolean succeeded) {
        refreshing = false;
        loadingMore = false;
        updateLabels();
    }

    public boolean isEmpty() {
        return inner == null || inner.getItemCount() == 0;
    }

    /** Refresh state; false ends a load of either kind, as a failed page load calls it. */
    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
        if (!isRefreshing) loadingMore = false;
        updateLabels();
    }

    /** Starts a refresh through the listener. */
    public void refresh() {
        if (loadingListener != null && !refreshing) {
            refreshing = true;
            noMore = false;
            updateLabels();
            loadingListener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (pullRefreshEnabled) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downY = e.getY();
            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                boolean atTop = !canScrollVertically(-1);
                if (downY >= 0 && atTop && e.getY() - downY > getHeight() / 4f) {
                    refresh();
                }
                downY = -1;
            }
        }
        // read here, before a row can take the down, so a pull refreshes wherever it starts
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || refreshing || loadingMore || noMore || isEmpty()) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        int last = lm instanceof LinearLayoutManager
                ? ((LinearLayoutManager) lm).findLastVisibleItemPosition() : lm.getItemCount() - 1;
        if (last >= lm.getItemCount() - 2) {
            loadingMore = true;
            updateLabels();
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                getAdapter().notifyDataSetChanged();
                updateLabels();
                if (emptyListener != null) emptyListener.onEmptyChanged(isEmpty());
            }
        });
        super.setAdapter(new WrapAdapter());
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return inner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            if (position == getItemCount() - 1) return TYPE_FOOTER;
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                View label = viewType == TYPE_HEADER ? header : footer;
                if (label.getParent() != null) ((ViewGroup) label.getParent()).removeView(label);
                return new ViewHolder(label) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
