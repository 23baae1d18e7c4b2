package app.collage.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file: the stored catalogue, the downloaded frames and the flags
 * Library keeps between starts.
 */
public class CollagePreference {

    public static final String PREFERENCE_NAME = "collage_preference";

    private final SharedPreferences sharedPreferences;

    public CollagePreference(Context context) {
        // MODE_PRIVATE: only this app reads the file.
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never stored.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Returns 0 when the key was never stored, so the first catalogue request posts cache 0.
     */
    public int getInteger(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setString(String key, String value) {
        // commit writes to disk before returning, so a caller on the main thread waits for it; its
        // result is not checked.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public void setInteger(String key, int value) {
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Removes every stored key.
     */
    public void clearPreference() {
        // The flags go too, so the next read of each gives its default.
        sharedPreferences.edit().clear().commit();
    }
}
