/*
 * Crop-selection ImageView: the image is drawn through baseMatrix, which fits it to the clip area,
 * followed by suppMatrix, which holds the user's pan and zoom. On the first global layout it
 * records its size and fits the image. Fitting sizes the clip rectangle from the view width and
 * clipRatio, pushes it to the JClipFrameView, and builds baseMatrix. Touches go to
 * GestureListener: drags translate, pinches scale around the view centre within
 * minScale..maxScale, and double taps animate a zoom. Every change passes through centerBounds so
 * the image keeps touching the clip rectangle. getClippedBitmap renders the view and cuts out that
 * rectangle. setClipFrame must be called before layout or refitImage, or no fit happens.
 */
package com.quavitia.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.quavitia.common.util.LogUtils;
import com.quavitia.common.util.UiUtils;

public class JClipImageView extends ImageView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private GestureListener gestureListener;
    /**
     * Set only after a fit succeeds; until then each global layout retries the fit.
     */
    private boolean initialized;

    private JClipFrameView clipFrameView;
    private int clipWidth;
    private int clipHeight;
    /**
     * Width divided by height of the clip rectangle; fitting is skipped unless it is positive.
     */
    private double clipRatio = 1;

    // 图片初始即显示的矩阵
    private final Matrix baseMatrix = new Matrix();
    /**
     * Scratch result of getDisplayMatrix, overwritten on every call.
     */
    private final Matrix displayMatrix = new Matrix();
    // 图片移动、缩放的矩阵
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so a returned rect changes on the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    /**
     * These limits apply to the suppMatrix scale, which is relative to the base fit, where 1 means
     * no extra zoom.
     */
    private float minScale = 0.5f;
    private float midScale = 2.0f;
    private float maxScale = 4.0f;

    /**
     * Captured at the first global layout. A value of 0 makes the getters fall back to screen
     * size.
     */
    private int viewWidth, viewHeight;

    public JClipImageView(Context context) {
        this(context, null);
    }

    public JClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JClipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Touch handling and fitting rely on MATRIX scale type, so it is forced here.
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureListener = new GestureListener(context);
    }

    public void refitImage() {
        super.setScaleType(ScaleType.MATRIX);
        Drawable drawable = getDrawable();

        // Without a drawable, a clip frame or a positive ratio nothing happens, and initialized
        // stays false.
        if (drawable != null && clipFrameView != null && clipRatio > 0) {
            int intrinsicWidth =  drawable.getIntrinsicWidth();
            int intrinsicHeight =  drawable.getIntrinsicHeight();

            fitToClip(intrinsicWidth, intrinsicHeight);
        }
    }

    public void fitToClip(int intrinsicWidth, int intrinsicHeight) {
        super.setScaleType(ScaleType.MATRIX);
        if (intrinsicWidth > 0 && intrinsicHeight > 0 && clipFrameView != null && clipRatio > 0) {

            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();
            // The margin comes from screen width while clipWidth comes from view width. For
            // example, screen and view both 1080 give a border of 90 and clipWidth 900; a ratio of
            // 1.5 then gives clipHeight 600.
            int clipBorder = UiUtils.getDisplayMetrics().widthPixels / 12;

            // 计算裁剪框的宽高
            clipWidth = viewWidth - 2*clipBorder;
            clipHeight = (int) (clipWidth / clipRatio);

            // 设置剪裁框
            clipFrameView.setClip(clipWidth, clipHeight, clipBorder);
            LogUtils.logFormat("clipBorder = %s, clipWidth = %s, clipHeight = %s", clipBorder, clipWidth, clipHeight);

            float scale  = 1.0f;
            // Each fit starts from the identity, so a refit does not stack on the last one.
            baseMatrix.reset();

            // Portrait or square images are scaled so their width reaches clipWidth, and landscape
            // images so their height reaches clipHeight. This happens only when that side is
            // smaller; larger images keep scale 1 and are never shrunk. Example: a 600x800 image
            // with clipWidth 900 gets scale 1.5, so it shows as 900x1200.
            if (intrinsicWidth <= intrinsicHeight) {
                if (intrinsicWidth < clipWidth) {
                    baseMatrix.reset();
                    scale = (float) clipWidth / intrinsicWidth;
                    baseMatrix.postScale(scale, scale);
                }
            } else {
                if (intrinsicHeight < clipHeight) {
                    baseMatrix.reset();
                    scale = (float) clipHeight / intrinsicHeight;
                    baseMatrix.postScale(scale, scale);
                }
            }

            // Centres the scaled image in the view. Continuing the example in a 1080x1920 view,
            // the translation is (1080-900)/2=90 and (1920-1200)/2=360.
            baseMatrix.postTranslate((viewWidth - scale*intrinsicWidth)/2.0f, (viewHeight - scale * intrinsicHeight)/2.0f);
            // 重设补充矩阵
            resetSuppMatrix();
            initialized = true;
        }
    }

    /**
     * Only stores the values; the fit happens on the next first layout or on an explicit
     * refitImage.
     */
    public void setClipFrame(JClipFrameView clipFrame, double ratio) {
        clipFrameView = clipFrame;
        clipRatio = ratio;
    }

    /**
     * Renders the view, with its current matrix, into a view-sized bitmap, then cuts out the
     * centred clip rectangle. A fit must have run first so the clip sizes are positive, because
     * Bitmap.createBitmap rejects zero width or height.
     */
    public Bitmap getClippedBitmap() {
        //draw to bitmap from clipView
        Bitmap bitmap = Bitmap.createBitmap(getViewWidth(), getViewHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return Bitmap.createBitmap(bitmap, (getViewWidth() - clipWidth)/2, (getViewHeight() - clipHeight)/2, clipWidth, clipHeight);
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to get its on-screen rectangle.
     * Returns null when there is no drawable.
     */
    private RectF getDisplayRect(Matrix matrix) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(displayRect);
            return displayRect;
        }

        return null;
    }

    /**
     * Runs on the next animation frame on API 16 and up, and after a 16 ms delay otherwise.
     */
    @TargetApi(16)
    private void postOnAnimationCompat(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.postOnAnimation(runnable);
        }
        else {
            view.postDelayed(runnable, 16);
        }
    }

    private void updateMatrix() {
        // Bounds are corrected in suppMatrix first, so the matrix then applied already includes
        // the correction.
        centerBounds();
        setImageMatrix(getDisplayMatrix());
    }

    private void centerBounds()
    {
        // Does not keep the clip area covered; it only moves the image back when it has left the
        // clip rectangle entirely, so one edge touches the rectangle again. Example: with vHeight
        // 1920 and clipHeight 600 the rectangle spans 660..1260, so an image top at 1300 gives
        // deltaY -40.
        RectF rect = getDisplayRect(getDisplayMatrix());

        if (rect != null)
        {
            float deltaX = 0;
            float deltaY = 0;

            float vWidth = getViewWidth();
            float vHeight = getViewHeight();

            if (rect.top > (vHeight + clipHeight)/2) {
                deltaY = (vHeight + clipHeight)/2 - rect.top;
            }

            if (rect.bottom < (vHeight - clipHeight)/2) {
                deltaY = (vHeight - clipHeight)/2 - rect.bottom;
            }

            if (rect.left > (vWidth + clipWidth)/2) {
                deltaX = (vWidth + clipWidth)/2 - rect.left;
            }

            if (rect.right < (vWidth - clipWidth)/2) {
                deltaX = (vWidth - clipWidth)/2 - rect.right;
            }

            suppMatrix.postTranslate(deltaX, deltaY);
        }
    }

    private void resetSuppMatrix() {
        if (suppMatrix != null) {
            suppMatrix.reset();
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * suppMatrix is concatenated after baseMatrix, so pan offsets and zoom focal points are in
     * view pixels.
     */
    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * 该view的宽度
     */
    private int getViewWidth() {
        // Before layout has given a size, the screen size is used instead.
        if (viewWidth <= 0) {
            viewWidth = UiUtils.getDisplayMetrics().widthPixels;
        }

        return viewWidth;
    }

    /**
     * 该view的高度
     */
    private int getViewHeight() {
        if (viewHeight <= 0) {
            viewHeight = UiUtils.getDisplayMetrics().heightPixels;
        }

        return viewHeight;
    }

    /**
     * 获取当前图片的缩放值
     */
    public final float getScale() {
        // Reads only suppMatrix, so the result is the user zoom on top of the base fit.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering at attach lets the first layout trigger the fit; the listener is removed
        // again at detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Fits only once. If refitImage returned early, for example with no drawable yet, a later
        // layout tries again.
        if (!initialized) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            refitImage();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureListener.handleTouch(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private VelocityTracker velocityTracker;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop;
        private float lastX, lastY;
        private boolean isDragging;
        /**
         * Used to detect a finger being added or lifted, so the drag baseline can reset instead of
         * jumping.
         */
        private int lastPointerCount;

        public GestureListener(Context context) {
            scaleDetector = new ScaleGestureDetector(context, this);
            gestureDetector = new GestureDetector(context, this);
            gestureDetector.setOnDoubleTapListener(this);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        public boolean handleTouch(MotionEvent event) {
            // When the gesture detector consumes an event, such as a double tap, scaling and
            // dragging skip it.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }

            scaleDetector.onTouchEvent(event);
            float x = 0, y = 0;
            final int pointerCount = event.getPointerCount();

            // Tracks the centroid of all pointers. For example, fingers at x=100 and x=300 give
            // x=200.
            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }

            x = x / pointerCount;
            y = y / pointerCount;

            if (pointerCount != lastPointerCount) {
                isDragging = false;

                if (velocityTracker != null) {
                    velocityTracker.clear();
                }

                lastX = x;
                lastY = y;
            }

            lastPointerCount = pointerCount;
            // getAction is not masked, so secondary pointer down and up events match no case here;
            // they are covered by the pointer-count check above.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    velocityTracker.addMovement(event);
                    lastX = x;
                    lastY = y;
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX, dy = y - lastY;

                    if (!isDragging) {
                        // Dragging starts once movement from the baseline reaches touchSlop. It
                        // stays on until the pointer count changes or a new ACTION_DOWN arrives.
                        isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }

                    if (isDragging) {

                        Drawable drawable = getDrawable();
                        if (null != drawable) {
                            suppMatrix.postTranslate(dx, dy);
                            updateMatrix();
                        }

                        lastX = x;
                        lastY = y;

                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Resetting the count makes the next gesture start from a fresh baseline.
                    lastPointerCount = 0;

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            // Scaling is applied only when it moves toward an allowed limit, and the factor is
            // clamped so the product stays within minScale..maxScale. For example, scale 3.8 with
            // factor 1.1 would give 4.18, so the factor becomes 4/3.8, about 1.053. The pivot is
            // always the view centre, not the pinch focus.
            if (getDrawable() != null && ((scale < maxScale && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f))) {

                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }

                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }

                suppMatrix.postScale(scaleFactor, scaleFactor, getViewWidth() / 2, getViewHeight() / 2);
                updateMatrix();
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                float scale = getScale();
                float x = getViewWidth() / 2;
                float y = getViewHeight() / 2;

                // Cycles the zoom: below midScale goes to midScale, from midScale up to maxScale
                // goes to maxScale, and anything higher goes to minScale. From scale 1 the
                // sequence is 2, 4, 0.5, 2.
                if (scale < midScale) {
                    post(new AnimatedZoomRunnable(scale, midScale, x, y));
                } else if (scale >= midScale && scale < maxScale) {
                    post(new AnimatedZoomRunnable(scale, maxScale, x, y));
                } else {
                    post(new AnimatedZoomRunnable(scale, minScale, x, y));
                }
            } catch (Exception ignored) {

            }

            return true;
        }
    }

    /**
     * Multiplies the zoom by 1.07 or 0.93 each frame until it passes the target, then applies
     * target/current to land exactly on it. For example, going from 1 to 2 takes 11 steps to reach
     * about 2.105, then a correction of about 0.95.
     */
    private class AnimatedZoomRunnable implements Runnable {
        private final float focalX, focalY;
        private final float targetScale;
        private final float zoomStep;

        public AnimatedZoomRunnable(final float currentScale, final float targetScale, final float focalX, final float focalY) {
            this.targetScale = targetScale;
            this.focalX = focalX;
            this.focalY = focalY;

            if (currentScale < targetScale) {
                zoomStep = 1.07f;
            } else {
                zoomStep = 0.93f;
            }
        }

        @Override
        public void run() {
            suppMatrix.postScale(zoomStep, zoomStep, focalX, focalY);
            updateMatrix();
            // updateMatrix only translates, so this reading reflects the zoom steps alone.
            final float currentScale = getScale();

            if ((zoomStep > 1f && currentScale < targetScale) || (zoomStep < 1f && targetScale < currentScale)) {
                postOnAnimationCompat(JClipImageView.this, this);
            } else {
                final float delta = targetScale / currentScale;
                suppMatrix.postScale(delta, delta, focalX, focalY);
                updateMatrix();
            }
        }
    }
}
