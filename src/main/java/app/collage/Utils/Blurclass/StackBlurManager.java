package app.collage.Utils.Blurclass;

import android.graphics.Bitmap;

import app.collage.magic.BlurView;

/**
 * Blurs a copy of one bitmap with BlurView.doBlur, the app's single blur, and keeps the result.
 * The bitmap given to the constructor is never changed.
 */
public class StackBlurManager {

    private final Bitmap image;
    private Bitmap result;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /**
     * Blurs a copy of the image with the given radius and returns it. A null image gives null.
     */
    public Bitmap process(int radius) {
        // Always blurs the original image, never the last result, so calls with different radii do
        // not add up; each call replaces the kept result.
        result = BlurView.doBlur(image, radius, false);
        return result;
    }

    /**
     * The result of the last process call, or null before the first one.
     */
    public Bitmap returnBlurredImage() {
        return result;
    }
}
