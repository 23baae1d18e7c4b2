package app.collage.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked picture's Uri into the form HORIZONTAL_LIST holds: "file://" + its file path.
 */
public class RealPathUtil {

    /**
     * A file Uri gives its own path. A content Uri (a MediaStore item, as ACTION_PICK returns) is
     * looked up in its DATA column. When no file path is found, the Uri itself is returned as a
     * string, which the image loader can still open; a null Uri gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        // A file Uri already carries an absolute path, so only the scheme prefix is added. This
        // matches the form the content branch returns.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return "file://" + uri.getPath();
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = null;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // An empty result makes moveToFirst false. The path then stays null and the Uri
                // string is returned.
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // A query that throws also ends in the Uri-string fallback below.
                e.printStackTrace();
            } finally {
                // Closed in finally, so the cursor is released even when the lookup throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path != null) {
                return "file://" + path;
            }
        }

        return uri.toString();
    }
}
