package app.collage.Utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import app.collage.R;

/**
 * The Application. Holds the state the screens share (the stored catalogue, the chosen frame and
 * photos), the image loader and its options, and the sizing of a frame's canvas.
 */
public class CollageApp extends Application {

    /**
     * Frames are designed 640 pixels wide: portrait 640x960, square 640x640, banner 640x487.
     */
    static final int DESIGN_WIDTH = 640;
    static final int DESIGN_HEIGHT_PORTRAIT = 960;
    static final int DESIGN_HEIGHT_SQUARE = 640;
    static final int DESIGN_HEIGHT_BANNER = 487;

    /**
     * Heights in dp of Editing's bars (edditing_view): toolbar1 above the canvas; below it
     * bottom_thumbnail_layout (tabview and recyclerViewFrame) and last_tab_layout. The canvas gets
     * the height left between them.
     */
    static final int[] EDITING_BARS_DP = {50, 48, 80, 50};

    public static int PRIORITY_ITEM;
    public static int MASK_COUNT;
    public static int COUNT;
    public static int SERVER_CALL;
    public static int SELECTED;

    public static ArrayList<String> HORIZONTAL_LIST = new ArrayList<>();
    public static ArrayList<Integer> PROPERTIES = new ArrayList<>();
    public static ArrayList<String> DOWNLOAD_IMAGES;
    public static ArrayList<TreeMap<Integer, ArrayList>> LIST_OF_TREE_MAP = new ArrayList<>();

    public static String FRAME_NAME;
    public static String URL;
    public static String PREFERENCE_STORED_LIST;
    public static String PREFERENCE_STORED_URL;
    public static String PREFERENCE_STORED_CATEGORY;
    public static String PREFERENCE_STORED_PRIORITY;
    public static String PREFERENCE_DOWNLOAD_IMAGES;
    public static String PREFERENCE_REVIEW_IMAGES;

    public static CollagePreference PREFERENCE;

    public static ImageLoader IMAGE_LOADER;

    /**
     * Frame thumbnails: kept in memory and on disk.
     */
    public static DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * A frame's files (f.png, b.png, masks, objects). Downloading a frame fetches them into the
     * disk cache, and Editing reads them back from it. They are decoded at full size, since their
     * pixel sizes are design-space sizes (maskSize, objectSize).
     */
    public static DisplayImageOptions DOWNLOAD_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.NONE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * The user's own photos, turned as their EXIF orientation says.
     */
    public static DisplayImageOptions ALBUM_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Glide options of the picker's album and photo thumbnails.
     */
    public static RequestOptions albumoption = new RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    private static Context appContext;
    // Design pixels to screen pixels, and the canvas size in screen pixels, of the last
    // canvasSize.
    private static float scale = 1f;
    /**
     * Before any canvasSize, views are placed in design pixels on a 640x960 portrait canvas.
     */
    private static int canvasWidth = DESIGN_WIDTH;
    private static int canvasHeight = DESIGN_HEIGHT_PORTRAIT;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // The state a process starts with. Set here as well so that every start of the app (each
        // Robolectric test builds a new Application in the same classes) begins from it.
        PRIORITY_ITEM = 0;
        MASK_COUNT = 0;
        COUNT = 0;
        SERVER_CALL = 0;
        SELECTED = 0;
        // Fresh lists rather than cleared ones, so a list still held from before keeps its
        // contents.
        HORIZONTAL_LIST = new ArrayList<>();
        PROPERTIES = new ArrayList<>();
        DOWNLOAD_IMAGES = null;
        LIST_OF_TREE_MAP = new ArrayList<>();
        FRAME_NAME = null;
        PREFERENCE_STORED_LIST = null;
        PREFERENCE_STORED_URL = null;
        PREFERENCE_STORED_CATEGORY = null;
        PREFERENCE_STORED_PRIORITY = null;
        PREFERENCE_DOWNLOAD_IMAGES = null;
        PREFERENCE_REVIEW_IMAGES = null;

        URL = getString(R.string.server_url);
        PREFERENCE = new CollagePreference(this);

