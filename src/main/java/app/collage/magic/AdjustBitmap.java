package app.collage.magic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class AdjustBitmap {

    /**
     * Scales the source by one factor so it covers newWidth x newHeight, then crops the centre.
     * For example, a 1000 x 1000 source to 640 x 960 is scaled to 960 x 960 and 160 pixels are
     * cut from each side. The result is always ARGB_8888.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // The larger factor makes both sides reach the target. The smaller one would leave empty
        // bands instead of cropping.
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // The scaled picture is centred on the target, so the overflow is split evenly.
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        // Left or top is negative on the overflowing side. The canvas clips what falls outside
        // dest.
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source. The filter flag smooths the scaled
        // pixels.
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
