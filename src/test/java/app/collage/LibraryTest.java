/*
 * Tests the frame library screen against a local content server and its SQLite frame table, first
 * as whole user jobs, then as isolated faults in the database and HTTP helpers. Each job starts
 * Library through start(), which tears down the previous activity and begins a fresh process, so
 * the statics and views checked belong to that run, while stored preferences and the database
 * carry over between starts. Helpers find cells in the grid by the frame name tagged on each
 * cell's progress bar, and drain the main looper so posted work has run before anything is
 * asserted. Online state and the service URL are shared through CollageApp and the base class, so
 * a job that changes them affects every later start in the same test.
 */
package app.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.collage.Utils.CollageApp;
import app.collage.Utils.HttpServiceHandler;
import app.collage.sqllite.DbHelper;
import app.collage.sqllite.FrameGetterSetter;
import app.collage.sqllite.FrameHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/** The frame library, each job from Library's start, then the faults they rest on. */
public class LibraryTest extends AppTestBase {

    /**
     * Grid order for the full catalogue: a header per photo count, then that group's frames in
     * portrait, square, banner order. The first frame of group 3 sits at index 7.
     */
    static final List<String> ALL = Arrays.asList("1 Frame", "p1_pip", "s1_overlay", "2 Frame", "p2_back",
            "b2_colour", "3 Frame", "s3_grid", "b3_overlay");

    /**
     * The controller from the last start(), kept so the next start can pause, stop and destroy it,
     * and so a test can pause and resume the screen.
     */
    ActivityController<Library> running;

