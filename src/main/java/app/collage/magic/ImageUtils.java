package app.collage.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.collage.R;

/**
 * Decodes picked photos scaled down to about the size the effect packs are rendered at.
 */
public class ImageUtils {

    private static ImageUtils instance;
    /**
     * Only the application context is kept, so this static field holds no activity.
     */
    private static Context context;

    private ImageUtils() {
    }

    public static ImageUtils getInstance() {
        if (instance == null)
            instance = new ImageUtils();
        return instance;
    }

    /**
     * Gives the decoder the resources it reads the target size from. ThemeGridFragment calls it
     * when it attaches, before any photo can be picked.
     */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Decodes the file with the largest power-of-two inSampleSize that keeps it at least
     * image_width x image_height, so the portrait crop still covers it. For example, a 4000 x 3000
     * photo is decoded at 2000 x 1500. Without init the file is decoded at full size. Returns
     * null when the file cannot be decoded.
     */
    public Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size and returns no bitmap. When the size comes back
        // non-positive, the scaling below is skipped.
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (context != null && options.outWidth > 0 && options.outHeight > 0) {
            int reqWidth = context.getResources().getInteger(R.integer.image_width);
            int reqHeight = context.getResources().getInteger(R.integer.image_height);
            // The loop tests the next doubling. It stops before either side would fall below the
            // required size.
            while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                    && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        // With bounds-only off, the same options now decode the pixels at the chosen sample size.
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
