package app.collage.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * State shared between the Magic screens, which hand it to each other through these static
 * fields, and two small helpers.
 */
public class Utils {

    /**
     * The photo the user picked, already scaled down; Effects_Activity crops its working copies
     * from it.
     */
    public static Bitmap originalBits;

    /**
     * Path of the selected pack's zip file.
     */
    public static String packPath;

    /**
     * Base address from the manifest's "url"; thumbnails and pack zips live under it.
     */
    public static String Url;

    /**
     * The themes of the manifest saved on the previous run, by id, or null when there is none or
     * the screen is offline.
     */
    public static HashMap<String, JSONObject> storedThemes;

    /**
     * Reads the whole stream as UTF-8 text and closes it. A null stream gives an empty string,
     * which the JSON parser then rejects with a JSONException.
     */
    public static String convertStreamToString(InputStream is) {
        if (is == null)
            return "";
        StringBuilder builder = new StringBuilder();
        // The buffer size only sets how much is read per call; the result is the same for any
        // size.
        char[] buffer = new char[4096];
        // reader stays null if InputStreamReader could not be made; the finally block then closes
        // the raw stream itself, so the stream is closed on every path.
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, "UTF-8");
            int count;
            while ((count = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }
        } catch (IOException e) {
            // A read error is only logged: the text read up to that point is returned, with no
            // sign that it is cut short.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                else
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Resolves a colour resource on every API level (Resources.getColor(int) is deprecated from
     * API 23).
     */
    public static int getColorWrapper(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
