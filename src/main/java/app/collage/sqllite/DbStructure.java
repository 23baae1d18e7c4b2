/*
 * Holds the SQL text and column names for the single frame table that DbHelper creates and drops.
 */
package app.collage.sqllite;

import android.provider.BaseColumns;

public final class DbStructure {
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * Concatenation yields "CREATE TABLE frame_Info (_id INTEGER PRIMARY KEY,name TEXT,category
     * TEXT,photo TEXT,type TEXT )", with _id taken from BaseColumns.
     */
    public static final String SQL_CREATE_FRAME_INFO = "CREATE TABLE " + FrameInfo.TABLE_FRAME +
            " (" + FrameInfo._ID + " INTEGER PRIMARY KEY," +
            FrameInfo.COLUMN_FRAME_NAME + TEXT_TYPE + COMMA_SEP +
            FrameInfo.COLUMN_FRAME_CATEGORY + TEXT_TYPE + COMMA_SEP +
            FrameInfo.COLUMN_FRAME_PHOTO + TEXT_TYPE + COMMA_SEP +
            FrameInfo.COLUMN_FRAME_TYPE + TEXT_TYPE +
            " )";

    /**
     * IF EXISTS lets the drop succeed even when the table was never created.
     */
    public static final String SQL_DELETE_FRAME_INFO =
            "DROP TABLE IF EXISTS " + FrameInfo.TABLE_FRAME;

    public static abstract class FrameInfo implements BaseColumns {
        public static final String TABLE_FRAME = "frame_Info";
        public static final String COLUMN_FRAME_ID = "id";
        public static final String COLUMN_FRAME_NAME = "name";
        public static final String COLUMN_FRAME_CATEGORY = "category";
        public static final String COLUMN_FRAME_PHOTO = "photo";
        public static final String COLUMN_FRAME_TYPE = "type";
    }
}