        // The loader is a process-wide singleton: a loader left from an earlier Application of
        // this process (Robolectric) is replaced, so its cache lies in this one's files.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // Downloaded frames live in this cache until Library clears it for a new catalogue, so it
        // is unlimited and kept with the app's files rather than in the cache directory.
        File cacheDir = new File(getFilesDir(), "image_cache");
        // The result is not checked; mkdirs also returns false when the directory already exists.
        cacheDir.mkdirs();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(OPTIONS)
                .build();
        // Runs after the destroy above, so this configuration and cache directory take effect.
        ImageLoader.getInstance().init(configuration);
        IMAGE_LOADER = ImageLoader.getInstance();
    }

    /**
     * Sets the alpha of the view's picture, 0 to 255; values above 255 (the callers pass 500)
     * show it whole.
     */
    public static void setImageAlpha(ImageView imageView, int alpha) {
        // -10 gives 0 and 500 gives 255.
        imageView.setImageAlpha(Math.max(0, Math.min(255, alpha)));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Returns [width, height] in pixels of the canvas of frameName: the largest one of the frame's
     * shape (its name's first letter: p portrait, s square, b banner) that fits the screen's width
     * and the height left between Editing's bars. Keeps the design-to-screen scale for maskSize
     * and objectSize.
     * screenDensity is Editing's density truncated to an int; the bars are laid out with the
     * display's own density, so that one converts their heights (each rounded up, so the canvas
     * never exceeds the space left and is not shrunk by its parent).
     */
    public static ArrayList<Integer> canvasSize(String frameName, float screenDensity) {
        int designHeight = designHeight(frameName);

        // Before onCreate there is no appContext, and the system's display metrics are used.
        DisplayMetrics displayMetrics = (appContext != null ? appContext.getResources() : Resources.getSystem()).getDisplayMetrics();
        // A density of 0 falls back to the one Editing passed.
        float density = displayMetrics.density > 0 ? displayMetrics.density : screenDensity;
        int barsHeight = 0;
        for (int dp : EDITING_BARS_DP) {
            // At density 2.625 the bars come to 132 + 126 + 210 + 132 = 600 px; 50 dp is 131.25,
            // rounded up to 132.
            barsHeight += (int) Math.ceil(dp * density);
        }
        int availableWidth = displayMetrics.widthPixels;
        // Clamped at 0, so on a screen shorter than the bars the scale and the canvas are 0.
        int availableHeight = Math.max(displayMetrics.heightPixels - barsHeight, 0);

        // The smaller ratio, so the frame fits both ways. On a 1080x1920 screen with 600 px of
        // bars the space is 1080x1320: portrait gives min(1.6875, 1.375) = 1.375 and an 880x1320
        // canvas; square gives 1.6875 and 1080x1080.
        scale = Math.min((float) availableWidth / DESIGN_WIDTH, (float) availableHeight / designHeight);
        // Rounding never makes the canvas larger than the space.
        canvasWidth = Math.min(Math.round(DESIGN_WIDTH * scale), availableWidth);
        canvasHeight = Math.min(Math.round(designHeight * scale), availableHeight);

        ArrayList<Integer> values = new ArrayList<>();
        values.add(canvasWidth);
        values.add(canvasHeight);
        return values;
    }

    /**
     * Places a mask: w, h, x and y are design-space values. The view gets the scaled size, left
     * and top margins at the scaled x and y, and right and bottom margins up to the canvas edges,
     * so that the four margins and the size add up to the canvas of the last canvasSize.
     */
    public static void maskSize(View view, String w, String h, String x, String y) {
        // parseFloat throws on null or non-numeric text, and nothing here catches it.
        int width = Math.round(Float.parseFloat(w) * scale);
        int height = Math.round(Float.parseFloat(h) * scale);
        place(view, width, height, x, y);
    }

    /**
     * Places an object as maskSize does, its size the scaled size of its own picture.
     */
    public static void objectSize(ImageView view, String x, String y) {
        int pictureWidth = 0;
        int pictureHeight = 0;
        Drawable drawable = view.getDrawable();
        // A BitmapDrawable is measured by its bitmap's pixels; other drawables report -1 for no
        // intrinsic size, which counts as 0.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            pictureWidth = ((BitmapDrawable) drawable).getBitmap().getWidth();
            pictureHeight = ((BitmapDrawable) drawable).getBitmap().getHeight();
        } else if (drawable != null) {
            pictureWidth = Math.max(0, drawable.getIntrinsicWidth());
            pictureHeight = Math.max(0, drawable.getIntrinsicHeight());
        }
        // At scale 1.375 a 200x200 picture becomes 275x275.
        place(view, Math.round(pictureWidth * scale), Math.round(pictureHeight * scale), x, y);
    }

    private static void place(View view, int width, int height, String x, String y) {
        int left = Math.round(Float.parseFloat(x) * scale);
        int top = Math.round(Float.parseFloat(y) * scale);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // Right and bottom margins are what is left of the canvas: 880 wide, left 110 and width
        // 275 leave 495. They go negative when the view runs past the edge.
        params.setMargins(left, top, canvasWidth - left - width, canvasHeight - top - height);
        view.setLayoutParams(params);
    }

    private static int designHeight(String frameName) {
        // A null or empty name, or any other first letter, gives portrait; the letter's case does
        // not matter.
        String shape = (frameName == null || frameName.length() == 0) ? "" : frameName.substring(0, 1);
        if (shape.equalsIgnoreCase("s")) {
            return DESIGN_HEIGHT_SQUARE;
        } else if (shape.equalsIgnoreCase("b")) {
            return DESIGN_HEIGHT_BANNER;
        }
        return DESIGN_HEIGHT_PORTRAIT;
    }
}
