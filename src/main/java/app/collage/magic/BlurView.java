package app.collage.magic;

import android.graphics.Bitmap;

/**
 * The app's one blur. A stack blur weighs the pixels of a line with a triangle that is highest in
 * the middle and falls to zero "radius + 1" pixels away. The same triangle is the result of two
 * box averages whose radii add up to the blur radius, and a box average can be kept as a running
 * sum, so each pass costs the same whatever the radius. The blur runs along the rows, then along
 * the columns, on all four channels, and pixels past the edge repeat the edge pixel.
 * StackBlurManager (the collage editor) calls doBlur as well.
 */
public class BlurView {

    /**
     * Returns the bitmap blurred with the given radius. The sent bitmap itself is blurred only when
     * canReuseInBitmap is true and it is mutable; otherwise a mutable ARGB_8888 copy is blurred and
     * returned. A radius below 1 returns that bitmap unblurred, and a null bitmap returns null.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }

        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            // Each branch yields a mutable bitmap, which setPixels below requires.
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The four passes alternate between these two arrays, so each pass reads one and writes
        // the other. The result ends up back in pixels.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // For example radius 5 gives box radii 3 and 2: widths 7 and 5 make a triangle 11 wide.
        int firstRadius = (radius + 1) / 2;
        int secondRadius = radius / 2;

        // Rows: w pixels each, one pixel apart, lines w apart.
        boxBlur(pixels, temp, h, w, w, 1, firstRadius);
        // After the two row passes the row blur is back in pixels, which the column passes read.
        boxBlur(temp, pixels, h, w, w, 1, secondRadius);
        // Columns: h pixels each, w apart, lines one apart.
        boxBlur(pixels, temp, w, h, 1, w, firstRadius);
        boxBlur(temp, pixels, w, h, 1, w, secondRadius);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Writes into dst the average of the 2 * radius + 1 pixels of src around each pixel, along
     * lineCount lines of lineLength pixels. A line starts at line * lineStep and its pixels are
     * pixelStep apart. A radius of 0 copies the pixels.
     */
    private static void boxBlur(int[] src, int[] dst, int lineCount, int lineLength, int lineStep, int pixelStep, int radius) {
        // div is always odd. Adding half before dividing rounds to the nearest value: a sum of 17
        // over 5 pixels gives (17 + 2) / 5 = 3.
        int div = 2 * radius + 1;
        int half = div / 2;
        int last = lineLength - 1;

        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;

            // The window for pixel 0 reaches radius pixels before the line start. Those reads
            // clamp to pixel 0, so the edge pixel counts radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int color = src[start + clamp(i, last) * pixelStep];
                // Alpha sits in the top byte. An unsigned shift keeps alpha 128 or more from
                // turning negative.
                sumA += (color >>> 24);
                sumR += (color >> 16) & 0xff;
                sumG += (color >> 8) & 0xff;
                sumB += color & 0xff;
            }

            for (int i = 0; i < lineLength; i++) {
                // Each average is at most 255, so the four shifted channels never overlap.
                dst[start + i * pixelStep] = (((sumA + half) / div) << 24)
                        | (((sumR + half) / div) << 16)
                        | (((sumG + half) / div) << 8)
                        | ((sumB + half) / div);

                // The window moves one pixel on: the pixel entering on the right is added and the
                // one leaving on the left is taken away.
                int in = src[start + clamp(i + radius + 1, last) * pixelStep];
                // After the last pixel the window still moves once, but that sum is never used.
                int out = src[start + clamp(i - radius, last) * pixelStep];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sumB += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Any index outside the line maps to the nearest end pixel.
     */
    private static int clamp(int index, int last) {
        return index < 0 ? 0 : (index > last ? last : index);
    }
}
