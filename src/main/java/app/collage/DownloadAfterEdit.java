/*
 * Shows frame thumbnails in a three-column grid and lets the user open a frame in Editing or first
 * download its files. Frame names come from FrameHelper, filtered by photo count and either by the
 * category held in CollageApp.PRIORITY_ITEM or by none when the tab reads "All". The activity's
 * lists and the shared statics in CollageApp tie the steps together. The message handler refills
 * the lists, binds read them, and download callbacks update the stored set and the tile. A frame
 * counts as stored once it is in CollageApp.DOWNLOAD_IMAGES, which is also saved to preferences.
 */
package app.collage;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.collage.Utils.CollageApp;
import app.collage.Utils.ConnectionDetector;
import app.collage.sqllite.FrameHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button and, for a category tab only, the tab title,
 * which toggles between that category and all frames.
 */
public class DownloadAfterEdit extends AppCompatActivity implements View.OnClickListener {

    RecyclerView grid;
    /**
     * imageList holds the frame names the grid shows, in the order FrameHelper returns them.
     */
    ArrayList<String> imageList, cancelImagesList;
    String tabValue;
    /**
     * Names of frames whose files are being fetched; a bind uses it to show the progress bar and
     * dimmed image again on a rebuilt tile.
     */
    ArrayList<String> downloadingImageList;
    /**
     * The category in effect on entry, restored when the tab is toggled back from "All".
     */
    Integer oldPriority;
    /**
     * The density is cast to int, so fractional densities are truncated; for example 2.625 becomes
     * 2 and 1.5 becomes 1.
     */
    int screenDensity;
    RecyclerGridView adapter;

