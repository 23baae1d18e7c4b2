package app.collage.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.TreeMap;

public class FrameHelper {

    public DbHelper mDbHelper;
    Context context;
    String[] projection = {DbStructure.FrameInfo._ID,
            DbStructure.FrameInfo.COLUMN_FRAME_NAME,
            DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY,
            DbStructure.FrameInfo.COLUMN_FRAME_PHOTO,
            DbStructure.FrameInfo.COLUMN_FRAME_TYPE
    };

    public FrameHelper(Context context) {
        this.context = context;
        mDbHelper = new DbHelper(context);
    }

    /**
     * Takes the caller's open database so many inserts can share one connection or transaction;
     * this method never closes it.
     */
    public long insertData(FrameGetterSetter setter, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_NAME, setter.getName());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY, setter.getCategory());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_PHOTO, setter.getPhoto());
        values.put(DbStructure.FrameInfo.COLUMN_FRAME_TYPE, setter.getType());

        // Insert the new row, returning the primary key value of the new row
        long newRowId = db.insert(DbStructure.FrameInfo.TABLE_FRAME, null, values);

        // Returns -1 when the insert fails instead of throwing.
        return newRowId;
    }

    public ArrayList<String> getNameByCategoryAndPhoto(String category, String photo) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sortOrder = null;
        // Define 'where' part of query.
        final String TABLE_SELECTION = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY
                + "= ? AND " +
                DbStructure.FrameInfo.COLUMN_FRAME_PHOTO + "= ?";
        // Specify arguments in placeholder order.
        final String[] TABLE_ARGS = new String[]{category, photo};

        String[] column = new String[]{DbStructure.FrameInfo.COLUMN_FRAME_NAME};

        Cursor cursor = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,  // The table to query
                column,             // The array of columns to return (pass null to get all)
                TABLE_SELECTION,              // The columns for the WHERE clause
                TABLE_ARGS,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        ArrayList<String> allData = new ArrayList<>();

        // moveToFirst() is false on an empty result, so no matches yield an empty list, not null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                allData.add(cursorToName(cursor));
            } while (cursor.moveToNext());
        }
        // The cursor and the database are both closed; callers must not reuse this connection
        // after the call returns.
        cursor.close();
        db.close();
        return allData;
    }

    public ArrayList<String> getNameByPhoto(String photo) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Define 'where' part of query.
        final String TABLE_SELECTION = DbStructure.FrameInfo.COLUMN_FRAME_PHOTO +
                " = ?";
        // Specify arguments in placeholder order.
        final String[] TABLE_ARGS = new String[]{photo};

        String[] column = new String[]{DbStructure.FrameInfo.COLUMN_FRAME_NAME};

        Cursor cursor = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,  // The table to query
                column,             // The array of columns to return (pass null to get all)
                TABLE_SELECTION,              // The columns for the WHERE clause
                TABLE_ARGS,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        ArrayList<String> allData = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                allData.add(cursorToName(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allData;
    }

    public TreeMap<Integer, ArrayList> getNameByCategoryAndPhotoAndType(String category, String type) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // SQLite orders rows by the mapped letter: 'p' rows first, then 's', then 'b'; any other
        // type maps to NULL and sorts before them.
        String sortOrder = "case type when 'p' then 'a' when 's' then 'b' when 'b' then 'c' end";
        // Define 'where' part of query.
        final String TABLE_SELECTION;
        // Specify arguments in placeholder order.
        final String[] TABLE_ARGS;
        // "All" is a sentinel that drops the type filter; type must not be null or equals()
        // throws.
        if (type.equals("All")) {
            TABLE_SELECTION = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY +
                    " = ?";
            // Specify arguments in placeholder order.
            TABLE_ARGS = new String[]{category};
        } else {
            TABLE_SELECTION = DbStructure.FrameInfo.COLUMN_FRAME_CATEGORY +
                    " = ? AND " +
                    DbStructure.FrameInfo.COLUMN_FRAME_TYPE + " = ?";
            // Specify arguments in placeholder order.
            TABLE_ARGS = new String[]{category, type};
        }

        String[] column = new String[]{DbStructure.FrameInfo.COLUMN_FRAME_NAME,
                DbStructure.FrameInfo.COLUMN_FRAME_PHOTO};

        Cursor c = db.query(
                DbStructure.FrameInfo.TABLE_FRAME,  // The table to query
                column,             // The array of columns to return (pass null to get all)
                TABLE_SELECTION,              // The columns for the WHERE clause
                TABLE_ARGS,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        TreeMap<Integer, ArrayList> allData = new TreeMap<>();

        // A category with no rows returns an empty map rather than null.
        if (c != null && c.moveToFirst()) {
            do {
                // The photo TEXT is read back as an int key, so the TreeMap groups names by photo
                // in ascending numeric order.
                int photo = c.getInt(1);
                String name = c.getString(0);
                // First name seen for a photo creates its list; later rows append, so order within
                // a list follows the type sort above.
                if (allData.get(photo) == null)
                    allData.put(photo, new ArrayList<String>());
                allData.get(photo).add(name);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return allData;
    }

    /**
     * Column indexes assume a cursor built with the full projection order: _ID, name, category,
     * photo, type.
     */
    FrameGetterSetter cursorToGetterSetter(Cursor cursor) {

        FrameGetterSetter setter = new FrameGetterSetter();
        setter.setId(cursor.getString(0));
        setter.setName(cursor.getString(1));
        setter.setCategory(cursor.getString(2));
        setter.setPhoto(cursor.getString(3));
        setter.setType(cursor.getString(4));
        return setter;
    }

    /**
     * Reads column 0, so it only works for queries whose first selected column is name.
     */
    String cursorToName(Cursor cursor) {

        return cursor.getString(0);
    }

    public void deleteAll() {
        // Deletes every row through the readable handle, which is normally the same writable
        // connection; the table itself remains.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        db.delete(DbStructure.FrameInfo.TABLE_FRAME, null, null);

        db.close();
    }
}
