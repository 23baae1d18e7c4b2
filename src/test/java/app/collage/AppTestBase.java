package app.collage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.View;

import app.collage.Utils.CollageApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ContentServer;
import stubs.media.MediaStoreProvider;

/**
 * Runs the app as its host would: the content server stand-in on this machine, the MediaStore
 * stand-in registered, the network on, and the process-wide state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTestBase {

    @Before
    public void startHost() throws Exception {
        // Once a JVM: each Robolectric sandbox loads this class again, a system property does not.
        synchronized (System.class) {
            // The property is set only after start returns, so if start throws, the next test
            // tries again.
            if (System.getProperty("collage.server") == null) {
                ContentServer.start(8017);
                System.setProperty("collage.server", "8017");
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Every test begins online; a test that goes offline does not have to switch back.
        setOnline(true);
    }

    /** Static state as a new process has it; stored files and preferences stay. */
    static void newProcess() {
        CollageApp.SERVER_CALL = 0;
        CollageApp.DOWNLOAD_IMAGES = null;
        CollageApp.PROPERTIES.clear();
        CollageApp.HORIZONTAL_LIST.clear();
        CollageApp.SELECTED = 0;
        CollageApp.PRIORITY_ITEM = 0;
        // static: an earlier Library's adapter would pass for a loaded grid
        LibraryListAndGridViewFragment.mAdapter = null;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, letting background loads finish, until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s. Each pass idles the main looper first, so results that background
        // work posts back get delivered before the condition is checked.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Lets posted work and background tasks settle for a while. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs work posted during the final sleep; with millis 0 this is the only
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a generated photo in the gallery, as a device's MediaStore would hold it. */
    static String addPhoto(String album, String name, int color, long taken) throws Exception {
        File dir = new File(context().getExternalFilesDir(null), "DCIM/" + album);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        // A 120 x 160 photo. The default Paint fills the top-left 60 x 80 quarter black, giving
        // each photo a sharp edge at x 60.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new Canvas(bitmap).drawRect(0, 0, 60, 80, new android.graphics.Paint());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Photos of one album share a bucket id, e.g. every "Camera" photo gets
        // "Camera".hashCode().
        values.put(MediaStore.Images.Media.BUCKET_ID, album.hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        // DATE_TAKEN is in milliseconds, DATE_ADDED and DATE_MODIFIED in seconds: taken 4000 gives
        // 4.
        values.put(MediaStore.Images.Media.DATE_ADDED, taken / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, taken / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Two albums of generated photos. */
    static ArrayList<String> addGallery() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Taken times rise 1000 to 4000, so newest first is yellow, blue, green, red.
        paths.add(addPhoto("Camera", "red", Color.RED, 1000));
        paths.add(addPhoto("Camera", "green", Color.GREEN, 2000));
        paths.add(addPhoto("Camera", "blue", Color.BLUE, 3000));
        paths.add(addPhoto("Holiday", "yellow", Color.YELLOW, 4000));
        return paths;
    }

    /** What the screen shows, drawn as the device would draw it. */
    static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void savePng(Bitmap bitmap, String name) throws Exception {
        // Relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** One event of a gesture begun at down; xy holds each finger's x and y. */
    static MotionEvent touch(long down, int action, float... xy) {
        // xy holds x, y pairs, e.g. 4 values give 2 fingers; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, matching the index the ACTION_POINTER_* actions
            // carry.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event of a gesture shares its down time; only the event time moves on.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
