package app.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.collage.LibraryListAndGridViewFragment.HeaderAdapter.GenericViewHolder;
import app.collage.Utils.CollageApp;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo picker as Library opens it, and the rules it rests on. Its static
 * helpers are the user's path from Library to the editor, which EditorTest takes as well.
 */
public class PickerTest extends AppTestBase {

    /** Library as the launcher starts it; these frames downloaded by a tap on their cells. */
    static Library library(String... frames) throws Exception {
        newProcess();
        Library library = Robolectric.buildActivity(Library.class).setup().get();
        for (String frame : frames) {
            // Waits until the cell is clickable as well as present, before it can be tapped.
            waitFor(frame + "'s cell", () -> cell(library, frame) != null && cell(library, frame).imageView.isClickable());
            cell(library, frame).imageView.performClick();
            // A frame counts as downloaded once its name is in DOWNLOAD_IMAGES.
            waitFor(frame + " downloaded", () -> CollageApp.DOWNLOAD_IMAGES.contains(frame));
        }
        return library;
    }

    /** The grid cell showing frame, or null while none is laid out. */
    static GenericViewHolder cell(Library library, String frame) {
        RecyclerView grid = library.findViewById(R.id.recyclerViewInDownloadList);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
            // A cell is recognised by its progress bar's tag, which holds the frame name.
            if (holder instanceof GenericViewHolder && frame.equals(((GenericViewHolder) holder).progressBar.getTag())) {
                return (GenericViewHolder) holder;
            }
        }
        return null;
    }

    /** Another tap on a downloaded frame's cell, and the picker it starts. */
    static ImagePicker picker(Library library, String frame) throws Exception {
        cell(library, frame).imageView.performClick();
        Intent intent = shadowOf(library).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), intent.getComponent().getClassName());
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, intent).setup().get();
        settle(50);
        return picker;
    }

    /** Taps the album of that name in the album list. */
    static void openAlbum(ImagePicker picker, String album) throws Exception {
        ListView albums = picker.findViewById(R.id.bucketList);
        for (int i = 0; i < albums.getCount(); i++) {
            // Every row with that name is tapped, not just the first.
            if (album.equals(((ImagePickerListFragment.Data) albums.getItemAtPosition(i)).bucketDisplayName)) {
                albums.performItemClick(albums.getChildAt(i), i, i);
            }
        }
        settle(50);
    }

    /** Taps these cells of the open album. */
    static void pick(ImagePicker picker, int... positions) throws Exception {
        GridView grid = picker.findViewById(R.id.gridbucket);
        for (int position : positions) {
            grid.performItemClick(grid.getChildAt(position), position, position);
        }
        settle(50);
    }

    /**
     * The user's way to the editor: Library, the downloads (otherFrames first, then frame), a tap
     * on frame, the newest MASK_COUNT photos of the Camera album, done.
     */
    static Editing editor(String frame, String... otherFrames) throws Exception {
        addGallery();
        // frame goes last, after the other frames.
        String[] frames = Arrays.copyOf(otherFrames, otherFrames.length + 1);
        frames[otherFrames.length] = frame;
        ImagePicker picker = picker(library(frames), frame);
        openAlbum(picker, "Camera");
        for (int i = 0; i < CollageApp.MASK_COUNT; i++) {
            // The album lists newest first, so positions 0 to MASK_COUNT - 1 are the newest
            // photos.
            pick(picker, i);
        }
        picker.findViewById(R.id.imagePickerDoneButton).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Editing.class.getName(), intent.getComponent().getClassName());
        Editing editing = Robolectric.buildActivity(Editing.class, intent).setup().get();
        // The editor selects its tab 100 ms after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle(100);
        return editing;
    }

    static String message() {
        return ImagePicker.tvSelectedPhotoMessage.getText().toString();
    }

    @Test
    public void pickPhotos() throws Exception {
        addGallery();
        ImagePicker picker = picker(library("p2_back"), "p2_back");
        // The message shows the number of photos the frame needs and, in brackets, the number
        // picked so far.
        assertEquals("Select 2 Photo(0)", message());

        // The albums with their names, counts and a thumbnail.
        ListView albums = picker.findViewById(R.id.bucketList);
        assertEquals(2, albums.getCount());
        for (int i = 0; i < 2; i++) {
            View row = albums.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.bucketName)).getText().toString();
            // Camera holds three photos and the other album one.
            assertEquals(name.equals("Camera") ? "(3)" : "(1)", ((TextView) row.findViewById(R.id.imageCount)).getText().toString());
            waitFor(name + "'s thumbnail", () -> ((ImageView) row.findViewById(R.id.bucketImage)).getDrawable() != null);
        }

        // An album replaces the list and shows its photos newest first; back returns.
        openAlbum(picker, "Camera");
        GridView grid = picker.findViewById(R.id.gridbucket);
        assertTrue(grid.isShown());
        assertEquals(3, grid.getCount());
        String[] names = {"blue.jpg", "green.jpg", "red.jpg"};
        for (int i = 0; i < 3; i++) {
            // Newest first: blue, then green, then red.
            assertTrue(grid.getItemAtPosition(i).toString().endsWith("/Camera/" + names[i]));
        }
        picker.findViewById(R.id.imagePickerBackButton).performClick();
        settle(50);
        // Back removes the album grid from the screen and shows the list again.
        assertNull(picker.findViewById(R.id.gridbucket));
        assertTrue(picker.findViewById(R.id.bucketList).isShown());

        // Taps fill the strip and count up; done with MASK_COUNT photos opens Editing.
        openAlbum(picker, "Camera");
        pick(picker, 2);
        assertEquals("Select 2 Photo(1)", message());
        pick(picker, 0);
        assertEquals("Select 2 Photo(2)", message());
        assertEquals(Arrays.asList("file://" + grid.getItemAtPosition(2), "file://" + grid.getItemAtPosition(0)),
                Arrays.asList(CollageApp.HORIZONTAL_LIST.toArray()));
        RecyclerView strip = picker.findViewById(R.id.horizontal_recycler_view);
        assertEquals(2, strip.getChildCount());
        waitFor("the strip's thumbnails", () -> ((ImageView) strip.getChildAt(1).findViewById(R.id.recycleImageView)).getDrawable() != null);
        picker.findViewById(R.id.imagePickerDoneButton).performClick();
        assertEquals(Editing.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneNeedsTheCountAndPicksStopAtIt() throws Exception {
        addGallery();
        ImagePicker picker = picker(library("p2_back"), "p2_back");
        View done = picker.findViewById(R.id.imagePickerDoneButton);

        // Done with none, then with one of the two photos: the toast, and nothing opens.
        done.performClick();
        assertEquals("Please select 2 Photo", ShadowToast.getTextOfLatestToast());
        openAlbum(picker, "Camera");
        pick(picker, 0);
        // Reset so that the check reads a toast from this click, not from the earlier one.
        ShadowToast.reset();
        done.performClick();
        assertEquals("Please select 2 Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // The cap: a pick past MASK_COUNT only shows the toast.
        pick(picker, 1);
        ShadowToast.reset();
        // A third pick is refused: the list and the count stay at 2.
        pick(picker, 2);
        assertEquals(2, CollageApp.HORIZONTAL_LIST.size());
        assertEquals("Select 2 Photo(2)", message());
        assertEquals("Please select 2 Photo", ShadowToast.getTextOfLatestToast());

        // A tap on a strip photo takes it out and counts down; then a pick fits again.
        RecyclerView strip = picker.findViewById(R.id.horizontal_recycler_view);
        // The first strip photo is blue.jpg (picked from position 0), so green.jpg is left.
        strip.getChildAt(0).findViewById(R.id.recycleImageView).performClick();
        settle(50);
        assertEquals(1, CollageApp.HORIZONTAL_LIST.size());
        assertTrue(CollageApp.HORIZONTAL_LIST.get(0).endsWith("green.jpg"));
        assertEquals("Select 2 Photo(1)", message());
        assertEquals(1, strip.getChildCount());
        pick(picker, 2);
        assertTrue(CollageApp.HORIZONTAL_LIST.get(1).endsWith("red.jpg"));
    }

    @Test
    public void openAlbumOutlivesRecreation() throws Exception {
        // Turned with an album open: the album again, the strip's pick at a sixth of its width.
        addGallery();
        Library library = library("p2_back");
        cell(library, "p2_back").imageView.performClick();
        ActivityController<ImagePicker> turned = Robolectric.buildActivity(ImagePicker.class, shadowOf(library).getNextStartedActivity()).setup();
        openAlbum(turned.get(), "Camera");
        pick(turned.get(), 0);
        // Recreated as on a turn, with the album open and one photo picked.
        turned.recreate();
        final GridView grid = turned.get().findViewById(R.id.gridbucket);
        waitFor("the album again", () -> grid.getCount() == 3);
        RecyclerView strip = turned.get().findViewById(R.id.horizontal_recycler_view);
        // For example, a 620-wide strip gives (620 - 20) / 6 = 100.
        assertEquals((strip.getWidth() - 20) / 6, strip.getChildAt(0).findViewById(R.id.recycleImageView).getWidth());
    }
}
