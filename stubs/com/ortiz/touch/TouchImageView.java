// Stand-in for com.ortiz.touch.TouchImageView (the TouchImageView library, not served here),
// written from what the app calls. An ImageView whose picture pinch-zooms (ScaleGestureDetector)
// and pans (one or more fingers dragging) through its image matrix. At zoom 1 the picture is
// scaled to cover the whole view and centred; zoom goes from 1 to MAX_ZOOM, and panning is
// held so the picture always covers the view. setZoom(other) copies another view's zoom and pan.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    /**
     * The library's default maximum zoom is 3.
     */
    private static final float MAX_ZOOM = 4f;

    // Zoom over the covering scale, and the picture point (as a fraction of its width and
    // height) shown at the view's centre. The matrix is computed from these, so they survive
    // a change of view size.
    private float zoom;
    private float centerX;
    private float centerY;

    private ScaleGestureDetector scaleDetector;
    private float lastFocusX;
    private float lastFocusY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        resetZoom();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private void resetZoom() {
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
    }

    /** A new picture starts unzoomed and centred. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Takes the other view's zoom and pan, so this view shows the same part of its picture. */
    public void setZoom(TouchImageView other) {
        zoom = other.zoom;
        centerX = other.centerX;
        centerY = other.centerY;
        updateMatrix();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /**
     * Only pinch and drag here; the library also zooms on double tap and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // The focus is the mean of the fingers that stay down; a finger going up is left out,
        // so lifting one finger of two does not make the picture jump.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                panBy(focusX - lastFocusX, focusY - lastFocusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The scale that makes the picture cover the view at zoom 1, or 0 before layout. */
    private float coverScale() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return 0f;
        }
        // Max makes the picture cover the view, where the library fits the whole picture in at
        // zoom 1: a 200x100 picture in a 100x100 view gets 1 here, 0.5 there.
        return Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
    }

    /** Moves the picture by (dx, dy) view pixels. */
    private void panBy(float dx, float dy) {
        float scale = coverScale() * zoom;
        if (scale <= 0f) {
            return;
        }
        Drawable drawable = getDrawable();
        centerX -= dx / (drawable.getIntrinsicWidth() * scale);
        centerY -= dy / (drawable.getIntrinsicHeight() * scale);
        updateMatrix();
    }

    /** Multiplies the zoom by factor, keeping the picture point under (focusX, focusY) there. */
    private void zoomBy(float factor, float focusX, float focusY) {
        float cover = coverScale();
        if (cover <= 0f) {
            return;
        }
        Drawable drawable = getDrawable();
        float pictureWidth = drawable.getIntrinsicWidth();
        float pictureHeight = drawable.getIntrinsicHeight();
        float viewCenterX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float viewCenterY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        float oldScale = cover * zoom;
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float newScale = cover * newZoom;

        // Picture point under the focus, in picture pixels.
        float pointX = centerX * pictureWidth + (focusX - viewCenterX) / oldScale;
        float pointY = centerY * pictureHeight + (focusY - viewCenterY) / oldScale;

        zoom = newZoom;
        centerX = (pointX - (focusX - viewCenterX) / newScale) / pictureWidth;
        centerY = (pointY - (focusY - viewCenterY) / newScale) / pictureHeight;
        updateMatrix();
    }

    /**
     * Holds the pan so the picture covers the view, then sets the image matrix: scale by the
     * covering scale times zoom, with the picture point (centerX, centerY) at the view's centre.
     */
    private void updateMatrix() {
        // Called from ImageView's constructor too, before init: nothing to do then.
        if (scaleDetector == null) {
            return;
        }
        float scale = coverScale() * zoom;
        if (scale <= 0f) {
            return;
        }
        Drawable drawable = getDrawable();
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scaledWidth = drawable.getIntrinsicWidth() * scale;
        float scaledHeight = drawable.getIntrinsicHeight() * scale;

        // Half the view, as a fraction of the scaled picture: the centre may not come nearer
        // to a picture edge than that.
        float halfX = viewWidth / 2f / scaledWidth;
        float halfY = viewHeight / 2f / scaledHeight;
        centerX = Math.max(halfX, Math.min(1f - halfX, centerX));
        centerY = Math.max(halfY, Math.min(1f - halfY, centerY));

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f - centerX * scaledWidth,
                viewHeight / 2f - centerY * scaledHeight);
        setImageMatrix(matrix);
    }
}
