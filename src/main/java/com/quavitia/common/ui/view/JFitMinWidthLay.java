/*
 * Vertical layout that sets the width of the child tagged with the target id to the narrowest
 * measured width among its other children.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavitia.common.R;

public class JFitMinWidthLay extends LinearLayout{
	public JFitMinWidthLay(Context context) {
		super(context);
		setupVertical();
	}

	public JFitMinWidthLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupVertical();
	}

	public JFitMinWidthLay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupVertical();
	}

	private void setupVertical() {
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured first and the new width is written to the target's parameters
		// afterwards, so it applies on a later measure pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		int minWidth = -1;
		View targetView = null;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if(R.id.j_fit_min_width_target != child.getId()){
				if(minWidth < 0){
					minWidth = child.getMeasuredWidth();
				}else{
					minWidth = Math.min(minWidth,child.getMeasuredWidth());
				}
			}else{
				targetView = child;
			}
		}

		// Example: other children of 120 and 80 pixels give the target 80; with no other children
		// minWidth stays -1 and nothing changes.
		if(null != targetView && minWidth > 0){
			targetView.getLayoutParams().width = minWidth;
		}
	}
}