    /**
     * Opens Editing before the normal back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Editing.class));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.downloadview);

        screenDensity = (int) getResources().getDisplayMetrics().density;
        // A missing "tabName" extra leaves tabValue null, which is turned into "All" below.
        if (getIntent().getExtras() != null) {
            tabValue = getIntent().getExtras().getString("tabName");
        }

        //Status Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.title));
        }
        imageList = new ArrayList<>();
        downloadingImageList = new ArrayList<>();
        cancelImagesList = new ArrayList<>();
        // Saved before any toggle, since choosing "All" overwrites PRIORITY_ITEM with -1.
        oldPriority = CollageApp.PRIORITY_ITEM;

        if (tabValue == null)
            tabValue = "All";

        ((TextView) findViewById(R.id.tabname)).setText(tabValue);
        // Tag 1 means the category list is showing and 0 means all frames; onClick reads and flips
        // it.
        findViewById(R.id.tabname).setTag(1);

        // An "All" entry gets no listener, so its title cannot toggle to a category.
        if (!tabValue.equals("All"))
            findViewById(R.id.tabname).setOnClickListener(this);
        findViewById(R.id.myBackButton).setOnClickListener(this);

        // The message only runs after onCreate returns, because it is queued on this thread's
        // looper, so the adapter and grid assigned below already exist when handleMessage uses
        // them.
        if (tabValue.equals("All")) {
            messageHandler.sendEmptyMessage(1);
        } else
            messageHandler.sendEmptyMessage(0);

        adapter = new RecyclerGridView();
        grid = findViewById(R.id.single_images);
        grid.setHasFixedSize(true);
        // Staggered rows let square, tall and wide thumbnails sit in three columns without equal
        // heights.
        grid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(adapter);
        loadAds();
    }

    /** Loads the AdMob banner and shows it only once an ad has loaded **/
    void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findViewById(R.id.adViewDownloadView)).loadAd(adRequest);
        ((AdView) findViewById(R.id.adViewDownloadView)).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.adViewDownloadView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                findViewById(R.id.adViewDownloadView).setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }


    /**
     * Reloads the grid. What 0 selects frames of the current category with the current photo
     * count, and any other value selects every frame with that count. Returning false marks the
     * message as not consumed, which has no further effect here.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            imageList.clear();
            // Clearing the in-progress list drops the progress look from tiles even though file
            // loads already started keep running.
            downloadingImageList.clear();
            cancelImagesList.clear();
            // A new FrameHelper is made for each reload.
            FrameHelper frameHelper = new FrameHelper(DownloadAfterEdit.this);
            if (msg.what == 0) {
                imageList.addAll(frameHelper.getNameByCategoryAndPhoto(
                        String.valueOf(CollageApp.PRIORITY_ITEM),
                        String.valueOf(CollageApp.MASK_COUNT)));
            } else {
                imageList.addAll(frameHelper
                        .getNameByPhoto(String.valueOf(CollageApp.MASK_COUNT)));
            }

            adapter.notifyDataSetChanged();
            // Back to the top so the refreshed list starts from its first tile.
            grid.scrollToPosition(0);

            return false;
        }
    });


    /**
     * Returns the file names that make up the named frame, taken from the stored JSON list; a name
     * missing from the list, or a list that fails to parse, throws.
     */
    public ArrayList<String> imageList(String name) throws JSONException {
        ArrayList<String> returnValue = new ArrayList<>();
        // The stored list is parsed anew on every call.
        JSONObject online_jsonObject = new JSONObject(CollageApp.PREFERENCE_STORED_LIST);
        JSONArray jsonArray = online_jsonObject.getJSONArray(name);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The first element holds flags for the frame image and background; later elements
            // name inner images. For example [{"frm":"1","bi":"0"},{"in":"m1"},{"in":"m1"}] gives
            // [f.png, m1.png].
            if (i == 0) {
                if (jsonObject.has("frm")) {
                    // Only a flag whose string value is "1" adds the file; any other value or a
                    // missing key adds nothing.
                    if (jsonObject.getString("frm").compareToIgnoreCase("1") == 0)
                        returnValue.add("f.png");
                }
                if (jsonObject.has("bi")) {
                    if (jsonObject.getString("bi").compareToIgnoreCase("1") == 0)
                        returnValue.add("b.png");
                }
            } else {
                if (jsonObject.has("in")) {
                    String value = jsonObject.getString("in") + ".png";
                    // A name repeated in later elements is added once.
                    if (!returnValue.contains(value))
                        returnValue.add(value);
                }
            }
        }
        return returnValue;
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only its OK button closes it.
     */
    private void internetAlertDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadAfterEdit.this);
        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(getResources().getString(R.string.network_problem)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myBackButton:
                // Unlike the system back key, this path opens Editing and finishes explicitly.
                startActivity(new Intent(getApplicationContext(), Editing.class));
                this.finish();
                break;
            case R.id.tabname:
                // Switching to "All" sets PRIORITY_ITEM to -1 and loads every frame. Switching
                // back restores the category saved at start, then reloads with message 0.
                if ((Integer) view.getTag() == 1) {
                    ((TextView) findViewById(R.id.tabname)).setText("All");
                    CollageApp.PRIORITY_ITEM = -1;
                    messageHandler.sendEmptyMessage(1);
                    view.setTag(0);
                } else {
                    ((TextView) findViewById(R.id.tabname)).setText(tabValue);
                    CollageApp.PRIORITY_ITEM = oldPriority;
                    messageHandler.sendEmptyMessage(0);
                    view.setTag(1);
                }
                break;

        }
    }

    /**
     * RecyclerGrid Adapter
     */
    public class RecyclerGridView extends RecyclerView.Adapter<RecyclerGridView.MyHolder> {

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloadview_list_item, parent, false);

            MyHolder holder = new MyHolder(v);

            return holder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // Sizes are worked out anew on each bind from the current display width.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Subtracts about 40 dp of margin; with density 2 this is 80 px.
            int px = (int) (40 * screenDensity + 0.5f);
            // Splits the remaining width over three columns; a 1080 px wide screen with density 2
            // gives (1080 - 80) / 3 = 333.
            int widthGrid = (displayMetrics.widthPixels - px) / 3;
            int heightGrid = 0;
            // The first letter of the frame name picks the aspect. With width 333, "s" gives 333,
            // "p" gives 333 * 336 / 224 = 499, and "b" gives 333 * 227 / 298 = 253. Any other
            // letter leaves the height at 0.
            if (imageList.get(position).substring(0, 1).compareToIgnoreCase("s") == 0) {
                heightGrid = widthGrid;
            } else if (imageList.get(position).substring(0, 1)
                    .compareToIgnoreCase("p") == 0) {
                heightGrid = (widthGrid * 336) / 224;
            } else if (imageList.get(position).substring(0, 1)
                    .compareToIgnoreCase("b") == 0) {
                heightGrid = (widthGrid * 227) / 298;
            }
            holder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(widthGrid, heightGrid));
            holder.imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setCropToPadding is called only on versions after Jelly Bean.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                holder.imgView.setCropToPadding(true);
            // The tag records which frame this holder shows now. Async load and download callbacks
            // compare against it before touching the tile.
            holder.progressBar.setTag(imageList.get(position));
            // The dot marks frames whose files are not stored yet.
            if (CollageApp.DOWNLOAD_IMAGES.contains(imageList.get(position))) {
                holder.dotView.setVisibility(View.GONE);
            } else
                holder.dotView.setVisibility(View.VISIBLE);

            // Clears the previous bitmap so a rebound tile does not show an old thumbnail while
            // the new one loads.
            holder.imgView.setImageBitmap(null);
            holder.progressBar.setVisibility(View.GONE);
            // Restores the undimmed alpha first, so only frames still downloading end up dimmed
            // below.
            CollageApp.setImageAlpha(holder.imgView, 500);

            if (downloadingImageList.contains(imageList.get(position))) {
                holder.progressBar.setVisibility(View.VISIBLE);
                CollageApp.setImageAlpha(holder.imgView, 50);
            }

            // Thumbnails are decoded at about 1/1.7 of the tile size; 333 x 499 becomes 195 x 293.
            ImageSize imageSize = new ImageSize((int) (widthGrid / 1.7), (int) (heightGrid / 1.7));

            // Each frame's thumbnail sits at the stored base URL plus the frame name plus
            // "/thum.png".
            CollageApp.IMAGE_LOADER.loadImage(CollageApp.PREFERENCE_STORED_URL + imageList.get(position) + "/thum.png", imageSize,
                    CollageApp.OPTIONS,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A frame whose thumbnail fails loses its dot and its click.
                            holder.dotView.setVisibility(View.GONE);
                            holder.imgView.setClickable(false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // A late load of the frame the tile showed before is not set on it.
                            if (imageUri.equals(CollageApp.PREFERENCE_STORED_URL + holder.progressBar.getTag() + "/thum.png"))
                                holder.imgView.setImageBitmap(loadedImage);
                        }
                    });

            // The listener captures this bind's position, so it acts on whatever name imageList
            // holds at that index when tapped.
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A stored frame opens at once. Its category is read from the "c" value of its
                    // first JSON element.
                    if (CollageApp.DOWNLOAD_IMAGES.contains(imageList.get(position))) {
                        try {
                            CollageApp.PRIORITY_ITEM = new JSONObject(CollageApp.PREFERENCE_STORED_LIST)
                                    .getJSONArray(imageList.get(position))
                                    .getJSONObject(0).getInt("c");
                        } catch (JSONException e) {
                            // On a parse failure PRIORITY_ITEM keeps its previous value.
                            e.printStackTrace();
                        }
                        // In "All" mode the category is reset to -1, so Editing is not limited to
                        // this frame's category.
                        if (((TextView) findViewById(R.id.tabname)).getText().toString().equals("All"))
                            CollageApp.PRIORITY_ITEM = -1;

                        // Editing reads the chosen frame from this static.
                        CollageApp.FRAME_NAME = imageList.get(position);
                        // Call Editing Activity

                        startActivity(new Intent(getApplicationContext(), Editing.class));
                        finish();

                    } else {
                        downloadImages(position, holder);
                    }
                }
            });
        }

        /**
         * Fetches every file the stored JSON lists for the frame. Only after all of them complete
         * is the frame added to the stored set and saved. Without a connection it shows the
         * network dialog and marks nothing.
         */
        public void downloadImages(final int position, final MyHolder holder) {

            final String frameName = imageList.get(position);
            ConnectionDetector internetConnection = new ConnectionDetector(getApplicationContext());
            if (internetConnection.isConnectingToInternet()) {
                // The new Handler belongs to the calling thread, so the work runs on it after this
                // click returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Marked before loading so a rebind while files arrive still shows the
                        // progress look.
                        downloadingImageList.add(frameName);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        CollageApp.setImageAlpha(holder.imgView, 50);

                        // Only the size of this list matters. It counts completed files, and the
                        // random values it holds are never read.
                        final ArrayList<Integer> imageCount = new ArrayList<Integer>();

                        try {
                            // This local list holds the file names for one frame, built by the
                            // imageList(String) method. It hides the grid's field of the same name
                            // inside this block.
                            ArrayList<String> imageList = imageList(frameName);
                            if (imageList.size() > 0) {
                                // Captured for the callbacks, which compare the completion count
                                // with it.
                                final int imageSize = imageList.size();
                                for (String imageName : imageList) {
                                    // Each file is fetched from the base URL, then the frame name,
                                    // then "/" and the file name.
                                    CollageApp.IMAGE_LOADER.loadImage(CollageApp.PREFERENCE_STORED_URL + frameName + "/" + imageName,
                                            CollageApp.DOWNLOAD_OPTIONS, new ImageLoadingListener() {
                                                @Override
                                                public void onLoadingStarted(String imageUri, View view) {

                                                }

                                                @Override
                                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                    // One failed file clears the in-progress mark, but
                                                    // files already requested may still complete. The
                                                    // tile is reset only if it still shows this frame.
                                                    downloadingImageList.remove(frameName);
                                                    if (holder.progressBar.getTag().equals(frameName)) {
                                                        holder.progressBar.setVisibility(View.GONE);
                                                        CollageApp.setImageAlpha(holder.imgView, 500);
                                                    }
                                                }

                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    // With three files, the third completion makes the
                                                    // count 3, which equals imageSize, and the frame is
                                                    // then recorded as stored.
                                                    imageCount.add(new Random().nextInt(10));
                                                    if (imageSize == imageCount.size()) {
                                                        CollageApp.DOWNLOAD_IMAGES.add(frameName);
                                                        // The stored set is written to the "download"
                                                        // preference as its string form and mirrored in the
                                                        // CollageApp field.
                                                        CollageApp.PREFERENCE.setString("download", CollageApp.DOWNLOAD_IMAGES.toString());
                                                        CollageApp.PREFERENCE_DOWNLOAD_IMAGES = CollageApp.DOWNLOAD_IMAGES.toString();
                                                        downloadingImageList.remove(frameName);

                                                        // The holder may now show another item or be off
                                                        // the grid, so the animation runs only if its tag
                                                        // still names this frame and it is on screen;
                                                        // otherwise the tiles are bound anew.
                                                        if (holder.progressBar.getTag().equals(frameName)
                                                                && ViewCompat.isAttachedToWindow(holder.itemView)) {
                                                            ObjectAnimator flip = ObjectAnimator.ofFloat(holder.imgView, "rotationY",
                                                                    new float[]{10, 359});
                                                            flip.setDuration(400);
                                                            flip.setInterpolator(new AccelerateDecelerateInterpolator());
                                                            flip.start();
                                                            holder.progressBar.setVisibility(View.GONE);
                                                            CollageApp.setImageAlpha(holder.imgView, 500);
                                                            holder.dotView.setVisibility(View.GONE);
                                                        } else {
                                                            notifyDataSetChanged();
                                                        }
                                                        // Resets the count after the frame is recorded.
                                                        imageCount.clear();
                                                    }
                                                }

                                                @Override
                                                public void onLoadingCancelled(String imageUri, View view) {
                                                    // A cancelled file resets the tile only if it still
                                                    // shows this frame, and always drops the in-progress
                                                    // mark.
                                                    if (holder.progressBar.getTag().equals(frameName)) {
                                                        holder.progressBar.setVisibility(View.GONE);
                                                        CollageApp.setImageAlpha(holder.imgView, 500);
                                                    }
                                                    downloadingImageList.remove(frameName);
                                                }
                                            });
                                }
                            } else {
                                // A frame whose list names no files is marked stored at once, with
                                // no network request.
                                CollageApp.DOWNLOAD_IMAGES.add(frameName);
                                CollageApp.PREFERENCE.setString("download", CollageApp.DOWNLOAD_IMAGES.toString());
                                CollageApp.PREFERENCE_DOWNLOAD_IMAGES = CollageApp.DOWNLOAD_IMAGES.toString();
                                downloadingImageList.remove(frameName);
                                // The tile is updated and flipped only if it still shows this
                                // frame.
                                if (holder.progressBar.getTag().equals(frameName)) {
                                    CollageApp.setImageAlpha(holder.imgView, 500);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.dotView.setVisibility(View.GONE);

                                    ObjectAnimator flip = ObjectAnimator.ofFloat(holder.imgView, "rotationY",
                                            new float[]{10, 359});
                                    flip.setDuration(400);
                                    flip.setInterpolator(new AccelerateDecelerateInterpolator());
                                    flip.start();
                                }
                            }
                        } catch (JSONException e) {
                            // A frame missing from the stored list is not marked stored, and its
                            // tile leaves the in-progress look.
                            e.printStackTrace();
                            // The tile is reset without checking its tag, unlike the load
                            // callbacks.
                            downloadingImageList.remove(frameName);
                            holder.progressBar.setVisibility(View.GONE);
                            CollageApp.setImageAlpha(holder.imgView, 500);
                        }
                    }
                });
            } else {
                // Reached only when ConnectionDetector reports no connection.
                internetAlertDialog();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView only reuses a holder at the same
            // position and inflates a new tile for every other position.
            return position;
        }

        /**
         * Holds the tile views looked up once by id from the grid item layout.
         */
        public class MyHolder extends RecyclerView.ViewHolder {

            RelativeLayout relativeLayout;
            ImageView imgView;
            View dotView;
            ProgressBar progressBar;

            public MyHolder(View itemView) {
                super(itemView);
                relativeLayout = itemView.findViewById(R.id.downloadListRelativeLayout);
                imgView = itemView.findViewById(R.id.download_view_images);
                dotView = itemView.findViewById(R.id.vv11);
                progressBar = itemView.findViewById(R.id.progressbar11);
            }
        }
    }
}
