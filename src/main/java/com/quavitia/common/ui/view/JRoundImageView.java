/*
 * Image view that clips its drawing to a rounded rectangle, or to an ellipse in circle mode, by
 * compositing through a white mask. The mask bounds follow the view size from each layout.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavitia.common.R;
import com.quavitia.common.util.UiUtils;

public class JRoundImageView extends ImageView {
	public JRoundImageView(Context context) {
		super(context);
		init(context, null);
	}

	public JRoundImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private final RectF bounds = new RectF();
	private final Paint contentPaint = new Paint();
	private final Paint maskPaint = new Paint();

	private int radius;
	private boolean circle;

	private void init(Context context,AttributeSet attrs) {
		// Default radius is 7.5dp in pixels; the XML attributes may override the radius and circle
		// mode.
		radius = UiUtils.dp2px(getContext(),7.5f);
		circle = false;

		if(null != attrs){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JRoundImageView);
			radius = a.getDimensionPixelSize(R.styleable.JRoundImageView_j_round_img_radius,radius);
			circle = a.getBoolean(R.styleable.JRoundImageView_j_round_img_is_circle,circle);
			a.recycle();
		}

		contentPaint.setAntiAlias(true);
		// SRC_IN keeps only the image pixels that fall where the mask layer already has paint.
		contentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		maskPaint.setAntiAlias(true);
		maskPaint.setColor(0xFFFFFFFF);
	}

	/**
	 * Draws a white rounded mask into an offscreen layer, then draws the image in a second layer
	 * composited with SRC_IN, so only pixels under the mask remain. Each layer is restored.
	 */
	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);

		if(circle){
			// Radii of half the width and height give a circle for a square view and an ellipse
			// otherwise; for example, 100 by 60 gives radii 50 and 30.
			canvas.drawRoundRect(bounds, getWidth()/2, getHeight()/2, maskPaint);
		}else{
			// radius is in pixels, from the attribute or setRectRadius.
			canvas.drawRoundRect(bounds, radius, radius, maskPaint);
		}

		canvas.saveLayer(bounds, contentPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = getWidth();
		int h = getHeight();
		// Bounds start empty and are only set here.
		bounds.set(0, 0, w, h);
	}

	public void setCircle(boolean circle) {
		this.circle = circle;
		invalidate();
	}

	public void setRectRadius(int radius) {
		this.radius = radius;
		invalidate();
	}
}
