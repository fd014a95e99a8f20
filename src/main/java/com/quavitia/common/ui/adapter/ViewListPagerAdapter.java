/*
 * PagerAdapter over a fixed list of ready-made views, where the key object for each page is the
 * view itself.
 */
package com.quavitia.common.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
    protected Context context;
    protected List<? extends View> views;
    /**
     * Taken once in the constructor, so views added to the list later never become pages; a null
     * list means zero pages.
     */
    private int count;

    public ViewListPagerAdapter(Context context, List<? extends View> views) {
        super();
        this.views = views;
        count = views == null ? 0 : views.size();
        setContext(context);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity test works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = views.get(position);
        // A view that still has a parent is removed first, then added again.
        if (child.getParent() != null) {
            container.removeView(child);
        }
        container.addView(child);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in the list so instantiateItem can add it again.
        container.removeView((View) object);
    }

}
