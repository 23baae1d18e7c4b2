/*
 * Robolectric tests for the Magic effect packs. The catalogue screen reads its manifest from
 * SERVER and keeps it in the "MyPrefs" preferences under "MainJson", together with a "cache"
 * number, and stores pack zips under files/zips. A tap on a pack either downloads it or asks for a
 * photo, and a picked photo opens Effects_Activity, which renders the pack, crops, flips, rotates
 * and saves. The static fields magic and effectsScreen are shared by the helpers: launch sets
 * magic, and openEffects sets effectsScreen, so cell, tap, dot and thumb only work after launch
 * has run.
 */
package app.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.collage.magic.AdjustBitmap;
import app.collage.magic.BlurView;
import app.collage.magic.Effects_Activity;
import app.collage.magic.LoadStyleActivity;
import app.collage.magic.My_ImageView;
import app.collage.magic.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Magic effect packs, from LoadStyleActivity as the launcher starts it, with the
 * content server and MediaStore stand-ins; then the rules the jobs rest on.
 */
public class MagicTest extends AppTestBase {

    /**
     * Base URL of the content server: main.json is the manifest, zips/<id>.zip a pack, and
     * thumbnails/<id>.png the key store and seedThumbnail use.
     */
    static final String SERVER = "http://127.0.0.1:8017/magic/";
    /**
     * The three pack ids openEffects stores. The effects strip lists them at positions 0, 1 and 2:
     * circle_mask, soft_blur, square_frame.
     */
    static final String[] PACKS = {"circle_mask", "soft_blur", "square_frame"};
    /**
     * Fill colour of seeded thumbnails, so centre() can tell a cached thumbnail from one loaded
     * fresh from the server.
     */
    static final int MAGENTA = Color.MAGENTA;

    // ------------------------------------------------------------------ jobs

    /** The catalogue online over a saved manifest in which circle_mask had an older "v". */
    @Test
    public void catalogue() throws Exception {
        // The live manifest, read before launch so it can be compared with what the screen saves
        // at the end.
        String manifest = http(SERVER + "main.json");
        // Only circle_mask's version drops from 1 to 0, so square_frame, seeded the same way
        // below, serves as the unchanged control.
        prefs().edit().putString("MainJson", manifest.replace("\"circle_mask\",\"v\":1", "\"circle_mask\",\"v\":0"))
                .putInt("cache", 1).apply();
        // Zero-byte zips count as stored packs here; only their presence on disk is checked.
        seedZip("square_frame");
        seedZip("circle_mask");
        seedThumbnail("square_frame");
        seedThumbnail("circle_mask");

        // Waits for all three thumbnails, so the cells and dots below are laid out.
        launch(() -> thumb("soft_blur") != null && thumb("circle_mask") != null && thumb("square_frame") != null);

        // The tab layout's first child holds one text view per category of the manifest.
        ViewGroup strip = (ViewGroup) ((ViewGroup) magic.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Frames", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Blur", ((TextView) strip.getChildAt(1)).getText().toString());
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        View tab = strip.getChildAt(0);
        // The pixel on the strip's bottom row, under the first tab's centre, must be the amber
        // selection indicator.
        assertEquals(0xFFFFC107, screenshot(magic).getPixel(at[0] + tab.getLeft() + tab.getWidth() / 2, at[1] + strip.getHeight() - 1));

        // cells sized by "tp": s square, p 640:960, b 298:227
        View square = cell("square_frame").findViewById(R.id.relativeItem);
        // A cell of type "s" is square. Its width is the reference for the other two ratios.
        assertEquals(square.getWidth(), square.getHeight());
        // Type "p" is 640:960, so a 200-pixel-wide cell would be 200 * 960 / 640 = 300 high.
        assertEquals(square.getWidth() * 960 / 640, cell("circle_mask").findViewById(R.id.relativeItem).getHeight());
        // Type "b" is 298:227; integer division matches how the test computes it, e.g. 298 wide
        // gives 227.
        assertEquals(square.getWidth() * 227 / 298, cell("soft_blur").findViewById(R.id.relativeItem).getHeight());

        // the rose "v" cost circle_mask its zip and its cached thumbnail; square_frame keeps both
        assertTrue(zip("square_frame").exists());
        // The lower saved version made the screen delete circle_mask's zip, and reload its
        // thumbnail from the server rather than the magenta cache entry.
        assertFalse(zip("circle_mask").exists());
        assertEquals(MAGENTA, centre(thumb("square_frame")));
        assertNotEquals(MAGENTA, centre(thumb("circle_mask")));
        // The blue dot is hidden on stored packs and shown on packs that still need a download,
        // including soft_blur, which was never seeded.
        assertEquals(View.GONE, dot("square_frame"));
        assertEquals(View.VISIBLE, dot("circle_mask"));
        assertEquals(View.VISIBLE, dot("soft_blur"));

        // After loading, the saved manifest is the server's own, and the cache number is left at
        // 1.
        assertEquals(manifest, prefs().getString("MainJson", null));
        assertEquals(1, prefs().getInt("cache", 0));
    }