    /** Starts Library in a new process: the last one's screen is gone, its statics reset. */
    Library start() {
        // The old activity goes through its full shutdown before the new process begins, so none
        // of its callbacks run against the fresh statics.
        if (running != null) running.pause().stop().destroy();
        newProcess();
        running = Robolectric.buildActivity(Library.class).setup();
        return running.get();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void loadAndShow() throws Exception {
        // offline with nothing stored: only the alert; the filter panel does not open
        setOnline(false);
        Library library = start();
        assertEquals(0, ((TabLayout) library.findViewById(R.id.tab_layout)).getTabCount());
        library.findViewById(R.id.stackImageButton).performClick();
        assertEquals(View.GONE, library.findViewById(R.id.relativeLayout).getVisibility());
        okNoInternet(library);

        // first start online: posts cache 0 and stores the catalogue
        setOnline(true);
        library = start();
        RecyclerView grid = grid(library);
        // After the post the stored cache is 1, not the 0 that was sent.
        assertEquals(1, CollageApp.PREFERENCE.getInteger("cache"));
        assertEquals("http://127.0.0.1:8017/collage/files/", CollageApp.PREFERENCE.getString("url"));
        assertEquals(6, new JSONObject(CollageApp.PREFERENCE.getString("list")).length());
        assertEquals("[\"Frames\"]", CollageApp.PREFERENCE.getString("category"));
        assertEquals("[\"4\"]", CollageApp.PREFERENCE.getString("priority"));
        assertEquals("[\"s3_grid\"]", CollageApp.PREFERENCE.getString("review"));
        assertTrue(CollageApp.PREFERENCE.getBoolean("isFirstTimeCalledOnServer"));
        // Rows are sorted by name and read as name, category, photo count and type. Each name's
        // leading letter matches its type and its digit matches its photo count.
        assertEquals("[b2_colour 4 2 b, b3_overlay 4 3 b, p1_pip 4 1 p, p2_back 4 2 p, s1_overlay 4 1 s, s3_grid 4 3 s]",
                rows());

        TabLayout tabs = library.findViewById(R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Frames", tabs.getTabAt(0).getText().toString());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(ALL, shown(grid));
        // cells are (360 - 40) / 3 = 106 px wide; p 336/224 of that high, s square, b 227/298
        assertEquals(159, box(grid, "p1_pip").getLayoutParams().height);
        assertEquals(106, box(grid, "s1_overlay").getLayoutParams().height);
        assertEquals(80, box(grid, "b2_colour").getLayoutParams().height);
        for (final String name : ALL) {
            if (name.endsWith("Frame")) continue;
            // Header entries have no image, so only frame cells are waited on. Each one's blue dot
            // stays visible while it is not yet downloaded.
            waitFor(name + " thumbnail", () -> image(grid, name).getDrawable() instanceof BitmapDrawable);
            assertEquals(View.VISIBLE, dot(grid, name).getVisibility());
        }
        LinearLayout index = grid.getRootView().findViewById(R.id.side_index);
        // One side-index entry per photo-count group, in grid order.
        assertEquals("1 2 3", texts(index));
        final GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertTrue(layout.findLastCompletelyVisibleItemPosition() < 7); // s3_grid, first of group 3
        // Tapping the third index entry scrolls group 3 into view and turns that entry blue, while
        // the others keep their own colour.
        index.getChildAt(2).performClick();
        waitFor("group 3", () -> layout.findLastCompletelyVisibleItemPosition() >= 7);
        int blue = ContextCompat.getColor(library, R.color.simple_blue);
        assertEquals(blue, ((TextView) index.getChildAt(2)).getCurrentTextColor());
        assertNotEquals(blue, ((TextView) index.getChildAt(0)).getCurrentTextColor());
        assertEquals(View.GONE, library.findViewById(R.id.adViewLibraryList).getVisibility());

        // a later process start: the server's cache equals the stored one, success 0 keeps all
        CollageApp.PREFERENCE.setString("kept", "yes"); // a reload would clear every preference
        library = start();
        assertEquals(ALL, shown(grid(library)));
        // The server-call count reads 1 after the fresh start.
        assertEquals(1, CollageApp.SERVER_CALL);
        assertEquals("yes", CollageApp.PREFERENCE.getString("kept"));

        // the server call fails with a catalogue stored: the alert; no filter panel without tabs
        CollageApp.URL += "x";
        library = start();
        waitFor("the alert", () -> ShadowDialog.getLatestDialog().isShowing());
        library.findViewById(R.id.stackImageButton).performClick();
        assertEquals(View.GONE, library.findViewById(R.id.relativeLayout).getVisibility());
        okNoInternet(library);

        // offline with a stored catalogue: the catalogue and the alert
        setOnline(false);
        library = start();
        assertEquals(ALL, shown(grid(library)));
        okNoInternet(library);

        // two categories and their ids: a tab each
        File data = Files.createTempDirectory("two").toFile();
        new File(data, "collage/frames").mkdirs();
        new File(data, "magic").mkdir();
        Files.write(new File(data, "collage/catalogue.json").toPath(), "{\"cache\":2,\"category\":[\"Frames\",\"More\"],\"priority\":[\"4\",\"5\"]}".getBytes());
        HttpServer server = ContentServer.start(0, data);
        // The URL uses the port the server actually bound, because port 0 lets the system choose
        // it.
        CollageApp.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/collage/frames";
        setOnline(true);
        final TabLayout tabs2 = start().findViewById(R.id.tab_layout);
        // Tabs are built after the server reply, so the test waits for them rather than reading
        // them at once.
        waitFor("the tabs", () -> tabs2.getTabCount() > 0);
        assertEquals("More", tabs2.getTabAt(1).getText().toString());
        assertEquals(2, tabs2.getTabCount());
        // Stopping the server frees its port for later tests.
        server.stop(0);
    }

    @Test
    public void filterByShape() throws Exception {
        Library library = start();
        grid(library);
        // With tabs present, the filter button opens the panel, unlike the offline and failed-call
        // cases in loadAndShow.
        library.findViewById(R.id.stackImageButton).performClick();
        assertEquals(View.VISIBLE, library.findViewById(R.id.relativeLayout).getVisibility());
        // Each shape filter leaves only the headers of groups that still hold a frame of that
        // shape.
        filter(library, R.id.portrait, R.drawable.ic_portrait0, "1 Frame", "p1_pip", "2 Frame", "p2_back");
        // Selecting another shape puts the previously selected icon back to its plain drawable.
        assertEquals(R.drawable.ic_square, resource(library, R.id.squre));
        filter(library, R.id.squre, R.drawable.ic_square0, "1 Frame", "s1_overlay", "3 Frame", "s3_grid");
        assertEquals(R.drawable.ic_portrait, resource(library, R.id.portrait));
        filter(library, R.id.banner, R.drawable.ic_banner0, "2 Frame", "b2_colour", "3 Frame", "b3_overlay");
        // "All" passes 0 because it is text, not an icon; it is checked by its colour instead.
        filter(library, R.id.all, 0, ALL.toArray(new String[0]));
        assertEquals(ContextCompat.getColor(library, R.color.simple_blue),
                ((TextView) library.findViewById(R.id.all)).getCurrentTextColor());
        assertEquals(R.drawable.ic_banner, resource(library, R.id.banner));
    }

    @Test
    public void downloadFrame() throws Exception {
        Library library = start();
        final RecyclerView grid = grid(library);
        ImageView image = image(grid, "p2_back");
        // While the download runs, the image is dimmed to alpha 50 and the cell's progress bar
        // shows.
        image.performClick();
        assertEquals(50, image.getImageAlpha());
        assertEquals(View.VISIBLE, box(grid, "p2_back").findViewById(R.id.progressbar).getVisibility());
        waitFor("p2_back downloaded", () -> dot(grid, "p2_back").getVisibility() == View.GONE);
        assertEquals(255, image.getImageAlpha());
        assertEquals(View.GONE, box(grid, "p2_back").findViewById(R.id.progressbar).getVisibility());
        // A finished cell is flipped about its vertical axis, so its Y rotation is no longer 0.
        assertNotEquals(0f, image.getRotationY(), 0f);
        // bi 1: b.png; then each element's "in"
        for (String file : new String[]{"b.png", "shadow.png", "mask_top.png", "badge.png", "mask_bottom.png"}) {
            // Every downloaded file is found in the image loader's disk cache, keyed by the stored
            // base URL plus frame name and file.
            assertTrue(file, CollageApp.IMAGE_LOADER.getDiskCache().get(CollageApp.PREFERENCE_STORED_URL + "p2_back/" + file).exists());
        }
        // Downloaded names are kept in the "download" preference, which is how a later start knows
        // to hide the dot.
        assertEquals("[p2_back]", CollageApp.PREFERENCE.getString("download"));

        library = start();
        RecyclerView again = grid(library);
        // After a restart the dot stays hidden, read back from that preference.
        assertEquals(View.GONE, dot(again, "p2_back").getVisibility());

        // offline: the alert, nothing marked
        setOnline(false);
        // Offline, a tap on an undownloaded frame shows only the alert: no progress bar, no dot
        // change, and no new name stored.
        image(again, "p1_pip").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNoInternet(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, dot(again, "p1_pip").getVisibility());
        assertEquals(View.GONE, box(again, "p1_pip").findViewById(R.id.progressbar).getVisibility());
        assertEquals("[p2_back]", CollageApp.PREFERENCE.getString("download"));
    }

    @Test
    public void openDownloadedFrame() throws Exception {
        Library library = start();
        final RecyclerView grid = grid(library);
        // the screen is left and shown again while the files load: its cells are bound anew, and
        // the pool keeps five of the six frame cells' holders, so p1_pip's, the first, is dropped
        CollageApp.IMAGE_LOADER.pause();
        image(grid, "p1_pip").performClick();
        running.pause().resume();
        // The loader resumes only after the rebind finishes, so the completion has to find
        // p1_pip's current cell.
        waitFor("the cells bound anew", () -> !grid.hasPendingAdapterUpdates());
        CollageApp.IMAGE_LOADER.resume();
        waitFor("p1_pip downloaded", () -> dot(grid, "p1_pip").getVisibility() == View.GONE);
        assertEquals(View.GONE, box(grid, "p1_pip").findViewById(R.id.progressbar).getVisibility());
        assertEquals(255, image(grid, "p1_pip").getImageAlpha());
        // The first tap only downloads; no activity starts.
        assertNull(shadowOf(library).getNextStartedActivity());
        // A second tap on the downloaded frame opens ImagePicker and records the frame's name,
        // mask count and category id in CollageApp.
        image(grid, "p1_pip").performClick();
        assertEquals(ImagePicker.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        assertEquals("p1_pip", CollageApp.FRAME_NAME);
        assertEquals(1, CollageApp.MASK_COUNT);
        assertEquals(4, CollageApp.PRIORITY_ITEM);
    }

    @Test
    public void adViewAdapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray ads = new JSONArray();
        for (int i = 0; i < 5; i++) {
            // 3 has no icon, 4 no link
            ads.put(new JSONObject().put("iconURL", i == 3 ? null : "http://127.0.0.1:8017/collage/files/p1_pip/thum.png")
                    .put("appURL", i == 4 ? null : "https://example.com/app" + i).put("appName", "App " + i).put("appDecription", "About " + i));
        }
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new AdViewAdapter(activity, ads));
        activity.setContentView(list);
        waitFor("five cards", () -> list.getChildCount() == 5);
        int tint = ContextCompat.getColor(activity, R.color.simple_whiteARGB55);
        for (int i = 0; i < 5; i++) {
            final CardView card = (CardView) list.getChildAt(i);
            assertEquals("App " + i, ((TextView) card.findViewById(R.id.appName)).getText().toString());
            assertEquals("About " + i, ((TextView) card.findViewById(R.id.appDesc)).getText().toString());
            // Even-numbered cards get the tinted background and odd ones do not.
            assertEquals(i % 2 == 0, card.getCardBackgroundColor().getDefaultColor() == tint);
            // Ad 3 has no icon to wait for.
            if (i != 3) waitFor("icon " + i, () -> ((ImageView) card.findViewById(R.id.appIcon)).getDrawable() instanceof BitmapDrawable);
        }
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/app1", intent.getDataString());
        // Ad 3 has no icon but still opens its link.
        list.getChildAt(3).performClick();
        assertEquals("https://example.com/app3", shadowOf(activity).getNextStartedActivity().getDataString());
        // Ad 4 has no link, so a tap starts nothing.
        list.getChildAt(4).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateDialog() throws Exception {
        Library library = start();
        grid(library);
        // an unresolvable intent throws, as on a device
        shadowOf(library.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.example.photocollage";
        String market = "market://details?id=com.example.photocollage";
        // Only the web link resolves at first, so the market link cannot be used.
        resolvable(web);

        AlertDialog dialog = rate();
        // "No" closes the dialog, starts nothing and records no rating.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(library).getNextStartedActivity());
        assertFalse(CollageApp.PREFERENCE.getBoolean("ratingGiven"));

        // online, no market app: the web link
        click(rate(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(library).getNextStartedActivity().getDataString());
        assertTrue(CollageApp.PREFERENCE.getBoolean("ratingGiven"));

        // offline, a market app: the market link, nothing stored
        CollageApp.PREFERENCE.setBoolean("ratingGiven", false);
        setOnline(false);
        // Once the market link resolves, it is preferred even offline, and offline no rating is
        // recorded.
        resolvable(market);
        click(rate(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(market, shadowOf(library).getNextStartedActivity().getDataString());
        assertFalse(CollageApp.PREFERENCE.getBoolean("ratingGiven"));
    }

    // ------------------------------------------------------------------ faults

    @Test
    public void frameHelperQueries() throws Exception {
        // Rows are written straight through insertData, bypassing the server.
        FrameHelper helper = new FrameHelper(context());
        SQLiteDatabase db = helper.mDbHelper.getWritableDatabase();
        String[][] rows = {{"b_a", "4", "2", "b"}, {"s_a", "4", "2", "s"}, {"p_a", "4", "2", "p"}, {"p_b", "4", "10", "p"},
                {"s_b", "4", "1", "s"}, {"p_c", "5", "1", "p"}};
        for (String[] row : rows) {
            FrameGetterSetter frame = new FrameGetterSetter();
            frame.setName(row[0]);
            frame.setCategory(row[1]);
            frame.setPhoto(row[2]);
            frame.setType(row[3]);
            helper.insertData(frame, db);
        }
        // The database is closed so its next open uses the cursor factory set below, which records
        // every cursor the queries create.
        db.close();
        final List<Cursor> cursors = new ArrayList<>();
        helper.mDbHelper.setOpenParams(new SQLiteDatabase.OpenParams.Builder().setCursorFactory((d, driver, table, query) -> {
            cursors.add(new SQLiteCursor(driver, table, query));
            return cursors.get(cursors.size() - 1);
        }).build());
        // groups by photo count as a number (10 after 2), p then s then b in a group
        assertEquals("{1=[s_b], 2=[p_a, s_a, b_a], 10=[p_b]}", helper.getNameByCategoryAndPhotoAndType("4", "All").toString());
        assertEquals("{1=[s_b], 2=[s_a]}", helper.getNameByCategoryAndPhotoAndType("4", "s").toString());
        assertEquals("{1=[p_c]}", helper.getNameByCategoryAndPhotoAndType("5", "All").toString());
        assertEquals("{}", helper.getNameByCategoryAndPhotoAndType("5", "b").toString());
        assertEquals("[p_b]", helper.getNameByCategoryAndPhoto("4", "10").toString());
        assertEquals("[p_b]", helper.getNameByPhoto("10").toString());
        // each query closes its cursor
        assertEquals(6, cursors.size());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    @Test
    public void versionChangeRecreatesTable() throws Exception {
        // a database another version left, with an older table
        File file = context().getDatabasePath(DbHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE frame_Info (_id INTEGER PRIMARY KEY, name TEXT, category TEXT)");
        old.execSQL("INSERT INTO frame_Info (name, category) VALUES ('old', '4')");
        old.setVersion(DbHelper.DATABASE_VERSION + 1);
        old.close();

        FrameHelper helper = new FrameHelper(context());
        // Opening through the helper goes through the version change: the old row is gone, the
        // version is set back to DbHelper's, and the new table accepts a full row.
        assertEquals("{}", helper.getNameByCategoryAndPhotoAndType("4", "All").toString());
        FrameGetterSetter frame = new FrameGetterSetter();
        frame.setName("s_new");
        frame.setCategory("4");
        frame.setPhoto("1");
        frame.setType("s");
        SQLiteDatabase db = helper.mDbHelper.getWritableDatabase();
        assertEquals(DbHelper.DATABASE_VERSION, db.getVersion());
        assertNotEquals(-1, helper.insertData(frame, db));
        assertEquals("{1=[s_new]}", helper.getNameByCategoryAndPhotoAndType("4", "All").toString());
    }

    @Test
    public void serviceCallFailsWithNull() throws Exception {
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // the first call cannot connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("password", "password"));
        pairs.add(new BasicNameValuePair("cache", "0"));
        HttpServiceHandler handler = new HttpServiceHandler();
        // A refused connection makes the call return null rather than throw.
        assertNull(handler.makeServiceCall("http://127.0.0.1:" + port + "/collage/frames", HttpServiceHandler.POST, pairs));
        // an error status (a wrong password is refused with 403)
        pairs.set(0, new BasicNameValuePair("password", "wrong"));
        assertNull(handler.makeServiceCall(CollageApp.URL, HttpServiceHandler.POST, pairs));
    }

    // ------------------------------------------------------------------ helpers

    /** The grid of the shown tab, once its adapter is built and laid out and the tab's posted refresh has run. */
    static RecyclerView grid(final Library library) throws Exception {
        // mAdapter is static, so a non-null value alone could come from an earlier start; the grid
        // must also exist and have children.
        waitFor("the grid", () -> LibraryListAndGridViewFragment.mAdapter != null
                && library.findViewById(R.id.recyclerViewInDownloadList) != null
                && ((RecyclerView) library.findViewById(R.id.recyclerViewInDownloadList)).getChildCount() > 0);
        // Runs the main-looper tasks the tab posts, so the refreshed grid is what callers read.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return library.findViewById(R.id.recyclerViewInDownloadList);
    }

    /** Headers' titles and cells' frame names, in list order. */
    static List<String> shown(RecyclerView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            TextView header = child.findViewById(R.id.headerTextView);
            // A frame cell has no header text view; its name is read from its progress bar's tag.
            shown.add(header != null ? header.getText().toString() : (String) child.findViewById(R.id.progressbar).getTag());
        }
        return shown;
    }

    /**
     * The cell is the progress bar's parent. Only laid-out children are searched, so a frame
     * scrolled off screen is reported as missing.
     */
    static View box(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View progress = grid.getChildAt(i).findViewById(R.id.progressbar);
            if (progress != null && name.equals(progress.getTag())) return (View) progress.getParent();
        }
        throw new AssertionError("no cell " + name);
    }

    static ImageView image(RecyclerView grid, String name) {
        return box(grid, name).findViewById(R.id.imageViewGrid);
    }

    static View dot(RecyclerView grid, String name) {
        return box(grid, name).findViewById(R.id.smallBlueCircle);
    }

    /**
     * Joins the children's texts with single spaces, for example "1 2 3".
     */
    static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.append(i > 0 ? " " : "").append(((TextView) group.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /**
     * Reads the frame table directly, bypassing FrameHelper, so the stored rows can be checked on
     * their own.
     */
    static String rows() {
        List<String> rows = new ArrayList<>();
        Cursor cursor = new DbHelper(context()).getReadableDatabase()
                .rawQuery("SELECT name, category, photo, type FROM frame_Info ORDER BY name", null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
        }
        cursor.close();
        return rows.toString();
    }

    /**
     * Returns the drawable resource an ImageView's drawable was created from, as recorded by
     * Robolectric.
     */
    static int resource(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a filter icon and waits for the rebuilt grid to show the expected list. */
    static void filter(final Library library, int id, int selected, String... expected) throws Exception {
        final List<String> list = Arrays.asList(expected);
        library.findViewById(id).performClick();
        // Rebuilding is asynchronous, so the test waits until the grid matches the expected list.
        waitFor(list.toString(), () -> list.equals(shown(grid(library))));
        // The tapped icon must show its selected "0" drawable.
        if (selected != 0) assertEquals(selected, resource(library, id));
    }

    static void assertNoInternet(android.app.Dialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.network_problem),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** The no-internet alert is up; OK hides the loading overlay and back then leaves. */
    static void okNoInternet(Library library) {
        // The alert is posted, so the looper is drained before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNoInternet(alert);
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(alert.isShowing());
        // Back after OK finishes the screen, so no stuck loading state is left.
        assertNotEquals(View.VISIBLE, Library.progressView.getVisibility());
        library.onBackPressed();
        assertTrue(library.isFinishing());
    }

    /** A dialog button's listener runs from the main looper, as on a device. */
    static void click(AlertDialog dialog, int which) {
        // Idling after the click runs the listener and whatever it posts before the caller checks
        // the result.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog rate() {
        // The rate dialog is opened through the static adapter, so grid() must have run first.
        LibraryListAndGridViewFragment.mAdapter.rateUsDialog();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.rate_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    static void resolvable(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // The package name is built from the URI's first four characters, so the web and market
        // handlers get different packages.
        info.activityInfo.packageName = "app." + uri.substring(0, 4);
        info.activityInfo.name = "Viewer";
        // Registers a handler only for a VIEW intent with exactly this URI, so an intent with any
        // other data stays unresolvable.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }
}
