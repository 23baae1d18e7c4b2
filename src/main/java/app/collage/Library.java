/*
 * Shows a library of frames in tabs, one tab per stored category, with filters by frame shape. On
 * the first resume, if the device is online and no fetch has succeeded in this process,
 * GetDataViaAsyncTask posts to CollageApp.URL and replaces the stored preferences, the SQLite rows
 * and the image caches with the response. DataSetOnView then loads the stored strings into
 * CollageApp statics and starts setTabViewViaAsyncTask, which adds the tabs and creates
 * PagerAdapter. The adapter's constructor fills CollageApp.LIST_OF_TREE_MAP through getHashMap,
 * and the fragments read that shared static state. The filter buttons change CollageApp.SELECTED,
 * rebuild those maps and refresh the pager.
 */
package app.collage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.collage.Utils.CollageApp;
import app.collage.Utils.ConnectionDetector;
import app.collage.Utils.CustomViewPager;
import app.collage.Utils.HttpServiceHandler;
import app.collage.sqllite.FrameGetterSetter;
import app.collage.sqllite.FrameHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Library extends AppCompatActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Static so that the static noInternetAlertShowing can hide it; it is the loading overlay, and
     * onBackPressed reads its visibility.
     */
    static View progressView;
    /**
     * Holds the index of the last selected tab; it stays null until onTabSelected first runs.
     */
    public static Integer POS_TAB;
    TabLayout tabLayout;
    CustomViewPager viewpager;
    PagerAdapter pagerAdapter;
    TextView mainTxt;
    static RelativeLayout relativeLayoutForStack;
    /**
     * Makes the fetch or load in onResume run once per activity instance, so returning from
     * another screen does not rebuild the tabs.
     */
    boolean firstTimeOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is inflated into the
        // fullscreen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_list);

        mainTxt = findViewById(R.id.maintext);
        relativeLayoutForStack = findViewById(R.id.relativeLayout);
        // The stack panel starts hidden; only the stackImageButton case in onClick shows it, and
        // onTabSelected hides it again.
        relativeLayoutForStack.setVisibility(View.GONE);


      /* Inflate background process layout */
        progressView = ((LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.background_process, findViewById(R.id.main_layout), false);
        ((RelativeLayout) findViewById(R.id.main_layout)).addView(progressView);

        // These six views all route to onClick, which tells them apart by view id.
        findViewById(R.id.squre).setOnClickListener(this);
        findViewById(R.id.portrait).setOnClickListener(this);
        findViewById(R.id.banner).setOnClickListener(this);
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.myBackButton).setOnClickListener(this);
        findViewById(R.id.stackImageButton).setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);

        viewpager = findViewById(R.id.pager);
        viewpager.setOffscreenPageLimit(0);


        // Swiping is disabled below, so selecting a tab is the only way to change pages;
        // setTabViewViaAsyncTask later links page changes back to the tab indicator.
        tabLayout.addOnTabSelectedListener(this);
        // disable manual swipe
        viewpager.setPagingEnabled(false);


        // The heading follows the current category id: 0, 1 and 2 each have a title string, and
        // any other value leaves the text from the layout.
        switch (CollageApp.PRIORITY_ITEM) {
            case 0:
                mainTxt.setText(getResources().getString(R.string.title_love));
                break;
            case 1:
                mainTxt.setText(getResources().getString(R.string.title_frame));
                break;
            case 2:
                mainTxt.setText(getResources().getString(R.string.title_xmas));
                break;
        }


    }

    /**
     * The listener is attached after loadAd is called; the banner is shown only when an ad loads
     * and is hidden when loading fails.
     */
    void loadAds() {
        ((AdView) findViewById(R.id.adViewLibraryList)).loadAd(new AdRequest.Builder().build());
        ((AdView) findViewById(R.id.adViewLibraryList)).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.adViewLibraryList).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                findViewById(R.id.adViewLibraryList).setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // These shared counters and the horizontal list are reset on every resume, including a
        // return from another screen, not only on the first one.
        CollageApp.MASK_COUNT = 0;
        CollageApp.HORIZONTAL_LIST.clear();
        CollageApp.COUNT = 0;
        if (firstTimeOnly) {
            if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {

                // SERVER_CALL is 0 until a server response parses in this process; after that, new
                // instances build from the stored data and skip the network.
                if (CollageApp.SERVER_CALL == 0) {


                    new GetDataViaAsyncTask().execute();

                } else {
                    DataSetOnView();

                    // Ads are requested here only on the stored-data path; the fetch path requests
                    // them in GetDataViaAsyncTask.onPostExecute.
                    loadAds();
                }
            } else {

                // When offline, tabs are built only if an earlier successful fetch stored data;
                // the network alert is shown in both cases.
                if (CollageApp.PREFERENCE.getBoolean("isFirstTimeCalledOnServer")) {
                    DataSetOnView();
                }
                noInternetAlertShowing(this);
            }
            firstTimeOnly = false;

        }

        // Refreshes the fragment's shared adapter on every resume, so changes made on other
        // screens appear in the list.
        if (LibraryListAndGridViewFragment.mAdapter != null)
            LibraryListAndGridViewFragment.mAdapter.notifyDataSetChanged();
    }


    /**
     * Every click first resets all four filter indicators to their plain state; each filter case
     * then highlights only its own button.
     */
    @Override
    public void onClick(View view) {

        ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square);
        ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner);
        ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait);
        ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_black));

        switch (view.getId()) {
            case R.id.squre:

                // SELECTED codes are 0 for all, 1 for portrait, 2 for square and 3 for banner;
                // getHashMap turns 1, 2 and 3 into the type letters "p", "s" and "b".
                CollageApp.SELECTED = 2;
                ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square0);
                // The maps are rebuilt before notifyDataSetChanged, because getItemPosition
                // returns POSITION_NONE and each page is recreated to read the new maps.
                getHashMap(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.portrait:
                CollageApp.SELECTED = 1;

                ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait0);
                getHashMap(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();

                break;
            case R.id.banner:
                CollageApp.SELECTED = 3;
                ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner0);
                getHashMap(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.all:
                CollageApp.SELECTED = 0;
                ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_blue));
                getHashMap(tabLayout.getTabCount());
                pagerAdapter.notifyDataSetChanged();
                break;
            case R.id.myBackButton:
                finish();
                break;

            case R.id.stackImageButton:
                // The stack panel toggles only once data has been stored and its tabs are built,
                // as its filters refresh the pager. Its case re-highlights the current filter,
                // because the reset above cleared every icon.
                if (CollageApp.PREFERENCE.getBoolean("isFirstTimeCalledOnServer") && pagerAdapter != null) {
                    // Each click flips the panel between GONE and VISIBLE.
                    relativeLayoutForStack.setVisibility(relativeLayoutForStack.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    switch (CollageApp.SELECTED) {
                        case 0:

                            ((TextView) findViewById(R.id.all)).setTextColor(ContextCompat.getColor(this, R.color.simple_blue));

                            break;
                        case 1:

                            ((ImageView) findViewById(R.id.portrait)).setImageResource(R.drawable.ic_portrait0);

                            break;
                        case 2:

                            ((ImageView) findViewById(R.id.squre)).setImageResource(R.drawable.ic_square0);

                            break;
                        case 3:

                            ((ImageView) findViewById(R.id.banner)).setImageResource(R.drawable.ic_banner0);

                            break;
                    }
                }


                break;


        }


    }


    @Override
    public void onBackPressed() {

        // block back while loading and still online
        if (progressView.getVisibility() == View.VISIBLE) {
            if (!new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }


    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // Maps the tab position to a category id through the stored priority array; for
            // example, with priority ["4","7"], tab 1 sets PRIORITY_ITEM to 7. If parsing fails,
            // the previous value stays.
            CollageApp.PRIORITY_ITEM = new JSONArray(CollageApp.PREFERENCE_STORED_PRIORITY).getInt(tab.getPosition());
        } catch (Exception e) {

        }

        viewpager.setCurrentItem(tab.getPosition());
        relativeLayoutForStack.setVisibility(View.GONE);
        POS_TAB = tab.getPosition();
        // The adapter refresh is posted to run 100 ms later on the main thread, instead of inside
        // this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LibraryListAndGridViewFragment.mAdapter != null)
                    LibraryListAndGridViewFragment.mAdapter.notifyDataSetChanged();
            }
        }, 100);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        viewpager.setCurrentItem(tab.getPosition());

    }

    /**
     * Copies the stored response strings into CollageApp statics; the review list is read only
     * when the current time is past a fixed parsed date, otherwise it stays empty.
     */
    void DataSetOnView() {

        CollageApp.PREFERENCE_STORED_LIST = CollageApp.PREFERENCE.getString("list");
        CollageApp.PREFERENCE_STORED_URL = CollageApp.PREFERENCE.getString("url");
        CollageApp.PREFERENCE_STORED_CATEGORY = CollageApp.PREFERENCE.getString("category");
        CollageApp.PREFERENCE_STORED_PRIORITY = CollageApp.PREFERENCE.getString("priority");
        CollageApp.PREFERENCE_DOWNLOAD_IMAGES = CollageApp.PREFERENCE.getString("download");
        CollageApp.PREFERENCE_REVIEW_IMAGES = ""; // initialize if after 05 May 2017 then proceed;
        try {
            String string_date = "2017-05-05";
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date d = f.parse(string_date);
            // compareTo returns a positive number only when the current time is later than the
            // parsed date.
            if ((new Date().compareTo(d)) > 0) {
                CollageApp.PREFERENCE_REVIEW_IMAGES = CollageApp.PREFERENCE.getString("review");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The download list is parsed only while it is null, so it is filled once per process;
        // later calls keep the existing list.
        if (CollageApp.DOWNLOAD_IMAGES == null) {

            CollageApp.DOWNLOAD_IMAGES = new ArrayList();
            if (CollageApp.PREFERENCE_DOWNLOAD_IMAGES != null) {
                try {
                    JSONArray jsonArray = new JSONArray(CollageApp.PREFERENCE_DOWNLOAD_IMAGES);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CollageApp.DOWNLOAD_IMAGES.add(jsonArray.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Tab building runs as a separate task; the tabs and the adapter appear only in its
        // onPostExecute.
        new setTabViewViaAsyncTask().execute();


    }


    /**
     * Each key of the list object becomes one row: the name is the key, the category and photo
     * come from the "c" and "im" fields of the key's first entry, and the type is the key's first
     * character. For example, key "p12" gives type "p", which matches the portrait filter in
     * getHashMap.
     */
    void insertDataInDB(JSONObject jsonObject) {

        Iterator<String> iter = jsonObject.keys();
        SQLiteDatabase sqLiteDatabase;
        FrameHelper frameHelper = new FrameHelper(Library.this);
        try {
            sqLiteDatabase = frameHelper.mDbHelper.getWritableDatabase();
            // All inserts share one transaction, which is marked successful only after the loop
            // finishes.
            sqLiteDatabase.beginTransaction();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                // A key whose array is empty throws here, which stops the loop before
                // setTransactionSuccessful is reached.
                JSONObject firstEntry = jsonArray.getJSONObject(0);
                FrameGetterSetter myFrame = new FrameGetterSetter();
                myFrame.setName(key);
                myFrame.setCategory(firstEntry.getString("c"));
                myFrame.setPhoto(firstEntry.getString("im"));
                myFrame.setType(String.valueOf(key.charAt(0)));
                frameHelper.insertData(myFrame, sqLiteDatabase);
            }
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();

        } catch (Exception e) {

        }
    }

    /**
     * Builds one TreeMap per tab in tab order; entry i is queried with the category id at
     * PROPERTIES index i. Each call replaces the whole list, so the fragments read the current
     * filter.
     */
    void getHashMap(int tabCount) {
        CollageApp.LIST_OF_TREE_MAP = new ArrayList<>();
        for (int i = 0; i < tabCount; i += 1) {
            FrameHelper frameHelper = new FrameHelper(Library.this);
            TreeMap<Integer, ArrayList> integerArrayListTreeMap;
            if (CollageApp.SELECTED == 0)
                integerArrayListTreeMap = frameHelper.getNameByCategoryAndPhotoAndType(String.valueOf(CollageApp.PROPERTIES.get(i)), "All");
            else {
                // If SELECTED is outside 1 to 3, the type stays an empty string.
                String string_type = "";
                switch (CollageApp.SELECTED) {
                    case 1:
                        string_type = "p";
                        break;
                    case 2:
                        string_type = "s";
                        break;
                    case 3:
                        string_type = "b";
                        break;
                }

                integerArrayListTreeMap = frameHelper.getNameByCategoryAndPhotoAndType(String.valueOf(CollageApp.PROPERTIES.get(i)), string_type);
            }
            CollageApp.LIST_OF_TREE_MAP.add(integerArrayListTreeMap);

        }
    }


    /**
     * A static method, so callers with any Context can use it. The dialog cannot be cancelled, so
     * the user must press OK, which dismisses it and hides the overlay.
     */
    public static void noInternetAlertShowing(final Context con) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con, R.style.notificationDialog);
        alertDialogBuilder.setMessage(con.getResources().getString(R.string.network_problem))
                .setCancelable(false)
                .setPositiveButton(con.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        progressView.setVisibility(View.INVISIBLE);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * The page count is fixed when the adapter is built; the constructor also rebuilds the per-tab
     * maps, so they exist before the first fragment is created.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            System.out.println("Start time => " + Calendar.getInstance().getTime());
            getHashMap(mNumOfTabs);
            System.out.println("End time => " + Calendar.getInstance().getTime());
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which is how
            // a filter change reaches the fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return LibraryListAndGridViewFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * Reads the category array in the background and appends the priority at the same index to
     * PROPERTIES, so the category ids line up with the tabs. It also finds which tab holds the
     * current category; for example, with priority [3,5,9] and PRIORITY_ITEM 5, iThElement becomes
     * 1. If nothing matches, iThElement stays 0.
     */
    class setTabViewViaAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {
        int iThElement = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressView.getVisibility() != View.VISIBLE) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> arrayListCategory = new ArrayList<>();
            try {
                // If the priority array is shorter than the category array, getInt throws and the
                // catch returns only the categories read so far.
                int totalLength = new JSONArray(CollageApp.PREFERENCE_STORED_CATEGORY).length();
                for (int i = 0; i < totalLength; i++) {
                    arrayListCategory.add(new JSONArray(CollageApp.PREFERENCE_STORED_CATEGORY).get(i).toString());
                    CollageApp.PROPERTIES.add(new JSONArray(CollageApp.PREFERENCE_STORED_PRIORITY).getInt(i));
                }
                JSONArray priorityJsonArray = new JSONArray(CollageApp.PREFERENCE_STORED_PRIORITY);

                for (int i = 0; i < (arrayListCategory.size()); i++) {
                    // A later match overwrites an earlier one, so the last index with an equal id
                    // is chosen.
                    if (priorityJsonArray.getInt(i) == CollageApp.PRIORITY_ITEM)
                        iThElement = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return arrayListCategory;
        }

        @Override
        protected void onPostExecute(ArrayList<String> arrayListCategory) {
            super.onPostExecute(arrayListCategory);
            for (int i = 0; i < arrayListCategory.size(); i++) {

                tabLayout.addTab(tabLayout.newTab().setText(arrayListCategory.get(i)));
            }
            // The adapter is created after the tabs are added, so its page count equals the number
            // of tabs.
            pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewpager.setAdapter(pagerAdapter);
            viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // Selecting the tab calls onTabSelected, which sets PRIORITY_ITEM and moves the pager
            // to the matching page.
            tabLayout.getTabAt(iThElement).select();
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the request and, when the response has success 1, clears the old rows, preferences and
     * image caches before storing the new values. SERVER_CALL becomes 1 whenever the response
     * parses, even without success 1; in that case DataSetOnView runs on the data stored earlier.
     */
    class GetDataViaAsyncTask extends AsyncTask<Void, Void, Void> {


        String string;

        @Override
        protected Void doInBackground(Void... params) {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("password", "password"));
            // Sends the "cache" integer saved from the last successful response.
            nameValuePairs.add(new BasicNameValuePair("cache", "" + CollageApp.PREFERENCE.getInteger("cache")));
            HttpServiceHandler httpServiceHandler = new HttpServiceHandler();
            string = httpServiceHandler.makeServiceCall(CollageApp.URL, HttpServiceHandler.POST, nameValuePairs);
            JSONObject jsonObject;
            if (string != null) {
                try {
                    jsonObject = new JSONObject(string);
                    if (jsonObject.getInt("success") == 1) {
                        FrameHelper frameHelper = new FrameHelper(Library.this);
                        // Old rows and preferences are cleared first, so rows from an earlier
                        // response do not mix with the new ones.
                        frameHelper.deleteAll();
                        CollageApp.PREFERENCE.clearPreference();
                        CollageApp.IMAGE_LOADER.clearDiskCache();
                        CollageApp.IMAGE_LOADER.clearMemoryCache();
                        CollageApp.PREFERENCE.setInteger("cache", jsonObject.getInt("cache"));
                        CollageApp.PREFERENCE.setString("url", jsonObject.getString("url"));
                        CollageApp.PREFERENCE.setString("list", jsonObject.getString("list"));
                        // Priority holds one category id per category, in the same order; getInt
                        // turns a string such as "4" into 4.
                        CollageApp.PREFERENCE.setString("priority", jsonObject.getJSONArray("priority").toString());
                        CollageApp.PREFERENCE.setString("category", jsonObject.getJSONArray("category").toString());
                        CollageApp.PREFERENCE.setString("review", jsonObject.getJSONArray("review").toString());
                        JSONObject listJsonObject = jsonObject.getJSONObject("list");
                        insertDataInDB(listJsonObject);
                        // The flag is set last, after the insert returns; it allows building from
                        // stored data when offline and allows the stack panel to open.
                        CollageApp.PREFERENCE.setBoolean("isFirstTimeCalledOnServer", true);
                    }
                    // Set for any response that parses, whatever its success value; only a parse
                    // failure or a null response sets 0.
                    CollageApp.SERVER_CALL = 1;
                } catch (JSONException e) {
                    CollageApp.SERVER_CALL = 0;
                }

            } else {
                CollageApp.SERVER_CALL = 0;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // DataSetOnView runs on the main thread here, because it starts another AsyncTask
            // whose onPostExecute changes the views.
            if (CollageApp.SERVER_CALL == 1) {
                DataSetOnView();
            } else {

                noInternetAlertShowing(Library.this);
            }
            // Ads are requested whether or not the fetch succeeded.
            loadAds();
        }

    }



}
