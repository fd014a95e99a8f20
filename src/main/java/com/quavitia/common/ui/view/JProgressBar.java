/*
 * Progress bar that can size itself to a drawable's intrinsic dimensions.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quavitia.common.util.LogUtils;

public class JProgressBar extends ProgressBar {
	public JProgressBar(Context context) {
		super(context);
	}

	public JProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSizeByDrawable(int drawableId) {
		if (drawableId > 0) {
			Drawable drawable = getResources().getDrawable(drawableId);
			if (null != drawable) {
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				LogUtils.logFormat("w=%s,h=%s", w, h);
				// Without layout parameters the call does nothing. The size is set without
				// requestLayout, so it shows on the next layout.
				if (null != getLayoutParams()) {
					getLayoutParams().width = w;
					getLayoutParams().height = h;
				}
			}
		}
	}
}
