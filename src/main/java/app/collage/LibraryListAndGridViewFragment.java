/*
 * Builds a three-column grid of collage frame thumbnails grouped under per-frame-count headers,
 * with a side index that scrolls to each group. onCreateView takes this fragment's map of frame
 * count to frame names from a shared list. It flattens counts 1 through 9 into one list and
 * records where each group starts. Those start positions feed both the section headers and the ids
 * of the side index entries, which onClick turns back into a grid position. HeaderAdapter sizes
 * each cell from the name's first letter and loads its thumbnail. On tap it either opens
 * ImagePicker for a downloaded frame or fetches every image file the frame needs, marking the name
 * as in progress until all loads finish.
 */
package app.collage;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.collage.Utils.CollageApp;
import app.collage.Utils.ConnectionDetector;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryListAndGridViewFragment extends Fragment implements View.OnClickListener{

    RecyclerView mRecyclerView;
    /**
     * Index into CollageApp.LIST_OF_TREE_MAP, read from the "position" argument.
     */
    Integer POS;
    /**
     * Display density cast to int, so it truncates: 1.5 becomes 1 and 2.625 becomes 2.
     * HeaderAdapter uses it to work out cell width.
     */
    int screenDensity;

    /**
     * Static, and reassigned on every onCreateView, so it refers to the adapter of the most
     * recently created view of any instance.
     */
    public static HeaderAdapter mAdapter;
    SectionedGridRecyclerViewAdapter mSectionedAdapter;
    LinearLayout sideIndexView;
    /**
     * Maps a group label to the flat start position of that group. String keys sort
     * lexicographically, which matches numeric order only because labels are single digits 1 to 9.
     */
    TreeMap<String, Integer> sideIndexHelper;
    /**
     * Frame count mapped to the frame names for that count. The empty initial map is replaced in
     * onCreateView.
     */
    TreeMap<Integer,ArrayList> treeMap = new TreeMap<>();

    /**
     * The position goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    protected static LibraryListAndGridViewFragment newInstance(Integer integer) {
        LibraryListAndGridViewFragment libraryListViewFragment = new LibraryListAndGridViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position",integer);
        libraryListViewFragment.setArguments(bundle);
        return libraryListViewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_library_demo, container, false);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenDensity = (int) displayMetrics.density;
        sideIndexView = view.findViewById(R.id.side_index);

        // Missing arguments, or a missing key, fall back to position 0.
        POS = (getArguments()!=null)?getArguments().getInt("position",0):0;
        treeMap = CollageApp.LIST_OF_TREE_MAP.get(POS);

        mRecyclerView = view.findViewById(R.id.recyclerViewInDownloadList);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(layoutManager);

        final List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change hides Library's stack overlay if it is showing.
                if (Library.relativeLayoutForStack.getVisibility() == View.VISIBLE)
                    Library.relativeLayoutForStack.setVisibility(View.GONE);
            }
        });

        Set<Integer> keys = treeMap.keySet();


        int index = 0;
        sideIndexHelper = new TreeMap<>();
        ArrayList mapsItems = new ArrayList();

        // The first group found always starts at flat position 0.
        boolean isFirstLoop=false;

        // Only keys 1 through 9 are read, and other keys are ignored. Example: {2:[a,b], 4:[c],
        // 5:[d,e,f]} yields mapsItems [a,b,c,d,e,f], sections at 0 "2 Frame", 2 "4 Frame" and 3 "5
        // Frame", and sideIndexHelper {"2":0, "4":2, "5":3}.
        for(int i = 1;i<=9;i++){
            if(keys.contains(i)) {
                mapsItems.addAll(treeMap.get(i));
                if(!isFirstLoop) {
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(0, i+" Frame"));
                    sideIndexHelper.put(i+"", 0);
                    isFirstLoop=true;
                }else {
                    sections.add(new SectionedGridRecyclerViewAdapter.Section(index, i+" Frame"));
                    sideIndexHelper.put(i+"", index);
                }
                // Adding the group's size makes index the flat position where the next group
                // begins.
                index += treeMap.get(i).size();
            }
        }
        mAdapter = new HeaderAdapter(mapsItems);
        // The sectioned adapter wraps HeaderAdapter and inserts sticky header rows. HeaderAdapter
        // keeps positions that ignore those headers.
        mSectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(),R.layout.sticky_header, R.id.headerTextView, mRecyclerView,mAdapter);
        // Section start positions are given in HeaderAdapter's flat positions, before any header
        // rows are counted.
        mSectionedAdapter.setSections(sections.toArray(new SectionedGridRecyclerViewAdapter.Section[sections.size()]));

        mRecyclerView.setAdapter(mSectionedAdapter);
        // Must run after the loop above, because it builds one entry per key of sideIndexHelper.
        displayIndex(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each side index entry's view id is its group's flat start position. The same id drives
        // the highlight and the scroll target, and positionToSectionedPosition shifts it past the
        // header rows. With the example groups, tapping "4" uses id 2.
        sideIndex(view.getId());

        mRecyclerView.scrollToPosition(mSectionedAdapter.positionToSectionedPosition(view.getId()));
    }

    /**
     * Colors the child whose id matches blue and every other child white. Each child is cast to
     * TextView, so the container must hold only index entries.
     */
    void sideIndex(int id) {
        int count = sideIndexView.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) sideIndexView.getChildAt(i);
            if(textView.getId() ==id)
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.simple_blue));
            else
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.simple_white));
        }
    }

    /**
     * Gives the side index a rounded translucent background, then adds one tappable TextView per
     * label in ascending order. The first entry starts blue to match the grid opening at its top.
     */
    void displayIndex(View view) {
        final RelativeLayout side_index_bg = view.findViewById(R.id.side_index_bg);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(),R.color.simple_black_ARGB7));
        gradientDrawable.setCornerRadius(15F);
        CollageApp.setBackgroundDrawable(side_index_bg,gradientDrawable);
        final ArrayList<String> indexList = new ArrayList<String>(sideIndexHelper.keySet());
        for (int i=0;i<indexList.size();i++){
            final  TextView textView = (TextView)View.inflate(getContext(),R.layout.side_index_item,null);

            textView.setText(indexList.get(i));
            // The view id stores the group's flat start position, which onClick reads back.
            textView.setId(sideIndexHelper.get(indexList.get(i)));
            textView.setTextColor(ContextCompat.getColor(getContext(),(i==0)?R.color.simple_blue:R.color.simple_white));
            textView.setOnClickListener(LibraryListAndGridViewFragment.this);
            sideIndexView.addView(textView);
            // The background height needs a measured item height. Posting through the last
            // TextView runs once it is attached and laid out, so the height is entry count times
            // one entry's height.
            if(i+1 == indexList.size())
            {
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        side_index_bg.setLayoutParams(new RelativeLayout.LayoutParams(side_index_bg.getWidth(), indexList.size() * textView.getHeight()));
                    }
                });
            }
        }
    }

    /**
     * Inner class: it reads the fragment's activity, context and screenDensity. It must be built
     * after onCreateView sets screenDensity and while the fragment is attached.
     */
    public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Names whose downloads are under way. Binding checks this list, so a recycled cell
         * showing such a name still shows progress and dimming.
         */
        ArrayList<String> downloadingImageList=new ArrayList<>();
        ArrayList<String> stringArrayList=new ArrayList<>();

        int cellWidth;

        public HeaderAdapter(ArrayList arrayList){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen width minus 40 dp (40 times the truncated density, plus 0.5, cast to int),
            // split across three columns. Example: 1080 px wide at density 3 gives (1080 - 120) /
            // 3 = 320.
            cellWidth = (displayMetrics.widthPixels-(int)(((40*screenDensity)+0.5)))/3;
            // The given list is kept as is and backs getItemCount and every bind.
            stringArrayList=arrayList;
        }

        public class GenericViewHolder extends  RecyclerView.ViewHolder {

            ImageView imageView;
            View smallBlueCircle;
            ProgressBar progressBar;
            RelativeLayout relativeLayout;

            public GenericViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageViewGrid);
                smallBlueCircle = itemView.findViewById(R.id.smallBlueCircle);
                progressBar = itemView.findViewById(R.id.progressbar);
                relativeLayout = itemView.findViewById(R.id.relativeLayoutLListItem);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            return new GenericViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final GenericViewHolder viewHolder = (GenericViewHolder) holder;

            int cellHeight = 0;

            // The name's first letter, in either case, picks the aspect: "s" square, "p" 224:336,
            // "b" 298:227. Any other letter leaves height 0. With cellWidth 320, "p" gives
            // 320*336/224 = 480 and "b" gives 72640/298 = 243 after integer division. An empty
            // name makes substring throw.
            if (stringArrayList.get(position).substring(0, 1).compareToIgnoreCase("s") == 0) {
                cellHeight = cellWidth;
            }else if (stringArrayList.get(position).substring(0, 1).compareToIgnoreCase("p") == 0) {
                cellHeight = cellWidth * 336/224;
            }else if (stringArrayList.get(position).substring(0, 1).compareToIgnoreCase("b") == 0) {
                cellHeight = cellWidth * 227/298;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
            viewHolder.relativeLayout.setLayoutParams(params);

            // The image stays unclickable until its thumbnail finishes loading, which
            // onLoadingComplete enables.
            viewHolder.imageView.setClickable(false);
            // The tag records which name this holder is bound to now. Download callbacks compare
            // against it to tell whether the holder has since been rebound to another frame.
            viewHolder.progressBar.setTag(stringArrayList.get(position));
            // Holders are recycled, so progress, alpha and the blue circle are reset on every bind
            // before the state for this name is applied.
            viewHolder.progressBar.setVisibility(View.GONE);
            CollageApp.setImageAlpha(viewHolder.imageView,500);
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
                viewHolder.imageView.setCropToPadding(true);
            }

            // The blue circle marks a frame not yet in CollageApp.DOWNLOAD_IMAGES.
            viewHolder.smallBlueCircle.setVisibility(View.VISIBLE);

            if(CollageApp.DOWNLOAD_IMAGES.contains(stringArrayList.get(position)))
                viewHolder.smallBlueCircle.setVisibility(View.GONE);

            if(downloadingImageList.contains(stringArrayList.get(position))){
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // Alpha 50 marks an in-progress download; 500 is the value restored when a
                // download ends.
                CollageApp.setImageAlpha(viewHolder.imageView,50);
            }

            // Clears any image left from the holder's previous name before the new thumbnail
            // arrives.
            viewHolder.imageView.setImageResource(android.R.color.transparent);

            // The thumbnail URL is the stored base URL, then the frame name, then "/thum.png".
            String image = CollageApp.PREFERENCE_STORED_URL + stringArrayList.get(position) + "/thum.png";

            CollageApp.IMAGE_LOADER.displayImage(image, viewHolder.imageView,CollageApp.OPTIONS, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    viewHolder.imageView.setClickable(false);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.imageView.setClickable(true);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {}
            });// Display Image

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Library.relativeLayoutForStack.getVisibility() == View.VISIBLE)
                        Library.relativeLayoutForStack.setVisibility(View.GONE);

                    // position was captured when the cell was bound, so it names that cell's
                    // frame.
                    String imageStringName=stringArrayList.get(position);

                    // maskCount comes from "im" in the first element of the frame's array in the
                    // stored list. If parsing fails it stays 0 and the tap still goes on.
                    int maskCount=0;
                    try {
                        JSONObject jsonObject=new JSONObject(CollageApp.PREFERENCE_STORED_LIST);
                        JSONArray jsonArray=jsonObject.getJSONArray(imageStringName);
                        maskCount=jsonArray.getJSONObject(0).getInt("im");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // For a downloaded frame, the shared CollageApp values are set before
                    // ImagePicker starts, so they are in place when it runs.
                    if(CollageApp.DOWNLOAD_IMAGES.contains(stringArrayList.get(position))){
                        try {
                            // Takes the priority for the current Library tab. Any parse or index
                            // failure leaves PRIORITY_ITEM unchanged.
                            JSONArray jsonArray = new JSONArray(CollageApp.PREFERENCE_STORED_PRIORITY);
                            CollageApp.PRIORITY_ITEM = jsonArray.getInt(Library.POS_TAB);
                        } catch (Exception e) {
                        }

                        CollageApp.FRAME_NAME = stringArrayList.get(position);
                        CollageApp.MASK_COUNT = maskCount;

                        Intent intent = new Intent(getActivity(), ImagePicker.class);
                        startActivity(intent);
                    } else {
                        // A frame that is not downloaded yet starts its download instead of
                        // opening the picker.
                        downloadImagesBasedOnResponse(position, viewHolder,stringArrayList);
                    }
                }//onClick
            });
        } //onBindViewHolder

        @Override
        public int getItemCount() {
            return stringArrayList.size();
        }

        //Rate us dialog
        public void rateUsDialog() {

            // The positive button opens the store app listing and falls back to a web URL when no
            // app handles the market link. It then rebinds every cell.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.notificationDialog);
            builder.setMessage(getResources().getString(R.string.rate_msg));
            builder.setPositiveButton(getResources().getString(R.string.rate_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    ConnectionDetector cd = new ConnectionDetector(getActivity());

                    // The rating flag is stored only when a connection is detected. The store page
                    // still opens either way.
                    if (cd.isConnectingToInternet())
                        CollageApp.PREFERENCE.setBoolean("ratingGiven", true);

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.photocollage")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.photocollage")));
                    }
                    notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.rate_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        }//rateUsDialog

        /**
         * Fetches every image file a frame needs into the loader's cache and counts completions.
         * Only when all have completed is the frame recorded as downloaded. When offline, it shows
         * an alert and changes nothing.
         */
        public void downloadImagesBasedOnResponse(final int position, final GenericViewHolder viewHolder,
                                                  ArrayList<String> stringArrayList) {

            //Before perform donload I go for cehck connection
            ConnectionDetector cd = new ConnectionDetector(getContext());
            if (cd.isConnectingToInternet()) {
                try {
                    final String frameName=stringArrayList.get(position);

                    // The name is marked in progress before its file list is parsed. If parsing
                    // fails, the catch below removes it again.
                    downloadingImageList.add(frameName);
                    final ArrayList<String> frames = imageList(frameName);
                    if (frames.size() > 0) {
                        final int size = frames.size();
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        CollageApp.setImageAlpha(viewHolder.imageView,50);

                        // Counts successful loads for this download; only its size is used. A
                        // failed file means the count never reaches size, so the frame is not
                        // recorded, and a later tap starts over with a new counter.
                        final ArrayList completedLoads=new ArrayList();

                        for (String fileName : frames){
                            // Each file URL is the stored base URL, the frame name, a slash and
                            // the file name.
                            String framesImageLink = CollageApp.PREFERENCE_STORED_URL + frameName + "/" + fileName;

                            // loadImage has no target view. The files are only fetched with
                            // DOWNLOAD_OPTIONS for later use.
                            CollageApp.IMAGE_LOADER.loadImage(framesImageLink, CollageApp.DOWNLOAD_OPTIONS, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    // Any single failure drops the in-progress mark. Loads that
                                    // finish later still add to completedLoads. The cell is reset
                                    // only if its holder still shows this name.
                                    downloadingImageList.remove(frameName);
                                    if (viewHolder.progressBar.getTag().equals(frameName)) {
                                        CollageApp.setImageAlpha(viewHolder.imageView, 500);
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {

                                    completedLoads.add(new Random().nextInt(10));

                                    // The last of the files to complete triggers this. With 3
                                    // files, the third completion makes the size 3 and records the
                                    // frame.
                                    if (size == completedLoads.size()) {
                                        CollageApp.DOWNLOAD_IMAGES.add(frameName);
                                        // The whole set is saved as its toString text under
                                        // "download" and mirrored in PREFERENCE_DOWNLOAD_IMAGES.
                                        CollageApp.PREFERENCE.setString("download", CollageApp.DOWNLOAD_IMAGES.toString());
                                        CollageApp.PREFERENCE_DOWNLOAD_IMAGES = CollageApp.DOWNLOAD_IMAGES.toString();
                                        downloadingImageList.remove(frameName);
                                        // Visual updates are applied only if this holder still
                                        // shows the same name and is on screen; a holder bound to
                                        // another name, or dropped from the grid when it was
                                        // refreshed, is left alone, and the cells are bound anew so
                                        // the one that shows the name now shows it downloaded.
                                        if (viewHolder.progressBar.getTag().equals(frameName)
                                                && ViewCompat.isAttachedToWindow(viewHolder.itemView)) {

                                            viewHolder.progressBar.setVisibility(View.GONE);
                                            viewHolder.smallBlueCircle.setVisibility(View.GONE);

                                            // A short Y-axis spin from 10 to 359 degrees over 400
                                            // ms shows the frame as downloaded.
                                            final ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.imageView, "rotationY", 10F, 359F);
                                            animator.setDuration(400);
                                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                                            animator.start();
                                            CollageApp.setImageAlpha(viewHolder.imageView,500);
                                        } else {
                                            notifyDataSetChanged();
                                        }
                                        // Clearing the counter stops later completions of this
                                        // download from passing the size check again.
                                        completedLoads.clear();
                                    }
                                }// onLoadingComplete

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    if (viewHolder.progressBar.getTag().equals(frameName)) {
                                        viewHolder.progressBar.setVisibility(View.GONE);
                                        CollageApp.setImageAlpha(viewHolder.imageView,500);
                                    }
                                    downloadingImageList.remove(frameName);
                                }
                            });
                        }//for
                    } else {
                        // A frame with no files to fetch is recorded as downloaded at once, with
                        // no network loads. Here only the tag is checked before the cell is
                        // animated.
                        CollageApp.DOWNLOAD_IMAGES.add(frameName);
                        CollageApp.PREFERENCE.setString("download", CollageApp.DOWNLOAD_IMAGES.toString());
                        CollageApp.PREFERENCE_DOWNLOAD_IMAGES = CollageApp.DOWNLOAD_IMAGES.toString();
                        downloadingImageList.remove(frameName);
                        if(viewHolder.progressBar.getTag().equals(frameName)){
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.smallBlueCircle.setVisibility(View.GONE);
                            final ObjectAnimator animator = ObjectAnimator.ofFloat(viewHolder.imageView, "rotationY", 10F, 359F);
                            animator.setDuration(400);
                            animator.setInterpolator(new AccelerateDecelerateInterpolator());
                            animator.start();
                            CollageApp.setImageAlpha(viewHolder.imageView,500);
                        }
                    }//if else
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Drops the in-progress mark added above, so the cell does not keep showing a
                    // download.
                    downloadingImageList.remove(stringArrayList.get(position));
                }

            } else {
                noInternetAlertShowing();
            }
        }

        //ImageList Based On StringName
        public ArrayList<String> imageList(String innerString) throws JSONException {
            // Builds the list of files to download from the frame's array in the stored list. In
            // the first element, "frm" and "bi" equal to "1" (any case) add f.png and b.png. Each
            // later element's "in" value adds "<in>.png" once. Example:
            // [{"frm":"1","bi":"0"},{"in":"m1"},{"in":"m1"},{"in":"m2"}] gives [f.png, m1.png,
            // m2.png].
            ArrayList<String> frames = new ArrayList<String>();

            // A name missing from the stored list throws JSONException, which the caller catches,
            // dropping the name from downloadingImageList.
            JSONObject jsonObject = new JSONObject(CollageApp.PREFERENCE_STORED_LIST);
            JSONArray jsonArray = jsonObject.getJSONArray(innerString);

            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(index);
                //base image
                if (index == 0) {
                    if (jsonObject2.has("frm")
                            && jsonObject2.getString("frm").compareToIgnoreCase("1") == 0)
                        frames.add("f.png");
                    if (jsonObject2.has("bi")
                            && jsonObject2.getString("bi").compareToIgnoreCase("1") == 0)
                        frames.add("b.png");

                } else {
                    if (jsonObject2.has("in")) {
                        String fileName = jsonObject2.getString("in") + ".png";
                        // Duplicates are skipped so each file is fetched once, and the completion
                        // count compared against the list size matches the number of distinct
                        // loads.
                        if (!frames.contains(fileName)) {
                            frames.add(fileName);
                        }
                    }
                }
            }
            return frames;
        }

    }//HeaderAdapter

    //No Internet Alert
    void noInternetAlertShowing() {
        // start alert dailog
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog cannot be cancelled by back or an outside tap. Only the OK button dismisses
        // it.
        builder.setMessage(getResources().getString(R.string.network_problem)).setCancelable(false).setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

}//LibraryListAndGridViewFragment
