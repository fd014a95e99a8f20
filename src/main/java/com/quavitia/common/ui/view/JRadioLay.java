/*
 * Layout that makes the direct children of one group behave like radio buttons, using each view's
 * selected state. setGroup registers the children by id and listens for their clicks. Each click
 * calls select, which selects that child, notifies the listener and deselects the rest.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

public class JRadioLay extends LinearLayout implements View.OnClickListener {
    public JRadioLay(Context context) {
        super(context);
    }

    public JRadioLay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JRadioLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SparseArray<View> children = new SparseArray<>();
    private int childCount;

    public void select(int selectedChildId) {
        View selectedLay = children.get(selectedChildId);
        // An id not in the group fires no callback but still clears every selection; reselecting
        // the current child fires the callback again.
        if (null != selectedLay) {
            selectedLay.setSelected(true);
            if (null != listener) this.listener.onChildSelected(selectedChildId);
        }

        for (int i = 0; i < childCount; i++) {
            int childId = children.keyAt(i);
            View view = children.valueAt(i);
            if (childId != selectedChildId) view.setSelected(false);
        }
    }

    public void setGroup(LinearLayout lay) {
        if (null != lay) {
            // A group other than this layout is added as a child; passing this layout registers
            // its own children.
            if (lay != this) addView(lay);
            childCount = lay.getChildCount();
            children.clear();
            for (int i = 0; i < childCount; i++) {
                View child = lay.getChildAt(i);
                int childId = child.getId();
                // Ids of 0 or less are rejected; children already registered in this loop stay
                // registered.
                if (childId <= 0) throw new IllegalArgumentException("child lay must have id.");
                child.setOnClickListener(this);
                children.put(childId, child);
            }
        }
    }

    @Override public void onClick(View v) {
        select(v.getId());
    }

    private OnChildSelectedListener listener;

    public void setOnSelectedChildListener(OnChildSelectedListener l) {
        this.listener = l;
    }

    public interface OnChildSelectedListener {
        void onChildSelected(int selectedChildId);
    }
}
