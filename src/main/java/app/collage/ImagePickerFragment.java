/*
 * Shows one media bucket's images in a three-column grid and lets the user collect up to
 * CollageApp.MASK_COUNT of them in a horizontal strip that lives in the host activity. newInstance
 * stores the bucket id in the arguments; onCreateView reads it, queries MediaStore for that
 * bucket's file paths, newest first, and wires up the grid and the strip. The picks live in the
 * static CollageApp.HORIZONTAL_LIST and COUNT, which the strip's adapter reads directly. Each add
 * or remove therefore updates the list, the count and ImagePicker's label together. Tapping a
 * strip thumbnail removes that pick.
 */
package app.collage;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.collage.Utils.CollageApp;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerFragment extends Fragment {


    List<String> result;
    int bucketId;
    /**
     * Side of each square strip thumbnail, in pixels.
     */
    int width;
    /**
     * Side of each square grid cell, in pixels.
     */
    int cellWidth;
    GridView grid;
    RecyclerView horizontal_recycler_view;
    LinearLayoutManager horizontalLayoutManager;
    HorizontalAdapter horizontalLayoutAdapter;
    GridLayoutManager gridLayoutManager;


    public void showAToast(int toast_duration, String message) {
        // A one-element array lets the Runnable reach the toast that the loop reassigns.
        final Toast[] toasts = new Toast[1];

        int time = 0;
        Handler handle = null;
        // Shows one short toast per started 2000 ms of duration; a single Handler cancels the last
        // one after the full duration. With 200 the loop runs once and the toast closes after 200
        // ms.
        while (time < toast_duration) {
            toasts[0] = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
            toasts[0].show();
            if (handle == null) {
                handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toasts[0].cancel();
                    }
                }, toast_duration);
            }
            time += 2000;
        }
    }




    //  =========================================================================
    // onCreateView
    // =========================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gridfragment, container, false);

        // The bucket id given to newInstance is kept in the arguments, which the system gives
        // back to a recreated fragment.
        bucketId = getArguments().getInt("pos");
        result = getURIList(getContext(), bucketId);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // A third of the screen width less 20 pixels: on a 1080-pixel screen, 353.
        cellWidth = (displaymetrics.widthPixels - 20) / 3;


        // =========================================================================
        // Grid View
        // =========================================================================
        grid = view.findViewById(R.id.gridbucket);
        grid.setNumColumns(3);
        grid.setAdapter(new SelectGridView(getContext(), (ArrayList<String>) result));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Scrolls to the index the new pick is about to take.
                horizontal_recycler_view.scrollToPosition(CollageApp.HORIZONTAL_LIST.size());

                // New picks are refused once the list holds MASK_COUNT entries.
                if(CollageApp.HORIZONTAL_LIST.size() < CollageApp.MASK_COUNT) {

                    CollageApp.COUNT ++;
                    ImagePicker.tvSelectedPhotoMessage.setText(getActivity().getResources().getString(R.string.select_) + " " + CollageApp.MASK_COUNT + getString(R.string.photo) + "(" + CollageApp.COUNT + ")");

                    // Stored as a file URI for Glide; COUNT and the label were raised above to
                    // match.
                    CollageApp.HORIZONTAL_LIST.add("file://" + result.get(position));
                    horizontalLayoutAdapter.notifyDataSetChanged();
                }else {
                    showAToast(200,getActivity().getString(R.string.select_img)+ CollageApp.MASK_COUNT + getString(R.string.photo));

                }
            }
        });

        // Looked up through the activity because the strip is in the activity's layout, not in
        // this fragment's view.
        horizontal_recycler_view = getActivity().findViewById(R.id.horizontal_recycler_view);
        // The strip spans the screen's width; that is read from the display, as the strip may not
        // have been laid out yet.
        width = (displaymetrics.widthPixels - 20) / 6;
        horizontal_recycler_view.setHasFixedSize(true);
        horizontal_recycler_view.setHorizontalScrollBarEnabled(false);
        horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);

        horizontalLayoutAdapter = new HorizontalAdapter(getContext());
        horizontal_recycler_view.setAdapter(horizontalLayoutAdapter);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Removes only the single entry at index MASK_COUNT, then redraws the strip from the
        // shared list.
        if(CollageApp.HORIZONTAL_LIST.size() > CollageApp.MASK_COUNT)
            CollageApp.HORIZONTAL_LIST.remove(CollageApp.MASK_COUNT);
        horizontalLayoutAdapter.notifyDataSetChanged();
    }

    //  =========================================================================
    // newInstance
    // =========================================================================
    public static ImagePickerFragment newInstance(int bucketId) {
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        Bundle args = new Bundle();
        // Read back under the same key in onCreateView.
        args.putInt("pos", bucketId);
        imagePickerFragment.setArguments(args);
        return imagePickerFragment;
    }

    //  =========================================================================
    // get ImageUri List
    // =========================================================================
    public static List<String> getURIList(Context context, int bucketId) {
        // Matches rows of the given bucket whose datetaken is not negative, sorted by DATE_ADDED,
        // newest first; only the DATA column is read.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED, MediaStore.Video.Media._ID}, MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "' and datetaken >= 0"
                , null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        // Stays null when the query gives no cursor; a bucket with no rows gives an empty list.
        List<String> uriList = null;

        if (cursor != null) {
            uriList = new ArrayList<>(cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    uriList.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return uriList;
    }

    //  =========================================================================
    // SelectGridView
    // =========================================================================
    class SelectGridView extends BaseAdapter {
        protected Context context;
        protected ArrayList<String> arrayList;
        protected LayoutInflater layoutInflater;

        SelectGridView(Context context, ArrayList<String> arrayList) {
            this.arrayList = arrayList;
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public String getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag; size and image are set on every call
         * because a recycled row may come from another position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = layoutInflater.inflate(R.layout.albumlist, null);


                holder = new ViewHolder();
                holder.imgView = view.findViewById(R.id.albumimages);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellWidth, cellWidth);
            holder.imgView.setLayoutParams(layoutParams);

            // Glide cancels any earlier load into the same recycled ImageView before starting this
            // one.
            Glide.with(context).load(arrayList.get(position)).apply(CollageApp.albumoption).into(holder.imgView);


            return view;
        }

        class ViewHolder {
            ImageView imgView;
           
        }
    }


    //  =========================================================================
    // HorizontalAdapter to choose images for mask
    // =========================================================================
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView recycleImageView;

            public MyViewHolder(View view) {
                super(view);
                recycleImageView = view.findViewById(R.id.recycleImageView);
            }
        }

        public HorizontalAdapter(Context context) {
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_item_view, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            holder.recycleImageView.setLayoutParams(layoutParams);

            Glide.with(context).load(CollageApp.HORIZONTAL_LIST.get(position)).apply(CollageApp.albumoption).into(holder.recycleImageView);

            // The captured position stays valid because each removal calls notifyDataSetChanged,
            // which binds every row again.
            holder.recycleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Count, list and label change together, mirroring the add in the grid's click
                    // handler.
                    CollageApp.COUNT --;
                    CollageApp.HORIZONTAL_LIST.remove(position);
                    horizontalLayoutAdapter.notifyDataSetChanged();

                    ImagePicker.tvSelectedPhotoMessage.setText(context.getString(R.string.select_) + " " + CollageApp.MASK_COUNT +context.getString(R.string.photo) +"("+ CollageApp.COUNT + ")");
                }
            });

        }

        @Override
        public int getItemCount() {
            // The strip has no list of its own; it always reflects the shared static list.
            return CollageApp.HORIZONTAL_LIST.size();

        }
    }
}
