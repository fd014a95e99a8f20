/*
 * Draws a crop overlay. The area outside a clipWidth by clipHeight rectangle is shaded, and the
 * rectangle is outlined in white. The rectangle is centred vertically and starts borderDistance
 * from the left edge. setClip stores the sizes and requests a redraw from any thread; the getters
 * let the image view read the same geometry back.
 */
package com.quavitia.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class JClipFrameView extends View {
    /**
     * Both clip sizes start at 0, so nothing is drawn until setClip gives them positive values.
     * borderDistance is 150 until then.
     */
    private int clipWidth, clipHeight, borderDistance = 150;
    private Paint paint = new Paint();

    public JClipFrameView(Context context) {
        super(context);
    }

    public JClipFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JClipFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClip(int clipw, int cliph, int borderDis) {
        clipWidth = clipw;
        clipHeight = cliph;
        borderDistance = borderDis;
        postInvalidate();
    }

    public int getBorderDistance() {
        return borderDistance;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clipWidth > 0 && clipHeight > 0) {
            int w = getWidth(), h = getHeight();

            // 画裁剪框四周阴影框
            paint.setColor(0xaa000000);
            // Top and bottom bands span the full width. For example, with h=1000 and
            // clipHeight=600, the bands cover 0..200 and 800..1000.
            canvas.drawRect(0,0,w,(h-clipHeight)/2,paint);
            canvas.drawRect(0,(clipHeight+h)/2,w,h,paint);
            canvas.drawRect(0,(h-clipHeight)/2,borderDistance,(clipHeight+h)/2, paint);
            // The right strip starts at clipWidth+borderDistance, while the outline's right edge
            // is w-borderDistance. The two meet only when clipWidth equals w-2*borderDistance,
            // which is how JClipImageView sizes it.
            canvas.drawRect(clipWidth+borderDistance, (h-clipHeight)/2, w,  (clipHeight+h)/2, paint);

            // 画裁剪框
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            // Outline edges run between borderDistance and w-borderDistance horizontally, and
            // between the same vertical bounds as the shaded bands.
            canvas.drawLine(borderDistance, (h-clipHeight)/2, w-borderDistance, (h-clipHeight)/2, paint);
            canvas.drawLine(borderDistance, (clipHeight+h)/2, w-borderDistance, (clipHeight+h)/2, paint);
            canvas.drawLine(borderDistance, (h-clipHeight)/2, borderDistance, (clipHeight+h)/2, paint);
            canvas.drawLine(w-borderDistance, (h-clipHeight)/2, w - borderDistance, (clipHeight+h)/2, paint);
        }
    }
}
