// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android). The served
// library renders only through OpenGL ES/EGL, which no machine here has (under Robolectric its
// constructor throws "OpenGL ES 2.0 is not supported"). A renderer is not rebuilt: this plain
// stand-in keeps the image and the filter, and getBitmapWithFilterApplied returns a copy of the
// image unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        // Only kept; the library also hands it to its renderer.
        this.filter = filter;
    }

    /** Nothing is drawn on a surface, so there is nothing to render again. */
    public void requestRender() {
    }

    /** A copy of the image set by setImage, unfiltered; null when no image is set. */
    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    /** A copy of bitmap, unfiltered; null for a null bitmap. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }
}
