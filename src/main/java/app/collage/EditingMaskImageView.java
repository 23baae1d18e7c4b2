/*
 * Shows a bitmap through a matrix that the user pans with one finger and pinch-zooms with two, and
 * can draw that bitmap clipped to a mask bitmap. setImageBitmap marks the fit as stale and asks
 * for a layout. setFrame then scales the image to cover the view, centres it and sets minScale so
 * it can never shrink below the view. Touches go from onTouchEvent to handleTouch, which posts
 * steps onto the shared matrix, and fixTranslation then clamps the image's edges to the view. When
 * a mask is set, onDraw composites mask and image in an offscreen layer.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EditingMaskImageView extends ImageView implements View.OnTouchListener {


    // ImageView Width & Height
    private int viewWidth;
    private int viewHeight;
    // Image Width & Height
    private int imageWidth;
    private int imageHeight;
    // Offset
    private int offsetX;
    private int offsetY;

    /**
     * Last one-finger position; a pan moves by the difference from it and then stores the new
     * touch.
     */
    private int lastX, lastY;
    /**
     * Spacing of the first two pointers at the previous pinch event.
     */
    private float lastDistance;
    /**
     * True from the moment a second pointer goes down until an up event arrives with at most one
     * pointer; while true, one-finger moves do not pan.
     */
    private boolean isPinching;
    /**
     * The one transform shared by every gesture and layout step; each step posts onto it and then
     * passes it to setImageMatrix.
     */
    private Matrix matrix;

    // Fit Scale; -1 after a new bitmap until the next layout recomputes it
    private float fitScale;

    /**
     * Scratch buffer for Matrix.getValues, reused on every read.
     */
    private float[] matrixValues;

    // Scale Value
    private float minScale;
    private float maxScale = 100f;
    private Boolean isScaled = false;
    /**
     * When false, onTouchEvent declines every event and the image ignores gestures.
     */
    private Boolean isTouching = true;


    //========================================================
    // Constructor
    //========================================================
    public EditingMaskImageView(Context context) {
        super(context);
        init();
    }

    public EditingMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditingMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize
     */
    public void init() {
        maxScale = 100f;
        matrixValues = new float[9];
        isScaled = false;
        isTouching = true;
        hasImage = false;
        initMatrix();
    }

    //========================================================
    // distance
    //========================================================
    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    //========================================================
    // Matrix
    //========================================================
    private void initMatrix() {
        // ImageView applies setImageMatrix only under ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();

        Drawable d = getDrawable();
        if (d != null) {
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();
        }
    }

    //========================================================
    // getDiagonal
    //========================================================
    private float getDiagonal() {
        return (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
    }

    //========================================================
    // Matrix Util
    //========================================================
    protected float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Only equal x and y scales are posted in this class, so the x scale stands for the whole
     * zoom.
     */
    protected float getScale() {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    protected float getTranslateY() {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    //========================================================
    // fixTranslation
    //========================================================
    public void fixTranslation() {
        int imageWidth = (int) (this.imageWidth * getScale());
        int imageHeight = (int) (this.imageHeight * getScale());

        // LEFT
        if (getTranslateX() < offsetX - (imageWidth - viewWidth)) {
            matrix.postTranslate(offsetX - (getTranslateX() + imageWidth - viewWidth), 0);
        }
        // RIGHT
        if (getTranslateX() > offsetX) {
            matrix.postTranslate(offsetX - getTranslateX(), 0);
        }
        // TOP
        if (getTranslateY() < offsetY - (imageHeight - viewHeight)) {
            matrix.postTranslate(0, offsetY - (getTranslateY() + imageHeight - viewHeight));
        }
        // BOTTOM
        if (getTranslateY() > offsetY) {
            matrix.postTranslate(0, offsetY - getTranslateY());
        }

        // For an image narrower than the view, the tests above leave the translation at offsetX,
        // so this shift centres it: an image 600 wide in a view 800 wide ends at 100.
        if (imageWidth < viewWidth) {
            matrix.postTranslate((viewWidth - imageWidth) / 2, 0);
        }
        if (imageHeight < viewHeight) {
            matrix.postTranslate(0, (viewHeight - imageHeight) / 2);
        }

        setImageMatrix(matrix);
    }

    //========================================================
    // zoomAt
    //========================================================
    public void zoomAt(float zoom, int x, int y) {

        // Trims the factor so the scale stays between minScale and maxScale. Example: a scale of
        // 2.0 with minScale 2.5 and zoom 1 gives a factor of 1.25.
        float realZoom = zoom;
        float currentScale = getScale();

        // Scale Limit
        if (currentScale * realZoom < minScale) {
            realZoom = minScale / currentScale;
        }
        // The upper limit applies only to factors of 1 or more.
        if (realZoom >= 1 && currentScale * realZoom > maxScale) {
            realZoom = maxScale / currentScale;
        }

        // Scale about the pivot
        matrix.postScale(realZoom, realZoom, x, y);

        // Translate
        matrix.postTranslate(-(x - viewWidth / 2) * (realZoom), 0);
        // Shifts by the pivot's distance from the view centre times the factor; every call here
        // pivots on the centre, where both shifts are zero.
        matrix.postTranslate(0, -(y - viewHeight / 2) * (realZoom));

        // No clamping here; the callers here run fixTranslation afterwards.
        setImageMatrix(matrix);

    }

    //========================================================
    // handleTouch
    //========================================================
    public void handleTouch(MotionEvent event) {

        if (hasImage) {

            int pointerCount = event.getPointerCount();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                // getAction() keeps the pointer index, so a second pointer going down or up comes
                // as ACTION_POINTER_2_DOWN or ACTION_POINTER_2_UP, which the plain codes miss;
                // they are listed here explicitly.
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    // Either way the event falls through to the move code, which pans by zero or
                    // zooms by 1, so only the clamps run.
                    if (pointerCount < 2) {
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                    } else {
                        lastDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                        isPinching = true;
                        isScaled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:

                    // An up event still counts the pointer being lifted, so lifting one of two
                    // fingers keeps isPinching and stops a stale lastX/lastY from making the image
                    // jump.
                    if (event.getPointerCount() <= 1) {
                        isPinching = false;
                    }

                    return;
                case MotionEvent.ACTION_MOVE:
                    break;

                default:
                    // Other actions, a cancel among them, leave the matrix unchanged.
                    return;
            }

            if (pointerCount >= 2 && isPinching) {

                //---------------------------------------------
                // Pinching Scale
                //---------------------------------------------
                float currentDistance = distance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                // Example: with a 600 by 800 view (diagonal 1000), fingers spreading from 300 to
                // 400 pixels give 0.1.
                float delta = (currentDistance - lastDistance) / getDiagonal();
                lastDistance = currentDistance;

                // Zoom
                float zoom = delta + 1.0f;
                // Squaring turns that 0.1 into a factor of 1.21; the pivot is always the view
                // centre, not the fingers.
                zoomAt(zoom * zoom, viewWidth / 2, viewHeight / 2);
                isScaled = true;

                fixTranslation();

            } else if (!isPinching) {

                //---------------------------------------------
                // Panning
                //---------------------------------------------
                // offset
                int offsetX = lastX - (int) event.getX();
                int offsetY = lastY - (int) event.getY();

                // start position
                lastX = (int) event.getX();
                lastY = (int) event.getY();

                // tranlate
                matrix.postTranslate(-offsetX, -offsetY);
                fixTranslation();
            }
        }
    }

    //========================================================
    // Touch Event (OnTouchListener)
    //========================================================
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // This passes the event to ImageView's stock handling, which neither pans nor zooms.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouching) return false;


        handleTouch(event);
        // Claiming the gesture is what makes the later move and up events arrive here.
        return true;
    }


    //========================================================
    // setFrame (Overrided)
    //========================================================
    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {

        // Offset
        offsetX = offsetY = 0;

        // View Size
        viewWidth = frameRight - frameLeft;
        // Read from the arguments, since super.setFrame, which updates getWidth and getHeight,
        // runs only at the end.
        viewHeight = frameBottom - frameTop;

        // With no bitmap, every layout refits; a new bitmap (fitScale below 0) refits once; later
        // layouts keep the user's pan and zoom.
        if (!hasImage) {
            //---------------------------------------------------------------------
            // Reset Transform Matrix
            //---------------------------------------------------------------------
            matrix.reset();
            //---------------------------------------------------------------------

            fitScale = (float) viewWidth / (float) imageWidth;

            int translateX = 0;
            int translateY = 0;

            if (imageHeight * fitScale < viewHeight) {
                fitScale = (float) viewHeight / (float) imageHeight;
                matrix.postScale(fitScale, fitScale);
                // Middle Align
                translateX = (frameRight - viewWidth) / 2;
            } else {
                matrix.postScale(fitScale, fitScale);
                // Middle Align
                translateY = (frameBottom - viewHeight) / 2;
            }

            matrix.postTranslate(translateX, translateY);
            setImageMatrix(matrix);

            minScale = fitScale;
            // The matrix is already at fitScale, so a zoom of 1 keeps it and only runs the clamps.
            zoomAt(1, viewWidth / 2, viewHeight / 2);
            fixTranslation();
        } else {


            if (fitScale < 0) {

                //---------------------------------------------------------------------
                // Reset Transform Matrix
                //---------------------------------------------------------------------
                matrix.reset();
                //---------------------------------------------------------------------

                // Scale
                fitScale = (float) viewWidth / (float) imageWidth;

                // fitScale ends as the larger ratio. Example: a 1000 by 500 view and a 400 by 400
                // image give 2.5; 400 times 2.5 is 1000, not below 500.
                if (imageHeight * fitScale < viewHeight) {
                    fitScale = (float) viewHeight / (float) imageHeight;
                    matrix.postScale(fitScale, fitScale);
                    // Middle Align
                    float translateX = -(imageWidth * fitScale - viewWidth) * 0.5f;

                    matrix.postTranslate(translateX, 0);
                } else {
                    matrix.postScale(fitScale, fitScale);
                    // Middle Align
                    float translateY = -(imageHeight * fitScale - viewHeight) * 0.5f;
                    // Centres the overflow: in that example the height overflows by 500, so the
                    // image moves up 250.
                    matrix.postTranslate(0, translateY);
                }

                setImageMatrix(matrix);

                minScale = fitScale;

                zoomAt(1, viewWidth / 2, viewHeight / 2);
                fixTranslation();
            } else {
                // Same cover rule, applied only to the limit; an image now too small is raised
                // when zoomAt next runs.
                minScale = (float) viewWidth / (float) imageWidth;
                if (minScale * imageHeight < viewHeight) {
                    minScale = (float) viewHeight / (float) imageHeight;
                }
            }
        }

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }

    //========================================================
    // setImageBitmap (Overrided)
    //========================================================
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBackgroundColor(Color.TRANSPARENT);
        hasImage = true;
        super.setImageBitmap(bitmap);
        // This marks the bitmap as unfitted and asks for a layout, so setFrame recomputes the fit
        // even when the new bitmap has the old one's size.
        fitScale = -1;
        // Runs after super.setImageBitmap so the new bitmap's size is read; it also replaces the
        // matrix with a new identity matrix.
        initMatrix();
        requestLayout();
    }


    //========================================================
    // Setters & Getters
    //========================================================

    public void setIsTouching(Boolean isTouching) {
        this.isTouching = isTouching;
    }


    public void setScaled(boolean scaled) {
        isScaled = scaled;
    }

    private Boolean hasImage = false;

    /**
     * Stretched over the whole view, so it stays put while the image pans beneath it.
     */
    private Bitmap maskBitmap;

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final RectF rect = new RectF(0,0,getWidth(), getHeight());

        Drawable drawable = getDrawable();

        if(maskBitmap != null) {

            // The drawable must be a BitmapDrawable; its own Paint is used so the mode set below
            // applies when super.onDraw draws it.
            Paint paint = ((BitmapDrawable) drawable).getPaint();
            // The layer confines SRC_IN to the mask alone, not to what is already on screen.
            int sc = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? canvas.saveLayer(rect, null) : canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            paint.setAntiAlias (true);


            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(Color.WHITE);
            RectF bounds = new RectF();
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = getWidth();
            bounds.bottom = getHeight();
            canvas.drawBitmap(maskBitmap,
                    new Rect(0,0,maskBitmap.getWidth(),maskBitmap.getHeight()),
                    bounds,
                    paint);

            // Draw the image only where the mask is opaque
            Xfermode xFermode = paint.getXfermode();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN weights each image pixel by the mask's alpha, so soft mask edges fade the
            // image.
            super.onDraw(canvas);

            // The paint belongs to the drawable and serves every later draw, so its old mode goes
            // back.
            paint.setXfermode(xFermode);
            canvas.restoreToCount(sc);

        }else {

            super.onDraw(canvas);
        }

    }
}
