/*
 * Shows the theme categories in tabs over a view pager, built from a JSON manifest fetched in the
 * background behind a loading dialog. When the fetch succeeds, the manifest's "url" becomes
 * Utils.Url, and the previously saved manifest becomes Utils.storedThemes, which ImageAdapter uses
 * for version checks. The zip folder is wiped when the manifest's "cache" number changes, and the
 * new manifest and number are saved to preferences. When the fetch fails, the saved manifest is
 * shown with no version checks, or, if none exists, an alert closes the screen. The screen also
 * takes an image pick result and handles the back button.
 */
package app.collage.magic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.collage.R;
import app.collage.Utils.CDialog;
import app.collage.Utils.ConnectionDetector;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadStyleActivity extends AppCompatActivity implements View.OnClickListener {

    SlidingTabLayout tabs;
    ViewPager pager;
    TabsPagerAdapter adapter;
    TextView mainText;
    /**
     * Preferences file holding "MainJson", the last good manifest text, and "cache", its cache
     * number.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_style);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad loads, and goes away when loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);


        pager = findViewById(R.id.pager);
        pager.setOffscreenPageLimit(1);
        tabs = findViewById(R.id.tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator color, whatever its position.
                return Utils.getColorWrapper(getApplicationContext(), R.color.tabLayoutColor);
            }
        });
        tabs.setCustomTabView(R.layout.custom_tab, 0);
        // The string argument is ignored, since doInBackground reads the URL given to the
        // constructor.
        new LongOperation(getResources().getString(R.string.main_json)).execute(new String[]{""});
        mainText = findViewById(R.id.maintext);
        findViewById(R.id.backBtnLayout).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the image pick. The picked image is compressed from its file path and
        // then handed to the effects screen through the static Utils field; a pick that gives no
        // file path or no picture opens no effects screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            Utils.originalBits = ImageUtils.getInstance().getCompressedBitmap(getRealPathFromURI(selectedImage));
            if (Utils.originalBits != null)
                startActivity(new Intent(LoadStyleActivity.this, Effects_Activity.class));
        }
    }

    /**
     * Fetches the manifest text on a background thread and gives null when offline or on any
     * error.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        String url;

        public LongOperation(String url) {
            this.url = url;
        }

        /**
         * Kept as a field so the finally block can disconnect it whichever path is taken.
         */
        HttpURLConnection lConnection = null;

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
                // When offline, null is returned without a request, and onPostExecute treats it as
                // a network failure.
                if (cd.isConnectingToInternet()) {
                    lConnection = (HttpURLConnection) new URL(url).openConnection();
                    // Enabling output turns the request into a POST, and the empty body is sent
                    // when the stream is flushed and closed.
                    lConnection.setDoOutput(true);
                    DataOutputStream lDataOutputStream = new DataOutputStream(lConnection.getOutputStream());
                    lDataOutputStream.flush();
                    lDataOutputStream.close();
                    // The code is not checked, but for an error status getInputStream throws, and
                    // the catch turns that into a null result.
                    lConnection.getResponseCode();
                    BufferedReader lBufferedReader = new BufferedReader(new InputStreamReader(lConnection.getInputStream()));
                    StringBuffer lBuffer = new StringBuffer();
                    String lResponse = null;
                    // readLine drops line breaks, so the lines are joined without separators,
                    // which leaves JSON text valid.
                    while ((lResponse = lBufferedReader.readLine()) != null) {
                        lBuffer.append(lResponse);
                    }
                    lBufferedReader.close();
                    return lBuffer.toString();
                }
                return null;
            } catch (Exception e) {
                System.out.println("LoadStyleActivity.LongOperation.doInBackground()" + e);
            } finally {
                if (lConnection != null)
                    lConnection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    Utils.Url = json.getString("url");
                    // The old manifest is read before it is overwritten below, so storedThemes
                    // holds the previous versions for ImageAdapter to compare.
                    String temp = sharedpreferences.getString("MainJson", null);
                    Utils.storedThemes = convertJsonArrayToMap(temp);
                    // On first run the stored default is 0, so a manifest with cache 3 clears the
                    // whole zip folder.
                    if (sharedpreferences.getInt("cache", 0) != json.getInt("cache")) {
                        File file = new File(getFilesDir().toString() + "/" + getResources().getString(R.string.zip_folder));
                        deleteDir(file);
                    }
                    // The adapter is built only after Utils.Url is set, because thumbnail URLs
                    // depend on it.
                    adapter = new TabsPagerAdapter(getSupportFragmentManager(), LoadStyleActivity.this, json.getJSONArray("categories"));
                    pager.setAdapter(adapter);
                    tabs.setViewPager(pager);
                    // Saved only after parsing succeeds, so a broken manifest never replaces the
                    // last good one.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("MainJson", result);
                    editor.putInt("cache", json.getInt("cache"));
                    editor.commit();
                } else {
                    String temp = sharedpreferences.getString("MainJson", null);
                    if (temp != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoadStyleActivity.this, R.style.notificationDialog);
                        builder.setMessage("Network seems to have problems please make sure there is internet connection.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }


                        });
                        builder.create().show();
                        // The saved manifest is shown; storedThemes is set to null so that no
                        // cached zip or thumbnail is removed.
                        JSONObject json = new JSONObject(temp);
                        Utils.Url = json.getString("url");
                        Utils.storedThemes = null;
                        adapter = new TabsPagerAdapter(getSupportFragmentManager(), LoadStyleActivity.this, json.getJSONArray("categories"));
                        pager.setAdapter(adapter);
                        tabs.setViewPager(pager);
                    } else {

                        // With neither a fresh nor a saved manifest, there is nothing to show, and
                        // OK closes the screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoadStyleActivity.this, R.style.notificationDialog);
                        builder.setMessage("Network seems to have problems please make sure there is internet connection.");
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }


                        });
                        builder.create().show();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A fresh manifest that cannot be used is taken as no answer: the saved one shows,
                // or the screen closes, with the network alert.
                if (result != null)
                    onPostExecute(null);
            }
            CDialog.hideLoading();
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here is hidden at the end of onPostExecute.
            CDialog.showLoading(LoadStyleActivity.this);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. It reads only the
     * first row, and gives null when the provider returns no cursor, no row or no DATA column.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // loadInBackground runs the query synchronously on the calling thread.
        CursorLoader loader = new CursorLoader(this, contentURI, filePathColumn, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null)
            return null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst())
                result = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backBtnLayout) {
            finish();
        }
    }

    /**
     * Deletes depth first; listFiles gives null for a plain file or a missing path, so those are
     * deleted directly, and failed deletes are ignored.
     */
    void deleteDir(File dir) {
        File[] list = dir.listFiles();
        if (list != null)
            for (File f : list) {
                deleteDir(f);
            }
        dir.delete();
    }

    /**
     * Maps each theme id, across all categories, to its JSON object, and a duplicate id keeps the
     * last one. Null or empty input gives null, and a JSON error returns whatever was added before
     * it.
     */
    public HashMap<String, JSONObject> convertJsonArrayToMap(String jsonS) {
        HashMap<String, JSONObject> map = null;
        try {
            if (!TextUtils.isEmpty(jsonS)) {
                map = new HashMap<String, JSONObject>();
                JSONObject json = new JSONObject(jsonS);
                JSONArray categoryArray = json.getJSONArray("categories");
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONArray themes = categoryArray.getJSONObject(i).getJSONArray("themes");
                    for (int j = 0; j < themes.length(); j++) {
                        JSONObject theme = themes.getJSONObject(j);
                        map.put(theme.getString("id"), theme);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
