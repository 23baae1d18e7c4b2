/*
 * Drives the collage editor through Robolectric and checks both what the user sees and the rules
 * behind it. Small helpers build MotionEvents, dispatch them to views and advance the main
 * looper's clock between them; others draw views into bitmaps and read pixels or layout margins.
 * Each test opens Editing through PickerTest.editor, acts as a user would, and then reads the
 * process-wide CollageApp fields (HORIZONTAL_LIST, FRAME_NAME, DOWNLOAD_IMAGES, PRIORITY_ITEM,
 * MASK_COUNT) next to the screen. The later tests set some of those fields directly and call the
 * sizing and filtering methods without any touches.
 */
package app.collage;

import static app.collage.PickerTest.editor;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.collage.Utils.CollageApp;
import app.collage.sqllite.DbHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * The collage editor as the picker opens it (PickerTest.editor takes the
 * user's path from Library), then the rules those jobs rest on. The photos are PickerTest's
 * newest Camera photos: blue, green, red, each with a black top-left quarter.
 */
public class EditorTest extends AppTestBase {

    // ---- touches and pixels ----

    /** Lets time pass on the main looper, as between a user's touches. */
    static void later(long millis) {
        // idleFor advances the looper's clock by millis and runs everything that falls due within
        // it, so delayed posts such as long-press detection fire without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Finger down, held for holdMillis, and up. */
    static void press(View view, long holdMillis) {
        // Both events carry this down time, which makes them one gesture; the hold is measured on
        // the looper clock that later advances.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(down, ACTION_DOWN, 20, 20));
        later(holdMillis);
        view.dispatchTouchEvent(touch(down, ACTION_UP, 20, 20));
        // The trailing 500 ms lets work posted after the up, such as the click a View posts on
        // ACTION_UP, run before the caller asserts.
        later(500);
    }

    static void tap(View view) {
        // 50 ms is far below the platform's long-press timeout, so the view treats this as a tap
        // and not as a long press.
        press(view, 50);
    }

    static Bitmap draw(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw,
        // unlike screenshot, which clamps both to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap bitmap(ImageView view) {
        // Returns the drawable's own Bitmap object, so callers can detect a new result by identity
        // (!=). Any drawable other than a BitmapDrawable makes the cast throw.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The pixel drawn at three quarters of the view's width and height, off the black quarter. */
    static int inside(View view) {
        // The black quarter covers 60 x 80 of the 120 x 160 photo, top-left, so this point lands
        // in the coloured part. For example, on a 200 x 300 view it reads pixel (150, 225).
        return draw(view).getPixel(view.getWidth() * 3 / 4, view.getHeight() * 3 / 4);
    }

    static void assertColour(int expected, int pixel) {
        // The pixel must be fully opaque. Each of the blue, green and red channels may then differ
        // from the expected colour by up to 40, which absorbs JPEG and scaling noise: a pixel of
        // 0xFF0A05F0 passes for Color.BLUE.
        assertEquals(255, Color.alpha(pixel));
        for (int shift = 0; shift < 24; shift += 8) {
            // The failure message shows the whole pixel in hex, so the wrong channel can be seen
            // at once.
            assertEquals(Integer.toHexString(pixel), (expected >> shift) & 0xff, (pixel >> shift) & 0xff, 40);
        }
    }

    /** The channel (a shift: 0 blue, 16 red) at (x, y) of a 120 x 160 photo shown in bitmap. */
    static int at(Bitmap bitmap, int x, int y, int shift) {
        // Scales photo coordinates to the bitmap's size with integer division. For example, in a
        // 240 x 320 bitmap, photo point (55, 40) reads pixel (110, 80).
        return (bitmap.getPixel(x * bitmap.getWidth() / 120, y * bitmap.getHeight() / 160) >> shift) & 0xff;
    }

    /** bitmap is blurred from a photo of that channel: the sharp edge of its black quarter is gone. */
    static void assertBlurred(Bitmap bitmap, String photo, int shift) {
        Bitmap sharp = BitmapFactory.decodeFile(photo.substring("file://".length()));
        // This is a precondition on the source photo. Row 40 lies within the black quarter's 80
        // rows, x 55 lies just inside its 60 columns and x 65 just outside, so the edge is sharp
        // there.
        assertTrue(at(sharp, 55, 40, shift) < 20 && at(sharp, 65, 40, shift) > 235);
        // After blurring, the dark side must have brightened above 40 and the light side darkened
        // below 215. This only happens when pixels have mixed across the edge.
        assertTrue(at(bitmap, 55, 40, shift) > 40 && at(bitmap, 65, 40, shift) < 215);
    }

    static int[] margins(View view) {
        // Works only for views whose parent is a RelativeLayout. The order left, top, right,
        // bottom is the one that mirror's index rows refer to.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        return new int[]{p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin};
    }

    static View frame(Editing editing, int position) {
        RecyclerView strip = editing.findViewById(R.id.recyclerViewFrame);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // callers ask only for items already on screen.
        return ((Editing.ThumbnailAdapter.MyViewHolder) strip.findViewHolderForAdapterPosition(position)).horizontal_img;
    }

    static View effect(Editing editing, int position) {
        RecyclerView strip = editing.findViewById(R.id.recycle_imagessss);
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.my_images);
    }

    static void assertCanvas(Editing editing, String frame) {
        View canvas = editing.findViewById(R.id.main_images_layout);
        // Compares [width, height] as a list against what CollageApp.canvasSize gives for the
        // frame name with 1 as its second argument.
        assertEquals(CollageApp.canvasSize(frame, 1), Arrays.asList(canvas.getWidth(), canvas.getHeight()));
    }

    // ---- the jobs ----

    @Test
    public void compose() throws Exception {
        // p2_back: the portrait canvas fills the height between the bars; b.png below, shaped
        // masks, objects under (ob1) and over (of1) them, the move button.
        Editing editing = editor("p2_back");
        assertCanvas(editing, "p2_back");
        View canvas = editing.findViewById(R.id.main_images_layout);
        // The portrait canvas takes its parent's full height.
        assertEquals(((View) canvas.getParent()).getHeight(), canvas.getHeight());
        // Scale from the 640-unit design width to pixels. It converts the frame's design
        // coordinates into the view positions checked below.
        float scale = canvas.getWidth() / 640f;
        // b.png loads in the background, so this waits until the view has a drawable.
        waitFor("b.png", () -> bitmap(editing.findViewById(R.id.bframeImgview)) != null);
        assertTrue(editing.findViewById(R.id.bframeImgview).isShown());

        EditingMaskImageView mask = editing.maskList.get(0);
        // The corner pixel of the mask is transparent: the mask's shape cuts it away.
        assertEquals(0, Color.alpha(draw(mask).getPixel(1, 1)));
        assertColour(Color.BLUE, inside(mask));

        ViewGroup masks = editing.findViewById(R.id.blurlayout);
        ImageView under = editing.b_obj_list.get(0);
        ImageView over = editing.f_obj_list.get(0);
        // Child order is drawing order, so the under-object is drawn before the mask and the
        // over-object after it.
        assertTrue(masks.indexOfChild(under) < masks.indexOfChild(mask) && masks.indexOfChild(mask) < masks.indexOfChild(over));
        // Design coordinates 520, 20 and 100 times the scale, within 1 px for rounding. With a 360
        // px canvas the scale is 0.5625, so left must lie within 1 of 292.5.
        assertEquals(520 * scale, over.getLeft(), 1);
        assertEquals(20 * scale, over.getTop(), 1);
        assertEquals(100 * scale, over.getWidth(), 1);
        assertEquals(View.VISIBLE, editing.randomMoveButton.getVisibility());

        // b3_overlay: banner, the f.png overlay above the masks, the colour below, no move button.
        Editing banner = editor("b3_overlay");
        assertCanvas(banner, "b3_overlay");
        ViewGroup bannerCanvas = banner.findViewById(R.id.main_images_layout);
        // The banner's colour is the canvas background itself, compared as an exact ARGB value.
        assertEquals(0xFFFFC107, ((ColorDrawable) bannerCanvas.getBackground()).getColor());
        ImageView overlay = banner.findViewById(R.id.mainimageview);
        waitFor("f.png", () -> bitmap(overlay) != null);
        // A higher child index than blurlayout puts the overlay above every mask.
        assertTrue(bannerCanvas.indexOfChild(overlay) > bannerCanvas.indexOfChild(banner.findViewById(R.id.blurlayout)));
        // The corner pixel is not the canvas's 0xFFFFC107, so a layer drawn above the background
        // covers that corner.
        assertEquals(Color.rgb(109, 76, 65), draw(bannerCanvas).getPixel(2, 2));
        // INVISIBLE, not GONE: the button is hidden but keeps its place in the layout.
        assertEquals(View.INVISIBLE, banner.randomMoveButton.getVisibility());

        // p1_pip: the first photo blurred behind, while a loading dialog shows.
        Editing pipFrame = editor("p1_pip");
        // The newest dialog is the one opened while p1_pip's background is prepared.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        // Not cancelable, so back cannot dismiss it while the blur is still running.
        assertFalse(shadowOf(loading).isCancelable());
        EditingMaskImageView pip = pipFrame.findViewById(R.id.pipbackground);
        waitFor("the blurred background", () -> bitmap(pip) != null);
        // By the time the blurred bitmap is set, the dialog is already dismissed.
        assertFalse(loading.isShowing());
        assertTrue(pip.isShown());
        // Shift 0 reads the blue channel, because the first photo is the blue one.
        assertBlurred(bitmap(pip), CollageApp.HORIZONTAL_LIST.get(0), 0);
    }

    @Test
    public void switchFrame() throws Exception {
        // Starts the editor with three frame names; the strip then has to pick the ones that suit
        // the current photo count.
        Editing editing = editor("p2_back", "b2_colour", "s3_grid");
        // A copy of the list, so the later comparison catches any change made to the shared list.
        ArrayList<String> photos = new ArrayList<>(CollageApp.HORIZONTAL_LIST);
        assertEquals("Frames", editing.tabName);
        // Only the two-photo frames are listed. s3_grid is left out, as
        // frameStripFiltersByPhotosAndCategory shows for MASK_COUNT.
        assertEquals(Arrays.asList("p2_back", "b2_colour"), editing.offlineImages);
        // The current frame is marked by a background on its thumbnail.
        assertNotNull(frame(editing, 0).getBackground());
        assertNull(frame(editing, 1).getBackground());

        // Under "All" the same frames (all are in one category).
        editing.tabLayout.getTabAt(0).select();
        // Lets the tab listener reload the strip before it is read.
        settle(50);
        assertEquals("All", editing.tabName);
        assertEquals(Arrays.asList("p2_back", "b2_colour"), editing.offlineImages);

        frame(editing, 1).performClick();
        settle(100);
        assertEquals("b2_colour", CollageApp.FRAME_NAME);
        assertCanvas(editing, "b2_colour");
        View canvas = editing.findViewById(R.id.main_images_layout);
        assertEquals(0xFF3F51B5, ((ColorDrawable) canvas.getBackground()).getColor());
        // The b.png layer belongs to p2_back and is not shown for b2_colour.
        assertFalse(editing.findViewById(R.id.bframeImgview).isShown());
        // Switching frames keeps the same photos in the same order.
        assertEquals(photos, CollageApp.HORIZONTAL_LIST);
        // The second mask shows the second photo, which is green.
        assertColour(Color.GREEN, inside(editing.maskList.get(1)));
        // The mark moves to the newly chosen frame.
        assertNull(frame(editing, 0).getBackground());
        assertNotNull(frame(editing, 1).getBackground());
    }

    @Test
    public void effect() throws Exception {
        Editing editing = editor("p1_pip");
        EditingMaskImageView mask = editing.maskList.get(0);
        EditingMaskImageView pip = editing.findViewById(R.id.pipbackground);
        waitFor("the blurred background", () -> bitmap(pip) != null);

        // A tap on the mask opens the strip 100 px inside the mask's bottom margin.
        tap(mask);
        View strip = editing.findViewById(R.id.horizontal_layout);
        assertTrue(strip.isShown());
        // The strip's bottom margin is the mask's bottom margin minus 100. For example, a mask
        // with a bottom margin of 300 gives the strip 200.
        assertEquals(margins(mask)[3] - 100, margins(strip)[3]);
        // Effect 0 is marked at first, before any effect is picked.
        assertNotNull(effect(editing, 0).getBackground());

        // An effect shows what the GPUImage stand-in returns: a copy of the photo, unfiltered.
        Bitmap before = bitmap(mask);
        effect(editing, 2).performClick();
        // A new Bitmap object signals the result; pixel equality below then shows it matches the
        // photo.
        waitFor("the effect", () -> bitmap(mask) != before);
        assertTrue(bitmap(mask).sameAs(before));
        settle(50);
        // The mark moves to the chosen effect, and the first effect loses its mark.
        assertNotNull(effect(editing, 2).getBackground());
        assertNull(effect(editing, 0).getBackground());

        // The background: a tap closes the open strip, the next opens it with the background's
        // own effect marked; its result is blurred again.
        tap(pip);
        // The first tap on the background closes the strip that the mask opened; only the second
        // tap opens it again.
        assertFalse(strip.isShown());
        tap(pip);
        assertTrue(strip.isShown());
        // The marks follow each photo's own choice: the background has none yet, so effect 0 is
        // marked, not the mask's effect 2.
        assertNotNull(effect(editing, 0).getBackground());
        assertNull(effect(editing, 2).getBackground());
        Bitmap blurred = bitmap(pip);
        effect(editing, 3).performClick();
        waitFor("the background's effect", () -> bitmap(pip) != blurred);
        // The background's photo sits at index 1 of HORIZONTAL_LIST, after the one mask's photo,
        // as replacePhoto also shows.
        assertBlurred(bitmap(pip), CollageApp.HORIZONTAL_LIST.get(1), 0);
        // One chosen effect per list entry: 2 for the mask and 3 for the background.
        assertEquals(Arrays.asList(2, 3), editing.selected_filter);

        // The dilation and toon thumbnails apply their own filters.
        editing.applyEffect(11);
        // Reads mGPUImage's private "filter" field by reflection, because applyEffect leaves no
        // other trace of the filter it set.
        assertTrue(ReflectionHelpers.getField(editing.mGPUImage, "filter") instanceof GPUImageDilationFilter);
        editing.applyEffect(13);
        assertTrue(ReflectionHelpers.getField(editing.mGPUImage, "filter") instanceof GPUImageToonFilter);
    }

    /** A tap on the gallery button, answered by the pick screen with the gallery's item at path. */
    static void replace(Editing editing, String path) throws Exception {
        editing.findViewById(R.id.galleryIVEdit).performClick();
        // The click must have started an activity for result; otherwise this returns null and the
        // test fails on .intent.
        Intent pick = shadowOf(editing).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Looks up the MediaStore row id by file path, to build the content URI that a picker
        // would hand back.
        Cursor cursor = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
        cursor.moveToFirst();
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        cursor.close();
        // Delivers the pick as the user's choice, then settle lets the new photo be decoded and
        // shown.
        shadowOf(editing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        settle(50);
    }

    @Test
    public void replacePhoto() throws Exception {
        Editing editing = editor("p1_pip");
        EditingMaskImageView pip = editing.findViewById(R.id.pipbackground);
        waitFor("the blurred background", () -> bitmap(pip) != null);
        // Two new gallery files, so each replacement differs from every photo already in the list.
        String yellow = addPhoto("Holiday", "sun", Color.YELLOW, 5000);
        String red = addPhoto("Holiday", "rose", Color.RED, 6000);

        // The tap selects the mask, so the replacement goes to it and not to the background.
        tap(editing.maskList.get(0));
        replace(editing, yellow);
        assertEquals("file://" + yellow, CollageApp.HORIZONTAL_LIST.get(0));
        assertColour(Color.YELLOW, inside(editing.maskList.get(0)));
        // a photo of the old one's size is fitted too: a pan keeps it covering the mask
        long down = SystemClock.uptimeMillis();
        // A one-pixel pan forces the image matrix to be worked out again, and assertCovers then
        // checks it.
        editing.maskList.get(0).dispatchTouchEvent(touch(down, ACTION_DOWN, 20, 20));
        editing.maskList.get(0).dispatchTouchEvent(touch(down, ACTION_MOVE, 20, 21));
        assertCovers(editing.maskList.get(0));

        // Tapping the background makes it the target of the next replacement.
        tap(pip);
        replace(editing, red);
        assertEquals("file://" + red, CollageApp.HORIZONTAL_LIST.get(1));
        // Shift 16 reads the red channel, because the new background photo is red.
        assertBlurred(bitmap(pip), "file://" + red, 16);
    }

    /** How many drags the app has asked the framework to start. */
    static int dragRequests() {
        int count = 0;
        // The log is not cleared within a test, so the count runs across the whole test; swap
        // relies on this when it expects the count to stay at 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("View")) {
            count += item.msg.startsWith("startDragAndDrop") ? 1 : 0;
        }
        return count;
    }

    static DragEvent drag(int action) {
        return DragEventBuilder.newBuilder().setAction(action).build();
    }

    @Test
    public void swap() throws Exception {
        Editing editing = editor("p2_back");
        EditingMaskImageView first = editing.maskList.get(0);
        EditingMaskImageView second = editing.maskList.get(1);
        tap(first);
        // An effect on the first mask, so the swap can be seen to carry effects too.
        effect(editing, 4).performClick();
        Bitmap blue = bitmap(first);
        // The effect's result arrives as a new Bitmap object.
        waitFor("the effect", () -> bitmap(first) != blue);
        Bitmap firstBitmap = bitmap(first);
        Bitmap secondBitmap = bitmap(second);
        ArrayList<String> photos = new ArrayList<>(CollageApp.HORIZONTAL_LIST);

        // A long press on the first mask starts a drag of red_border, which holds its photo.
        // Robolectric's window has no surface to drag on, so the framework only logs the request.
        press(first, ViewConfiguration.getLongPressTimeout() + 50);
        assertEquals(1, dragRequests());
        // The dragged border holds the very same Bitmap object as the first mask.
        assertSame(firstBitmap, bitmap(editing.findViewById(R.id.red_border)));

        // Over the other mask its border shows; the drop swaps photos, bitmaps and effects.
        second.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED));
        View border = editing.findViewById(R.id.selectedborder);
        assertEquals(View.VISIBLE, border.getVisibility());
        // The border takes the second mask's own LayoutParams object, so it lies exactly over that
        // mask.
        assertSame(second.getLayoutParams(), border.getLayoutParams());
        second.dispatchDragEvent(drag(DragEvent.ACTION_DROP));
        // The drop hides the border again.
        assertEquals(View.GONE, border.getVisibility());
        // The first two entries change places and the third stays where it was.
        assertEquals(Arrays.asList(photos.get(1), photos.get(0), photos.get(2)), CollageApp.HORIZONTAL_LIST);
        assertSame(secondBitmap, bitmap(first));
        assertSame(firstBitmap, bitmap(second));
        // Effects move with their photos: the 4 goes from index 0 to index 1.
        assertEquals(Arrays.asList(0, 4, 0), editing.selected_filter);

        // With one photo a long press starts no drag.
        Editing single = editor("s1_overlay");
        press(single.maskList.get(0), ViewConfiguration.getLongPressTimeout() + 50);
        // Still 1 from the earlier press, so the one-photo frame asked for no new drag.
        assertEquals(1, dragRequests());
    }

    @Test
    public void mirror() throws Exception {
        // rm 3: up-down, then left-right, then up-down again; masks and objects alike.
        Editing editing = editor("s3_grid");
        ArrayList<View> views = new ArrayList<View>(editing.maskList);
        // Object 1 is added so that objects are shown to mirror along with the masks.
        views.add(editing.object_list.get(1));
        int[][] start = new int[views.size()][];
        for (int i = 0; i < views.size(); i++) {
            start[i] = margins(views.get(i));
        }
        // Each row gives, for the new left, top, right and bottom, the index of the starting
        // margin it takes. With start [10, 20, 30, 40], row {0, 3, 2, 1} gives [10, 40, 30, 20],
        // an up-down flip. Row {2, 3, 0, 1} is both flips, and row {2, 1, 0, 3} leaves only
        // left-right.
        int[][] orders = {{0, 3, 2, 1}, {2, 3, 0, 1}, {2, 1, 0, 3}};
        for (int[] order : orders) {
            editing.randomMoveButton.performClick();
            settle(50);
            for (int i = 0; i < views.size(); i++) {
                int[] m = start[i];
                assertArrayEquals(new int[]{m[order[0]], m[order[1]], m[order[2]], m[order[3]]}, margins(views.get(i)));
                // getLeft and getTop confirm that the new margins were laid out, not only stored
                // in the params.
                assertEquals(m[order[0]], views.get(i).getLeft());
                assertEquals(m[order[1]], views.get(i).getTop());
            }
        }
    }

    /** The photo's matrix values; asserts that the scaled photo covers the whole mask. */
    static float[] assertCovers(EditingMaskImageView mask) {
        float[] v = new float[9];
        mask.getImageMatrix().getValues(v);
        // The photo's top-left corner may not lie inside the view, with half a pixel of slack.
        assertTrue(v[Matrix.MTRANS_X] <= 0.5f && v[Matrix.MTRANS_Y] <= 0.5f);
        // The scaled right edge must reach the view's width, with 1.5 px of slack. For example,
        // translation -20 plus 120 x 3 gives 340, which covers a view 340 px wide.
        assertTrue(v[Matrix.MTRANS_X] + mask.getDrawable().getIntrinsicWidth() * v[Matrix.MSCALE_X] >= mask.getWidth() - 1.5f);
        assertTrue(v[Matrix.MTRANS_Y] + mask.getDrawable().getIntrinsicHeight() * v[Matrix.MSCALE_Y] >= mask.getHeight() - 1.5f);
        return v;
    }

    @Test
    public void moveAndZoom() throws Exception {
        Editing editing = editor("s1_overlay");

        // The object follows the finger.
        ImageView object = editing.object_list.get(0);
        int left = object.getLeft();
        int top = object.getTop();
        long down = SystemClock.uptimeMillis();
        // Dispatched to the object itself; the move of (-30, -20) must shift it by exactly that.
        object.dispatchTouchEvent(touch(down, ACTION_DOWN, 300, 300));
        object.dispatchTouchEvent(touch(down, ACTION_MOVE, 270, 280));
        object.dispatchTouchEvent(touch(down, ACTION_UP, 270, 280));
        settle(50);
        assertEquals(left - 30, object.getLeft());
        assertEquals(top - 20, object.getTop());

        // The photo pans inside its mask, up to its edges.
        EditingMaskImageView mask = editing.maskList.get(0);
        float y = assertCovers(mask)[Matrix.MTRANS_Y];
        down = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(touch(down, ACTION_DOWN, 150, 150));
        mask.dispatchTouchEvent(touch(down, ACTION_MOVE, 150, 130));
        // A 20 px upward drag lowers the translation by 20, within 1 px.
        assertEquals(y - 20, assertCovers(mask)[Matrix.MTRANS_Y], 1);
        // A drag far past the photo's edge is held back so that the photo still covers the mask.
        mask.dispatchTouchEvent(touch(down, ACTION_MOVE, 150, -400));
        assertCovers(mask);
        mask.dispatchTouchEvent(touch(down, ACTION_UP, 150, -400));

        // Two fingers apart zoom in; together they zoom out no further than covering the mask.
        float[] v = assertCovers(mask);
        float scale = v[Matrix.MSCALE_X];
        // The pointer index goes in the action's index bits, so this POINTER_DOWN belongs to the
        // second finger.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        down = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(touch(down, ACTION_DOWN, 100, 150));
        mask.dispatchTouchEvent(touch(down, ACTION_POINTER_DOWN | second, 100, 150, 200, 150));
        // The fingers move from 100 px apart to 200 px apart, which zooms in; the scale must grow
        // by more than 1.3 times.
        mask.dispatchTouchEvent(touch(down, ACTION_MOVE, 100, 150, 300, 150));
        float[] w = assertCovers(mask);
        assertTrue(w[Matrix.MSCALE_X] > scale * 1.3f);
        // about the mask's centre: the photo's point there stays
        assertEquals((mask.getWidth() / 2 - v[Matrix.MTRANS_X]) / scale, (mask.getWidth() / 2 - w[Matrix.MTRANS_X]) / w[Matrix.MSCALE_X], 1);
        assertEquals((mask.getHeight() / 2 - v[Matrix.MTRANS_Y]) / scale, (mask.getHeight() / 2 - w[Matrix.MTRANS_Y]) / w[Matrix.MSCALE_X], 1);
        // Bringing the fingers together would shrink the photo below covering the mask, so the
        // scale stops at the value it started from, within 0.01.
        mask.dispatchTouchEvent(touch(down, ACTION_MOVE, 100, 150, 101, 150));
        mask.dispatchTouchEvent(touch(down, ACTION_MOVE, 100, 150, 100, 150));
        assertEquals(scale, assertCovers(mask)[Matrix.MSCALE_X], 0.01f);
        mask.dispatchTouchEvent(touch(down, ACTION_POINTER_UP | second, 100, 150, 100, 150));
        mask.dispatchTouchEvent(touch(down, ACTION_UP, 100, 150));

        // A drawable from the layout, smaller than the view, is fitted to cover it, no more.
        EditingMaskImageView given = new EditingMaskImageView(editing, Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_close").build());
        // Laying the view out at 300 x 300 makes it fit the drawable.
        given.layout(0, 0, 300, 300);
        // The scale is exactly the view's width over the drawable's width: the smallest scale that
        // covers the view, not a larger one.
        assertEquals(300f / given.getDrawable().getIntrinsicWidth(), assertCovers(given)[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void saveAndShare() throws Exception {
        Editing editing = editor("s1_overlay");
        View canvas = editing.findViewById(R.id.main_images_layout);
        // Saving draws the canvas, so this waits until the f.png overlay is in it.
        waitFor("f.png", () -> bitmap(editing.findViewById(R.id.mainimageview)) != null);
        // A file in the folder's place: the failure is told, no share screen opens.
        File folder = new File(Environment.getExternalStorageDirectory(), "Collage");
        // A plain file where the Collage folder should be makes creating the folder fail.
        assertTrue(folder.createNewFile());
        editing.findViewById(R.id.saveImageViewEdit).performClick();
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editing).getNextStartedActivity());
        // Deleting that file lets the next save create the folder.
        folder.delete();
        editing.findViewById(R.id.saveImageViewEdit).performClick();
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(editing).getNextStartedActivity();
        assertEquals(SaveAndShareImage.class.getName(), intent.getComponent().getClassName());
        String path = intent.getStringExtra("savedImagePath");
        // The file is named Img, then digits, then .jpg, inside the Collage folder.
        assertTrue(path.matches(Environment.getExternalStorageDirectory() + "/Collage/Img\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image has the canvas's size in pixels.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        // The corner colour is checked with assertColour's tolerance, because JPEG shifts it a
        // little.
        assertColour(Color.rgb(0, 137, 123), saved.getPixel(3, 3));

        SaveAndShareImage share = Robolectric.buildActivity(SaveAndShareImage.class, intent).setup().get();
        // The share screen shows pixels equal to those of the saved file.
        assertTrue(bitmap(share.findViewById(R.id.savedImageView)).sameAs(saved));
        share.findViewById(R.id.shareImageButton).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static DownloadAfterEdit.RecyclerGridView.MyHolder tile(DownloadAfterEdit more, String frame) {
        RecyclerView grid = more.findViewById(R.id.single_images);
        for (int i = 0; i < grid.getChildCount(); i++) {
            DownloadAfterEdit.RecyclerGridView.MyHolder holder = (DownloadAfterEdit.RecyclerGridView.MyHolder) grid.getChildViewHolder(grid.getChildAt(i));
            // A tile is found by the frame name tagged on its progress bar. Only attached children
            // are searched, so a tile off the grid gives null.
            if (frame.equals(holder.progressBar.getTag())) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void moreFrames() throws Exception {
        Editing editing = editor("p1_pip");
        // a one-photo frame of another category, listed first: only All shows it
        ContentValues other = new ContentValues();
        // A row written straight into frame_Info: one photo, shape s, category 5.
        other.put("_id", 0);
        other.put("name", "x1_other");
        other.put("category", "5");
        other.put("photo", "1");
        other.put("type", "s");
        new DbHelper(context()).getWritableDatabase().insert("frame_Info", null, other);
        editing.findViewById(R.id.downloadOtherThemeEdit).performClick();
        // Opening the frames screen finishes Editing.
        assertTrue(editing.isFinishing());
        Intent intent = shadowOf(editing).getNextStartedActivity();
        assertEquals("Frames", intent.getStringExtra("tabName"));
        DownloadAfterEdit more = Robolectric.buildActivity(DownloadAfterEdit.class, intent).setup().get();
        settle(50);

        // The category's frames with one photo; the title switches to All and back.
        TextView title = more.findViewById(R.id.tabname);
        String[] titles = {"Frames", "All", "Frames"};
        int[] priorities = {4, -1, 4};
        // Each tap on the title toggles between Frames (PRIORITY_ITEM 4) and All (PRIORITY_ITEM
        // -1). x1_other appears only under All, because its category differs.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], title.getText().toString());
            assertEquals(priorities[i], CollageApp.PRIORITY_ITEM);
            assertEquals(i == 1 ? Arrays.asList("x1_other", "p1_pip", "s1_overlay") : Arrays.asList("p1_pip", "s1_overlay"), more.imageList);
            title.performClick();
            settle(50);
        }
        // The dot shows only on s1_overlay, which is not yet in DOWNLOAD_IMAGES.
        assertFalse(tile(more, "p1_pip").dotView.isShown());
        assertTrue(tile(more, "s1_overlay").dotView.isShown());

        // Offline: the alert, nothing marked. Online: the progress bar, then no dot.
        setOnline(false);
        tile(more, "s1_overlay").imgView.performClick();
        settle(50);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(more.getString(R.string.network_problem), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A click while offline adds nothing to DOWNLOAD_IMAGES.
        assertFalse(CollageApp.DOWNLOAD_IMAGES.contains("s1_overlay"));
        assertTrue(tile(more, "s1_overlay").dotView.isShown());
        setOnline(true);
        // Pausing the loader keeps the download unfinished, so the progress bar can be seen first.
        CollageApp.IMAGE_LOADER.pause(); // the files wait until the progress bar is seen
        tile(more, "s1_overlay").imgView.performClick();
        // settle(0) only runs what is already due on the main looper.
        settle(0);
        assertTrue(tile(more, "s1_overlay").progressBar.isShown());
        // back to Frames while the files load: the tiles are bound anew and s1_overlay's holder, the
        // third in All, is left off the grid
        title.performClick();
        final RecyclerView tiles = more.findViewById(R.id.single_images);
        waitFor("the tiles bound anew", () -> more.imageList.size() == 2 && !tiles.hasPendingAdapterUpdates());
        CollageApp.IMAGE_LOADER.resume();
        // The finished download must reach the tile bound anew, not only the holder that was left
        // off the grid.
        waitFor("s1_overlay downloaded", () -> !tile(more, "s1_overlay").dotView.isShown());
        assertTrue(CollageApp.DOWNLOAD_IMAGES.contains("s1_overlay"));
        assertFalse(tile(more, "s1_overlay").progressBar.isShown());

        // The downloaded frame opens in Editing.
        tile(more, "s1_overlay").imgView.performClick();
        // Opening the downloaded frame finishes this screen and starts Editing, whose canvas fits
        // s1_overlay.
        assertTrue(more.isFinishing());
        assertCanvas(Robolectric.buildActivity(Editing.class, shadowOf(more).getNextStartedActivity()).setup().get(), "s1_overlay");

        // Its back button and back return to Editing.
        for (int i = 0; i < 2; i++) {
            // The first pass uses the on-screen back button and the second uses the system back;
            // both must finish this screen and start Editing.
            DownloadAfterEdit again = Robolectric.buildActivity(DownloadAfterEdit.class, intent).setup().get();
            if (i == 0) {
                again.findViewById(R.id.myBackButton).performClick();
            } else {
                again.onBackPressed();
            }
            assertTrue(again.isFinishing());
            assertEquals(Editing.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void canvasAndPlacesFitTheScreen() throws Exception {
        // 360 x 640 px, less 228 for Editing's bars.
        String[] frames = {"p1", "s1", "b1"};
        // The frames' heights on the 640-unit design width.
        int[] designHeights = {960, 640, 487};
        for (int i = 0; i < 3; i++) {
            int width = CollageApp.canvasSize(frames[i], 1).get(0);
            int height = CollageApp.canvasSize(frames[i], 1).get(1);
            // The canvas fits inside 360 x 412 and touches one of its sides. For p1, 960/640 =
            // 1.5: at width 360 the height would be 540, so the height is 412. For s1, 360 x 360.
            // For b1, width 360 and height about 274.
            assertTrue(width <= 360 && height <= 412 && (width == 360 || height == 412));
            // The canvas keeps the design's aspect ratio, within 0.01.
            assertEquals(designHeights[i] / 640f, (float) height / width, 0.01f);
            float scale = width / 640f;

            View mask = new View(context());
            CollageApp.maskSize(mask, "290", "" + (designHeights[i] - 40), "330", "20");
            int[] m = margins(mask);
            assertEquals(330 * scale, m[0], 1);
            assertEquals(20 * scale, m[1], 1);
            // The right and bottom margins take up whatever is left, so left + width + right
            // equals the canvas size exactly, with no rounding gap.
            assertEquals(width, m[0] + mask.getLayoutParams().width + m[2]);
            assertEquals(height, m[1] + mask.getLayoutParams().height + m[3]);

            ImageView object = new ImageView(context());
            object.setImageBitmap(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
            CollageApp.objectSize(object, "540", "0");
            m = margins(object);
            // Left is 540 times the scale, rounded, and bottom is the canvas height minus the
            // bitmap's scaled 60 px. For s1, with scale 0.5625, left is 304 and bottom is 360 - 34
            // = 326.
            assertArrayEquals(new int[]{Math.round(540 * scale), 0, 0, height - Math.round(60 * scale)}, m);
            assertEquals(100 * scale, object.getLayoutParams().width, 1);
        }
    }

    @Test
    public void frameStripFiltersByPhotosAndCategory() throws Exception {
        Editing editing = editor("b2_colour");
        // The expected lists below give the matching names in reverse of their order here. For
        // example, with one photo, p1_pip comes last here and first in the result.
        CollageApp.DOWNLOAD_IMAGES = new ArrayList<>(Arrays.asList("b3_overlay", "s3_grid", "b2_colour", "s1_overlay", "p2_back", "p1_pip"));
        String[][] expected = {{"p1_pip", "s1_overlay"}, {"p2_back", "b2_colour"}, {"s3_grid", "b3_overlay"}};
        for (int count = 1; count <= 3; count++) {
            // MASK_COUNT selects the frames with that many photos; "All" and "" give the same
            // lists here.
            CollageApp.MASK_COUNT = count;
            editing.fetchOfflineImages("All");
            assertEquals(Arrays.asList(expected[count - 1]), editing.offlineImages);
            editing.fetchOfflineImages("");
            assertEquals(Arrays.asList(expected[count - 1]), editing.offlineImages);
        }
        // With PRIORITY_ITEM 5, the "" filter keeps no frame, while "All" ignores the category and
        // still finds the two three-photo frames, since MASK_COUNT stays 3.
        CollageApp.PRIORITY_ITEM = 5;
        editing.fetchOfflineImages("");
        assertEquals(0, editing.recyclerViewThumbnailAdapter.getItemCount());
        editing.fetchOfflineImages("All");
        assertEquals(2, editing.recyclerViewThumbnailAdapter.getItemCount());
    }
}
