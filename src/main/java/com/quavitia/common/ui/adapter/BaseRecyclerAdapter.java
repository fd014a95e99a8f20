/*
 * Generic RecyclerView adapter that keeps its own list of items, creates holders from item views
 * built by the subclass, and binds each position by handing its item to an ItemViewHolder. The
 * item count also serves as the paging status reported through StatusProvider, so loading more
 * uses the number of items already held.
 */
package com.quavitia.common.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavitia.common.R;
import com.quavitia.common.data.api.StatusProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StatusProvider {
    protected final Context context;
    /**
     * Holds copies of the references passed in; the caller's list is never kept, so later changes
     * to it are not seen.
     */
    private ArrayList<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public abstract View createItemView(ViewGroup parent, int type);

    public abstract ItemViewHolder<T> createViewHolder(View convertView, int type);

    public void setItems(List<T> itemList) {
        // A null list simply empties the adapter.
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    public int addItems(List<T> itemList) {

        // Returns how many items were appended; a null or empty list appends nothing and skips the
        // refresh.
        int size = itemList == null ? 0 : itemList.size();
        if (size > 0) {
            items.addAll(itemList);
            notifyDataSetChanged();
        }

        return size;
    }

    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getStatus(boolean isRefresh) {
        int status;
        if (isRefresh) {
            // a refresh starts again from the first item
            status = 0;
        } else {
            // When loading more, the status is the current count, e.g. with 20 items held it is
            // 20.
            status = getDataCount();
        }

        return status;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    public final ItemViewHolder createHolder(ViewGroup parent, int type) {
        View convertView = createItemView(parent, type);
        // Replaces any layout params set in createItemView, so every item fills the width and
        // wraps its height.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return createViewHolder(convertView, type);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int type) {
        return createHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public final void bindItem(ItemViewHolder holder, int position) {
        T item = null;
        int count = getDataCount();
        // Positions outside 0..count-1 bind a null item instead of throwing; with 3 items,
        // position 3 gets null.
        if (position >= 0 && position <= count - 1) {
            item = items.get(position);
        }
        holder.bindData(item, position);
    }

    public static abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);

        }

        public abstract void bindData(T item, int position);

        protected T getItemData(View parent) {
            T data = null;
            if (parent != null) {
                // Unchecked cast: the tag is assumed to hold what setItemData stored under the
                // same id.
                data = (T) parent.getTag(R.id.j_item_data);
            }
            return data;
        }

        protected void setItemData(View parent, T data) {
            if (parent != null) {
                parent.setTag(R.id.j_item_data, data);
            }
        }


    }

}
