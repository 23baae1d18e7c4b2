package app.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ortiz.touch.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.media.MediaStoreProvider;

@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class TmpStubsSelfCheckTest {
    static android.content.Context context() { return org.robolectric.RuntimeEnvironment.getApplication(); }
    @org.junit.Before public void reg() { Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); }
    static ArrayList<String> addGallery() throws Exception {
        ArrayList<String> r = new ArrayList<>();
        r.add(add("Camera", "red", 1000)); r.add(add("Camera", "green", 2000)); r.add(add("Camera", "blue", 3000)); r.add(add("Holiday", "yellow", 4000));
        return r;
    }
    static String add(String album, String name, long taken) {
        ContentValues values = new ContentValues();
        values.put("_data", "/sd/DCIM/" + album + "/" + name + ".jpg");
        values.put("bucket_id", album.hashCode());
        values.put("bucket_display_name", album);
        values.put("datetaken", taken);
        values.put("date_added", taken / 1000);
        values.put("date_modified", taken / 1000);
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return name;
    }


    @Test
    public void provider() throws Exception {
        ArrayList<String> paths = addGallery();
        Cursor c = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "COUNT(1) AS count"},
                "0==0) GROUP BY (bucket_id", null, "date_modified");
        assertEquals(2, c.getCount());
        while (c.moveToNext()) System.out.println(c.getString(3) + " " + c.getInt(4) + " " + c.getInt(2));
        c.close();
        c = context().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "bucket_id = '" + "Camera".hashCode() + "' and datetaken >= 0", null, "date_added DESC");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertTrue(c.getString(0).endsWith("blue.jpg"));
        c.close();
        File f = new File(context().getExternalFilesDir(null), "Pics/x.png");
        f.getParentFile().mkdirs();
        f.createNewFile();
        Uri u = MediaStoreProvider.insertImage(context().getContentResolver(), f);
        System.out.println(u);
        assertTrue(u.toString().startsWith("content://media/external/images/media/"));
        c = context().getContentResolver().query(u, new String[]{"_data", "bucket_display_name", "mime_type", "datetaken"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(f.getAbsolutePath(), c.getString(0));
        assertEquals("Pics", c.getString(1));
        assertEquals("image/png", c.getString(2));
        c.close();
        CursorLoader loader = new CursorLoader(context(), u, new String[]{"_data"}, null, null, null);
        c = loader.loadInBackground();
        c.moveToFirst();
        assertEquals(f.getAbsolutePath(), c.getString(0));
        c.close();
        ContentValues v = new ContentValues();
        v.put("_data", "/x/y.png");
        v.put("mime_type", "image/png");
        Uri u2 = context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        assertNotNull(u2);
        assertEquals("file://" + f.getAbsolutePath(), app.collage.Utils.RealPathUtil.getPath(context(), u));
    }

    @Test
    public void adsAndGpu() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final AdView ad = new AdView(a, null);
        final int[] failed = {0};
        ad.loadAd(new AdRequest.Builder().build());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int e) {
                failed[0]++;
            }
        });
        InterstitialAd iad = new InterstitialAd(a);
        iad.loadAd(new AdRequest.Builder().build());
        assertFalse(iad.isLoaded());
        iad.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed[0]);

        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        GPUImage g = new GPUImage(a);
        g.setImage(b);
        GPUImageFilterGroup grp = new GPUImageFilterGroup();
        grp.addFilter(new GPUImageGrayscaleFilter());
        g.setFilter(grp);
        Bitmap out = g.getBitmapWithFilterApplied();
        assertNotSame(b, out);
        assertEquals(Color.RED, out.getPixel(5, 5));
    }

    static MotionEvent ev(long t, int action, int n, MotionEvent.PointerProperties[] pp, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < n; i++) { pc[i] = new MotionEvent.PointerCoords(); pc[i].x = xy[i][0]; pc[i].y = xy[i][1]; pc[i].pressure = 1; pc[i].size = 1; }
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        System.arraycopy(pp, 0, p, 0, n);
        return MotionEvent.obtain(t, t, action, n, p, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touch() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        TouchImageView t1 = new TouchImageView(a, null);
        TouchImageView t2 = new TouchImageView(a, null);
        root.addView(t1, 200, 200);
        root.addView(t2, 200, 200);
        a.setContentView(root);
        Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, Color.RED);
        t1.setImageBitmap(b);
        t2.setImageBitmap(b.copy(Bitmap.Config.ARGB_8888, true));
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);
        System.out.println("w=" + t1.getWidth() + " dw=" + t1.getDrawable().getIntrinsicWidth() + " m=" + t1.getImageMatrix());
        // drag left by 1000: clamps to right edge
        long now = SystemClock.uptimeMillis();
        t1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 100, 0));
        t1.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        t1.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, -900, 100, 0));
        t1.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, -900, 100, 0));
        System.out.println("after drag m=" + t1.getImageMatrix());
        t2.setZoom(t1);
        assertEquals(t1.getImageMatrix(), t2.getImageMatrix());
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        t2.draw(new android.graphics.Canvas(shot));
        System.out.println(Integer.toHexString(shot.getPixel(10, 10)) + " " + Integer.toHexString(shot.getPixel(190, 190)));
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) { pp[i] = new MotionEvent.PointerProperties(); pp[i].id = i; pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER; }
        long t = SystemClock.uptimeMillis();
        t1.dispatchTouchEvent(ev(t, MotionEvent.ACTION_DOWN, 1, pp, 10, 100, 0, 0));
        t1.dispatchTouchEvent(ev(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, 10, 100, 190, 100));
        for (int k = 1; k <= 10; k++)
            t1.dispatchTouchEvent(ev(t + 10 + 20 * k, MotionEvent.ACTION_MOVE, 2, pp, 10 - 10 * k, 100, 190 + 10 * k, 100));
        System.out.println("zoom=" + t1.getCurrentZoom() + " m=" + t1.getImageMatrix());
        t1.dispatchTouchEvent(ev(t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, -90, 100, 290, 100));
        t1.dispatchTouchEvent(ev(t + 320, MotionEvent.ACTION_MOVE, 1, pp, -80, 110, 0, 0));
        System.out.println("after lift+move zoom=" + t1.getCurrentZoom() + " m=" + t1.getImageMatrix());
    }
}
