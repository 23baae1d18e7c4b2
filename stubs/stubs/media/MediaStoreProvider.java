// Stand-in for the device's media provider (android.provider.MediaStore, authority "media"),
// which Robolectric lacks. A ContentProvider over an in-memory SQLite table of images that
// answers the way the device does for what the app uses:
//  - content://media/<volume>/images/media (MediaStore.Images.Media.EXTERNAL_CONTENT_URI):
//    query the table, insert a row (returns .../images/media/<id>);
//  - content://media/<volume>/images/media/<id>: that one row.
// query builds "SELECT <projection> FROM images WHERE (<selection>) ORDER BY <sortOrder>" with
// the selection inside parentheses, as the device does: ImagePickerListFragment's selection
// "0==0) GROUP BY (bucket_id" relies on it. Selection arguments are bound as parameters.
//
// Registering it (tests and the start runner, which have Robolectric on their class path; this
// file does not reference Robolectric):
//     Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
// Each call makes a new provider with an empty table; then seed photos through the resolver:
// resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values).
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only images URIs match, so any other path, such as video, audio or files, throws
        // IllegalArgumentException here, while the device's media provider serves those tables as
        // well.
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database that lives as long as this provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaStore.Images.Media.DATA + " TEXT, "
                        + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                        + MediaStore.Images.Media.TITLE + " TEXT, "
                        + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                        + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
                        + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                        + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                        + MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> args = new ArrayList<String>();
        String where = whereClause(uri, selection, selectionArgs, args);

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(projection == null || projection.length == 0 ? "*" : TextUtils.join(", ", projection));
        sql.append(" FROM ").append(TABLE);
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            sql.append(" ORDER BY ").append(sortOrder);
        }

        Cursor cursor = helper.getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Adds a row to the images table. As the device does from the file, a row with a DATA path
     * gets its display name, title, bucket (the parent folder: id the hash of its lower-case
     * path, name the folder's name), mime type and dates filled in when the values lack them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis();
        long modified = now;

        String data = row.getAsString(MediaStore.Images.Media.DATA);
        if (data != null) {
            File file = new File(data);
            if (file.exists()) {
                modified = file.lastModified();
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            putIfAbsent(row, MediaStore.Images.Media.DISPLAY_NAME, name);
            putIfAbsent(row, MediaStore.Images.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
            String mime = mimeType(dot >= 0 ? name.substring(dot + 1) : "");
            if (mime != null) {
                putIfAbsent(row, MediaStore.Images.Media.MIME_TYPE, mime);
            }
            File parent = file.getParentFile();
            if (parent != null) {
                if (!row.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
                    row.put(MediaStore.Images.Media.BUCKET_ID,
                            parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                }
                putIfAbsent(row, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
            }
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            row.put(MediaStore.Images.Media.DATE_TAKEN, modified);
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            row.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_MODIFIED)) {
            row.put(MediaStore.Images.Media.DATE_MODIFIED, modified / 1000);
        }

        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        Uri itemUri = ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = whereClause(uri, selection, selectionArgs, args);
        int count = helper.getWritableDatabase().update(TABLE, values, where, args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        String where = whereClause(uri, selection, selectionArgs, args);
        int count = helper.getWritableDatabase().delete(TABLE, where, args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case IMAGE_ID:
                return "vnd.android.cursor.item/image";
            default:
                return null;
        }
    }

    /**
     * The WHERE text for uri and selection, or null for every row: an item Uri restricts to
     * its _id (bound first), and the selection is wrapped in parentheses as the device does.
     * The bound values go to args in the order of their placeholders.
     */
    private static String whereClause(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder();
        switch (MATCHER.match(uri)) {
            case IMAGES:
                break;
            case IMAGE_ID:
                where.append(MediaStore.Images.Media._ID).append(" = ?");
                args.add(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (!TextUtils.isEmpty(selection)) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(').append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return where.length() > 0 ? where.toString() : null;
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    /**
     * Only these five extensions give a MIME type; any other leaves MIME_TYPE unset unless the
     * values carry one, while the device's media provider recognizes many more image types.
     */
    private static String mimeType(String extension) {
        String ext = extension.toLowerCase(Locale.ROOT);
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            return "image/jpeg";
        } else if (ext.equals("png")) {
            return "image/png";
        } else if (ext.equals("gif")) {
            return "image/gif";
        } else if (ext.equals("webp")) {
            return "image/webp";
        } else if (ext.equals("bmp")) {
            return "image/bmp";
        }
        return null;
    }
}
