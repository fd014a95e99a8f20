/*
 * Draws a data series as one smoothed stroke with optional axis labels. onDraw insets the canvas
 * 30 pixels per side, draws the path buildPath fits to the remaining area, then places the labels
 * in unshifted view coordinates. buildPath scales both axes to the data's min–max range and joins
 * points in list order, not sorted by x.
 */
package com.talmeno.run.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talmeno.run.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 平滑曲线图：按顺序连接各点，相邻两点之间用三次贝塞尔曲线过渡
 */
public class RBezierCurveChart extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<ValuePair> values = new ArrayList<>();
    private String xLabel;
    private String yLabel;

    public RBezierCurveChart(Context context) {
        this(context, null);
    }

    public RBezierCurveChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(ContextCompat.getColor(context, R.color.r_green));
        textPaint.setColor(ContextCompat.getColor(context, R.color.r_gray));
        textPaint.setTextSize(24);
    }

    /**
     * @param xLabel x 轴说明，可为 null
     * @param yLabel y 轴说明，可为 null
     */
    public void setData(List<ValuePair> values, String xLabel, String yLabel) {
        this.values = values == null ? new ArrayList<ValuePair>() : values;
        this.xLabel = xLabel;
        this.yLabel = yLabel;
        invalidate();
    }

    /** 点在视图中的坐标，x 与 y 都按数据范围缩放，y 轴向上 */
    Path buildPath(int width, int height) {
        Path path = new Path();
        int size = values.size();
        // Also covers a view under 60 pixels in either direction, where onDraw passes a zero or
        // negative size.
        if (size == 0 || width <= 0 || height <= 0) return path;
        float minX = values.get(0).x, maxX = minX, minY = values.get(0).y, maxY = minY;
        for (ValuePair v : values) {
            minX = Math.min(minX, v.x);
            maxX = Math.max(maxX, v.x);
            minY = Math.min(minY, v.y);
            maxY = Math.max(maxY, v.y);
        }
        // A zero span becomes 1 to avoid dividing by zero: if every x is 5, each point maps to (5
        // - 5) / 1 * width = 0, the left edge.
        float spanX = maxX - minX == 0 ? 1 : maxX - minX;
        float spanY = maxY - minY == 0 ? 1 : maxY - minY;
        float prevX = 0, prevY = 0;
        for (int i = 0; i < size; i++) {
            float x = (values.get(i).x - minX) / spanX * width;
            // Subtracting from height puts larger values higher: with y from 2 to 6 and height
            // 100, y = 6 lands at 0 (top) and y = 2 at 100 (bottom).
            float y = height - (values.get(i).y - minY) / spanY * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                // Both control points sit at the midpoint x, one at the previous height and one at
                // the new, so each segment leaves and arrives flat: from (0,100) to (100,0) they
                // are (50,100) and (50,0).
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            }
            prevX = x;
            prevY = y;
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pad = 30;
        canvas.save();
        canvas.translate(pad, pad);
        canvas.drawPath(buildPath(getWidth() - 2 * pad, getHeight() - 2 * pad), linePaint);
        canvas.restore();
        if (xLabel != null) canvas.drawText(xLabel, getWidth() - pad - textPaint.measureText(xLabel), getHeight() - 4, textPaint);
        if (yLabel != null) canvas.drawText(yLabel, 4, pad - 4, textPaint);
    }

    public static class ValuePair {
        public final float x;
        public final float y;

        public ValuePair(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