    /** A tap on a dotted pack downloads it; a tap on the stored pack asks for a photo. */
    @Test
    public void downloadAndOpen() throws Exception {
        // A red photo added to the Camera album, so the picker result can point at a real
        // MediaStore row.
        String photo = addPhoto("Camera", "red", Color.RED, 1000);
        launch(() -> cell("circle_mask") != null);

        // The first tap on an unstored pack starts its download and shows the cell's progress
        // overlay.
        tap("circle_mask");
        assertEquals(View.VISIBLE, cell("circle_mask").findViewById(R.id.progress).getVisibility());
        // Done once the zip exists and the dot is gone. The overlay must be hidden again by then.
        waitFor("the download", () -> zip("circle_mask").exists() && dot("circle_mask") == View.GONE);
        assertEquals(View.GONE, cell("circle_mask").findViewById(R.id.progress).getVisibility());
        // The download touches only the tapped pack.
        assertEquals(View.VISIBLE, dot("square_frame"));

        // Now that circle_mask is stored, the same tap asks for a photo with request code 1
        // instead of downloading.
        tap("circle_mask");
        ShadowActivity.IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        // The result carries the photo's MediaStore uri, and the screen answers by starting
        // Effects_Activity.
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoUri(photo)));
        assertEquals(Effects_Activity.class.getName(), shadowOf(magic).getNextStartedActivity().getComponent().getClassName());

        // a picked item the provider has no row for, or no provider at all: no effects screen
        for (String item : new String[]{"content://media/external/images/media/99", "content://gone/1"}) {
            // Each pass opens the picker again and answers with an unusable uri. The id 99 has no
            // row, and the "gone" authority has no provider.
            tap("circle_mask");
            pick = shadowOf(magic).getNextStartedActivityForResult();
            shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(item)));
            assertEquals(Intent.ACTION_PICK, shadowOf(magic).getNextStartedActivity().getAction()); // the last started
        }
    }

    /** The packs drawn on the photo; the mask layer shows the photo under it. */
    @Test
    public void render() throws Exception {
        // The screen opened with circle_mask and the red photo. rendered(effects, null) waits for
        // its first result.
        Activity effects = openEffects("circle_mask");
        Bitmap result = rendered(effects, null);
        // The photo as Utils.originalBits holds it, centre-cropped to the result's 640 x 960, for
        // comparing pixels at the same positions.
        Bitmap photo = AdjustBitmap.scaleCenterCrop(Utils.originalBits, 960, 640);
        assertEquals(640, result.getWidth());
        assertEquals(960, result.getHeight());
        // (420, 500) lies in the circle (mask at 120, 200): red there, where the photo's black
        // quadrant (x < 320, y < 480) would show if the photo were drawn at (left, top) in it
        assertEquals(photo.getPixel(420, 500), result.getPixel(420, 500));
        assertEquals(Color.WHITE, result.getPixel(320, 185)); // the ring at (100, 180)
        // circle_mask is portrait only, so the size toggle stays hidden.
        assertEquals(View.INVISIBLE, effects.findViewById(R.id.sizeSelector).getVisibility());

        RecyclerView packs = effects.findViewById(R.id.recycler_view);
        // All three packs are stored by openEffects, so the strip shows each of them.
        assertEquals(3, packs.getAdapter().getItemCount());
        // Only the selected pack's thumbnail has a background, which draws its border.
        assertNotNull(strip(packs, 0).findViewById(R.id.thumImage).getBackground()); // selected: bordered
        assertNull(strip(packs, 1).findViewById(R.id.thumImage).getBackground());

        strip(packs, 1).performClick(); // soft_blur: the photo blurred by 10 through BlurView
        // Passing the previous result waits for a new bitmap, not the one already shown.
        result = rendered(effects, result);
        // doBlur is given a mutable ARGB_8888 copy, so the expected pixel comes from the same
        // radius-10 blur without touching photo.
        assertEquals(BlurView.doBlur(photo.copy(Bitmap.Config.ARGB_8888, true), 10, true).getPixel(320, 100), result.getPixel(320, 100));
        assertNotEquals(photo.getPixel(320, 100), result.getPixel(320, 100));

        strip(packs, 2).performClick(); // square_frame: portrait, bar at the bottom, toggle shown
        result = rendered(effects, result);
        assertEquals(960, result.getHeight());
        // y 900 lies in the bottom bar of the 960-high portrait result.
        assertEquals(Color.rgb(93, 64, 55), result.getPixel(320, 900));
        View toggle = effects.findViewById(R.id.sizeSelector);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        // The toggle switches square_frame to square: the result becomes 640 x 640, the bar moves
        // up to y 600, and the top-left corner shows the amber colour.
        toggle.performClick();
        result = rendered(effects, result);
        assertEquals(640, result.getHeight());
        assertEquals(Color.rgb(93, 64, 55), result.getPixel(320, 600));
        assertEquals(Color.rgb(255, 179, 0), result.getPixel(10, 10));

        // re-created in square mode (a new theme, say): circle_mask, where it started, in portrait
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on any thread during the re-creation or the renders after it lands
        // in crash[0]. The previous handler is restored in finally, so later tests keep it.
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // The re-created screen starts again from circle_mask, portrait, although square mode
            // was on before.
            effectsScreen.recreate();
            result = rendered(effectsScreen.get(), null);
            strip(effectsScreen.get().findViewById(R.id.recycler_view), 1).performClick(); // queued after any other
            rendered(effectsScreen.get(), result);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crash[0]);

        // a stored pack whose config is not JSON: the render ends, without the size toggle
        File torn = new File(zip("circle_mask").getParent(), "torn.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(torn))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"layers\":".getBytes());
        }
        // Utils.packPath is set to the torn zip so the Effects_Activity built next reads its
        // config from it.
        Utils.packPath = torn.getPath();
        Activity broken = Robolectric.buildActivity(Effects_Activity.class).setup().get();
        // The render counts as ended once the latest dialog is no longer showing, even though the
        // config could not be parsed.
        waitFor("the render", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, broken.findViewById(R.id.sizeSelector).getVisibility());
    }

    /** Crop mode, a pinch and a pan, done; flip and rotate; cancel and back. */
    @Test
    public void cropFlipRotate() throws Exception {
        // square_frame's portrait render, with the red part of the photo at (360, 520).
        Activity effects = openEffects("square_frame");
        Bitmap before = rendered(effects, null);
        assertTrue(isRed(before.getPixel(360, 520)));

        // A long click on the result enters crop mode. Back then leaves crop mode without
        // finishing the screen.
        effects.findViewById(R.id.imglow).performLongClick();
        assertCropMode(effects, true);
        effects.onBackPressed();
        assertCropMode(effects, false);
        assertFalse(effects.isFinishing());

        effects.findViewById(R.id.cropBtnLayout).performClick();
        View overlay = effects.findViewById(R.id.imageScroll);
        // Touch coordinates come from the overlay's size, so they are only valid once it is laid
        // out.
        waitFor("the overlay laid out", () -> overlay.getWidth() > 0);
        float cx = overlay.getWidth() / 2f, cy = overlay.getHeight() / 2f;
        touch(overlay, MotionEvent.ACTION_DOWN, cx, cy - 100);
        // Pointer index 1 is shifted into the action bits, so this is the second finger going down
        // 200 pixels below the first.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 100, cx, cy + 100);
        // The fingers move apart in steps of 10, from 220 to 400 pixels between them: a pinch that
        // zooms in.
        for (int d = 110; d <= 200; d += 10) touch(overlay, MotionEvent.ACTION_MOVE, cx, cy - d, cx, cy + d);
        // The second finger lifts. Then the first moves 40 right and 40 down, from cy - 200 to cy
        // - 160, which pans the photo.
        touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 200, cx, cy + 200);
        touch(overlay, MotionEvent.ACTION_MOVE, cx + 40, cy - 160);
        touch(overlay, MotionEvent.ACTION_UP, cx + 40, cy - 160);
        // Done applies the zoom and pan and returns to the normal toolbar.
        effects.findViewById(R.id.doneBtnLayout).performClick();
        assertCropMode(effects, false);
        // the photo's centre (its black quadrant's corner) moved right and down with the pan
        Bitmap cropped = rendered(effects, before);
        assertTrue(isBlack(cropped.getPixel(360, 520)));

        effects.findViewById(R.id.cropBtnLayout).performClick();
        // The crop view's bitmap before flipping, kept for its width and height.
        Bitmap original = bitmap(effects.findViewById(R.id.imageOriginal));
        // Flip mirrors left and right in both the crop image and the overlay. The black top-left
        // quadrant ends up top-right, and the red part moves to the top-left.
        effects.findViewById(R.id.flipBtnLayout).performClick();
        for (int id : new int[]{R.id.imageOriginal, R.id.imageScroll}) {
            Bitmap flipped = bitmap(effects.findViewById(id));
            assertTrue(isBlack(flipped.getPixel(original.getWidth() - 5, 5)));
            assertTrue(isRed(flipped.getPixel(5, 5)));
        }
        // Rotate swaps width and height in both views.
        effects.findViewById(R.id.rotateBtnLayout).performClick();
        for (int id : new int[]{R.id.imageOriginal, R.id.imageScroll}) {
            assertEquals(original.getHeight(), bitmap(effects.findViewById(id)).getWidth());
            assertEquals(original.getWidth(), bitmap(effects.findViewById(id)).getHeight());
        }
        // Cancel leaves crop mode.
        effects.findViewById(R.id.cancelBtnLayout).performClick();
        assertCropMode(effects, false);

        // square_frame square, then circle_mask (portrait only): Done renders circle_mask in portrait
        effects.findViewById(R.id.sizeSelector).performClick();
        Bitmap square = rendered(effects, cropped);
        assertEquals(640, square.getHeight());
        // Position 0 is circle_mask. Choosing it hides the size toggle.
        strip(effects.findViewById(R.id.recycler_view), 0).performClick();
        Bitmap circle = rendered(effects, square);
        assertEquals(View.INVISIBLE, effects.findViewById(R.id.sizeSelector).getVisibility());
        // Done from crop mode renders circle_mask at 640 x 960, not the square size chosen before.
        effects.findViewById(R.id.cropBtnLayout).performClick();
        effects.findViewById(R.id.doneBtnLayout).performClick();
        Bitmap done = rendered(effects, circle);
        assertEquals(640, done.getWidth());
        assertEquals(960, done.getHeight());
    }

    /** Save writes the PNG, adds it to the gallery, toasts and shows it; back closes. */
    @Test
    public void save() throws Exception {
        Activity effects = openEffects("square_frame");
        rendered(effects, null);
        // Save starts My_ImageView with the PNG's path in the "imageID" extra.
        effects.findViewById(R.id.saveBtnLayout).performClick();

        Intent view = shadowOf(effects).getNextStartedActivity();
        assertEquals(My_ImageView.class.getName(), view.getComponent().getClassName());
        String path = view.getStringExtra("imageID");
        // Pattern.quote keeps the storage directory literal, so only the file name is matched as a
        // pattern: Image-, digits, .png.
        assertTrue(path, path.matches(java.util.regex.Pattern.quote(Environment.getExternalStorageDirectory() + "/Collage/") + "Image-\\d+\\.png"));
        Bitmap saved = decode(path);
        assertEquals(640, saved.getWidth());
        assertEquals(960, saved.getHeight());
        // The saved file has a MediaStore row, found by its path, with the PNG MIME type.
        try (Cursor row = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.MIME_TYPE}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("image/png", row.getString(0));
        }
        // Save shows this toast.
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // My_ImageView is built from the same intent and shows the 960-high saved image.
        My_ImageView shown = Robolectric.buildActivity(My_ImageView.class, view).setup().get();
        assertEquals(960, bitmap(shown.findViewById(R.id.myImageView)).getHeight());

        // The back button finishes the effects screen.
        effects.findViewById(R.id.backBtnLayout).performClick();
        assertTrue(effects.isFinishing());
    }

    // ------------------------------------------------------------------ faults

    /** Offline without and with a saved manifest, and a new cache number. */
    @Test
    public void catalogueOfflineAndCacheNumber() throws Exception {
        // Offline with no saved manifest: the network alert shows, and the pager gets no adapter.
        setOnline(false);
        LoadStyleActivity first = Robolectric.buildActivity(LoadStyleActivity.class).setup().get();
        AlertDialog alert = alert();
        assertNull(((ViewPager) first.findViewById(R.id.pager)).getAdapter());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // settle(0) lets the negative button's click run. That click finishes the screen.
        settle(0);
        assertTrue(first.isFinishing());

        setOnline(true);
        // A saved manifest with cache number 7 while the stored packs are seeded. After launch the
        // number is 1 and both seeded zips are gone.
        prefs().edit().putString("MainJson", http(SERVER + "main.json")).putInt("cache", 7).apply();
        seedZip("square_frame");
        seedZip("soft_blur");
        launch(() -> cell("soft_blur") != null);
        assertFalse(zip("square_frame").exists());
        assertFalse(zip("soft_blur").exists());
        assertEquals(1, prefs().getInt("cache", 0));

        // offline with a saved manifest, which names a pack the server does not have
        prefs().edit().putString("MainJson", prefs().getString("MainJson", null).replace("\"themes\":[{\"id\":\"soft_blur\"",
                "\"themes\":[{\"id\":\"gone\",\"v\":1,\"tp\":\"b\"},{\"id\":\"soft_blur\"")).apply();
        // Offline with a saved manifest: the alert's positive button keeps the screen open on the
        // saved catalogue, with two categories.
        setOnline(false);
        launch(() -> cell("gone") != null);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals(2, ((ViewPager) magic.findViewById(R.id.pager)).getAdapter().getCount());
        assertFalse(magic.isFinishing());
        // The download of "gone" fails. It leaves neither a zip nor a ".part" file, hides the
        // progress overlay and shows the alert again.
        tap("gone"); // its download fails: no file, no overlay, the alert
        alert();
        assertFalse(zip("gone").exists());
        assertFalse(new File(zip("gone") + ".part").exists());
        assertEquals(View.GONE, cell("gone").findViewById(R.id.progress).getVisibility());

        // a category with no pack yet: its tab with an empty grid
        prefs().edit().putString("MainJson", "{\"url\":\"" + SERVER + "\",\"categories\":[{\"name\":\"Soon\",\"themes\":[]}]}").apply();
        launch(() -> ((ViewPager) magic.findViewById(R.id.pager)).getChildCount() == 1);
        assertEquals(0, ((GridView) ((ViewPager) magic.findViewById(R.id.pager)).getChildAt(0)).getCount());
    }

    @Test
    public void manifestMap() throws Exception {
        // get() without setup runs no lifecycle. Only the method under test is called.
        LoadStyleActivity screen = Robolectric.buildActivity(LoadStyleActivity.class).get();
        // Both categories list "a". The map is keyed by id, and the later entry wins: 2 keys, with
        // "a" at v 2.
        HashMap<String, JSONObject> map = screen.convertJsonArrayToMap("{\"categories\":["
                + "{\"themes\":[{\"id\":\"a\",\"v\":1},{\"id\":\"b\",\"v\":1}]},{\"themes\":[{\"id\":\"a\",\"v\":2}]}]}");
        assertEquals(2, map.size());
        assertEquals(2, map.get("a").getInt("v"));
        // An empty string gives null rather than an empty map.
        assertNull(screen.convertJsonArrayToMap(""));
    }

    @Test
    public void packEntriesAndFilters() throws Exception {
        // Only the zip and filter methods are called, so no lifecycle is needed.
        Effects_Activity effects = Robolectric.buildActivity(Effects_Activity.class).get();
        store("circle_mask");
        String zip = zip("circle_mask").getAbsolutePath();
        // Both a missing entry and a missing zip file give null.
        assertNull(effects.getFileFromZip(zip, "pmissing.png"));
        assertNull(effects.getFileFromZip(zip + ".gone", "config.json"));
        assertEquals(400, BitmapFactory.decodeStream(effects.getFileFromZip(zip, "pcircle.png")).getWidth());

        Bitmap photo = stripes();
        int[] before = pixels(photo);
        // Ids 99 and 1 around a radius-3 blur (id 6). The result equals the blur alone, so on
        // these stripes the other two entries leave no mark.
        Bitmap blurred = effects.applyFilters(effects, photo, new JSONArray("[{\"id\":99},{\"id\":6,\"blur_value\":3},{\"id\":1}]"));
        assertArrayEquals(before, pixels(photo)); // the photo itself stays as it was
        assertArrayEquals(pixels(BlurView.doBlur(photo, 3, false)), pixels(blurred));
        // Id 6 without "blur_value" blurs by 10.
        assertArrayEquals(pixels(BlurView.doBlur(photo, 10, false)),
                pixels(effects.applyFilters(effects, photo, new JSONArray("[{\"id\":6}]"))));
        // A list holding only an unknown id leaves every pixel as it was.
        assertArrayEquals(before, pixels(effects.applyFilters(effects, photo, new JSONArray("[{\"id\":99}]"))));
    }

    @Test
    public void resultGeometry() throws Exception {
        Activity effects = openEffects("square_frame");
        rendered(effects, null);
        Effects_Activity e = (Effects_Activity) effects;
        // convertTopToSquare scales a top offset by 640 / 960: 840 * 2 / 3 = 560, and 0 stays 0.
        assertEquals(0, e.convertTopToSquare(0));
        assertEquals(560, e.convertTopToSquare(840));

        View frame = effects.findViewById(R.id.frame);
        android.util.DisplayMetrics screen = effects.getResources().getDisplayMetrics();
        // The frame may use the screen less 150 dp in height and less 20 dp in width.
        int maxHeight = (int) (screen.heightPixels - 150 * screen.density);
        int maxWidth = (int) (screen.widthPixels - 20 * screen.density);
        // Mode 1 is portrait. The frame fills the height to within 10 pixels, with width two
        // thirds of height, give or take 2.
        e.adjustResultSize(1);
        ViewGroup.LayoutParams portrait = frame.getLayoutParams();
        assertTrue(portrait.height <= maxHeight && portrait.width <= maxWidth && portrait.height > maxHeight - 10);
        assertEquals(portrait.height * 2 / 3, portrait.width, 2);
        // Mode 2 is square, filling the width to within 10 pixels.
        e.adjustResultSize(2);
        ViewGroup.LayoutParams square = frame.getLayoutParams();
        assertEquals(square.width, square.height);
        assertTrue(square.width <= maxWidth && square.width > maxWidth - 10);

        // four 25-pixel stripes, 100 x 50, cover 40 x 40 at 0.8: the middle two stripes remain
        Bitmap crop = AdjustBitmap.scaleCenterCrop(stripes(), 40, 40);
        // 100 x 50 scaled by 0.8 is 80 x 40. The centred 40 columns, 20 to 59, map back to 25 to
        // 74: green, then blue.
        assertEquals(40, crop.getWidth());
        assertEquals(40, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(5, 20));
        assertEquals(Color.BLUE, crop.getPixel(35, 20));
    }

    // ------------------------------------------------------------------ helpers

    /** The catalogue screen last launched. */
    static LoadStyleActivity magic;
    /** The effects screen openEffects last opened. */
    static ActivityController<Effects_Activity> effectsScreen;

    /** LoadStyleActivity as the launcher starts it, once the catalogue shows and ready holds. */
    static void launch(Callable<Boolean> ready) throws Exception {
        // setup() runs the full lifecycle. Each launch replaces magic, so later helpers see the
        // new screen.
        magic = Robolectric.buildActivity(LoadStyleActivity.class).setup().get();
        // The pager's adapter is set once the catalogue has loaded. ready then waits for the cells
        // a test needs.
        waitFor("the pack catalogue", () -> ((ViewPager) magic.findViewById(R.id.pager)).getAdapter() != null && ready.call());
    }

    /** The pack's cell in its category's grid, or null while none is laid out. */
    static View cell(String id) {
        // Each pager child is one category's grid, and its items are pack ids.
        ViewPager pager = magic.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            for (int p = 0; p < grid.getCount(); p++) {
                // Grid children cover only visible positions, hence the offset by the first
                // visible one. A position not laid out gives null.
                if (id.equals(grid.getItemAtPosition(p))) return grid.getChildAt(p - grid.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * Same call as a user's tap, with the position also used as the item id.
     */
    static void tap(String id) {
        GridView grid = (GridView) cell(id).getParent();
        int p = grid.getPositionForView(cell(id));
        grid.performItemClick(cell(id), p, p);
    }

    /**
     * Visibility of the cell's small blue circle: VISIBLE for a pack not stored, GONE once stored.
     */
    static int dot(String id) {
        return cell(id).findViewById(R.id.smallBlueCircle).getVisibility();
    }

    /** The pack's thumbnail as its cell shows it, or null before it loads. */
    static Bitmap thumb(String id) {
        // null when the cell is missing or its image holds no bitmap.
        return cell(id) == null ? null : bitmap(cell(id).findViewById(R.id.image));
    }

    /** The catalogue with every pack stored, then a tap on the pack, a photo picked, the effects. */
    static Activity openEffects(String pack) throws Exception {
        String photo = addPhoto("Camera", "red", Color.RED, 1000);
        launch(() -> cell(pack) != null);
        // The packs are stored after the catalogue is up. The tap then asks for a photo, as a tap
        // on a stored pack does.
        for (String id : PACKS) store(id);
        tap(pack);
        ShadowActivity.IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photoUri(photo)));
        // The controller is kept in effectsScreen so render can re-create the same screen.
        return (effectsScreen = Robolectric.buildActivity(Effects_Activity.class, shadowOf(magic).getNextStartedActivity()).setup()).get();
    }

    /** The result once a render other than before's has finished. */
    static Bitmap rendered(Activity effects, Bitmap before) throws Exception {
        ImageView result = effects.findViewById(R.id.imglow);
        // Compares by identity: each render sets a new Bitmap object, so before is skipped even if
        // its pixels match.
        waitFor("the render", () -> bitmap(result) != null && bitmap(result) != before);
        return bitmap(result);
    }

    static View strip(RecyclerView packs, int position) throws Exception {
        // The strip's item for a position exists only once the RecyclerView has laid it out.
        waitFor("the strip", () -> packs.findViewHolderForAdapterPosition(position) != null);
        return packs.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertCropMode(Activity effects, boolean crop) {
        // Crop mode swaps the two toolbars and shows the imageScroll overlay. Normal mode is the
        // reverse.
        assertEquals(crop ? View.GONE : View.VISIBLE, effects.findViewById(R.id.toplinear).getVisibility());
        assertEquals(crop ? View.VISIBLE : View.GONE, effects.findViewById(R.id.croptoplinear).getVisibility());
        assertEquals(crop ? View.VISIBLE : View.GONE, effects.findViewById(R.id.imageScroll).getVisibility());
    }

    /** A touch event with one pointer per (x, y) pair. */
    static void touch(View view, int action, float... xy) {
        // One MotionEvent stamped with the current uptime, built by the two-argument touch
        // overload, and dispatched straight to the view.
        view.dispatchTouchEvent(touch(SystemClock.uptimeMillis(), action, xy));
    }

    static AlertDialog alert() throws Exception {
        // Waits for a showing alert whose message starts with "Network seems". Other dialogs do
        // not satisfy it.
        waitFor("the network alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Network seems"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static SharedPreferences prefs() {
        // Mode 0 is private; this is the store holding "MainJson" and "cache".
        return context().getSharedPreferences("MyPrefs", 0);
    }

    static File zip(String id) {
        // Where the screen stores a pack's zip: files/zips/<id>.zip.
        return new File(context().getFilesDir(), "zips/" + id + ".zip");
    }

    static void seedZip(String id) throws Exception {
        zip(id).getParentFile().mkdirs();
        // A zero-byte file: present on disk, with no zip content.
        new FileOutputStream(zip(id)).close();
    }

    /** The pack as a download would have stored it. */
    static void store(String id) throws Exception {
        zip(id).getParentFile().mkdirs();
        try (InputStream in = new URL(SERVER + "zips/" + id + ".zip").openStream();
             FileOutputStream out = new FileOutputStream(zip(id))) {
            // Copies the server's zip byte for byte, as a finished download leaves it.
            in.transferTo(out);
        }
    }

    /** A magenta thumbnail in the image loader's disk cache, as an earlier run would leave one. */
    static void seedThumbnail(String id) throws Exception {
        Bitmap stale = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        stale.eraseColor(MAGENTA);
        // Keyed by the thumbnail URL, so the image loader finds this 16 x 16 magenta bitmap
        // instead of fetching.
        ImageLoader.getInstance().getDiskCache().save(SERVER + "thumbnails/" + id + ".png", stale);
    }

    static String http(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body as UTF-8 text.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The MediaStore item of a photo added with addPhoto. */
    static Uri photoUri(String path) {
        // Finds the photo's row by its file path and reads its _ID.
        try (Cursor row = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            row.moveToFirst();
            // Builds the uri the system picker would return for that row.
            return ContentUris.withAppendedId(Uri.parse("content://media/external/images/media"), row.getLong(0));
        }
    }

    static Bitmap bitmap(View view) {
        android.graphics.drawable.Drawable drawable = ((ImageView) view).getDrawable();
        // null when there is no drawable or it is not a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            // Decodes the saved file for its size.
            return BitmapFactory.decodeStream(in);
        }
    }

    /** 100 x 50: red, green, blue and yellow stripes 25 pixels wide. */
    static Bitmap stripes() {
        Bitmap stripes = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // colours[x / 25] makes x 0 to 24 red, 25 to 49 green, 50 to 74 blue and 75 to 99 yellow.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 50; y++) stripes.setPixel(x, y, colours[x / 25]);
        return stripes;
    }

    static int centre(Bitmap bitmap) {
        // For a 16 x 16 bitmap this reads (8, 8).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row by row, one int per pixel, with stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static boolean isRed(int c) {
        // Tolerant tests for red and black, since blurring and scaling shift exact colour values.
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    static boolean isBlack(int c) {
        return Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
    }
}
