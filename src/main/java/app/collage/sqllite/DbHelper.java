/*
 * Opens the frame database through Android's SQLiteOpenHelper, creating the frame table the first
 * time it is opened. Any version change, up or down, drops that table and recreates it empty, so
 * stored rows are lost.
 */
package app.collage.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising or lowering this value makes the next open run onUpgrade or onDowngrade.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "picaso.db";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DbStructure.SQL_CREATE_FRAME_INFO);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DbStructure.SQL_DELETE_FRAME_INFO);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
