/*
 * Lists the device's image folders, that is MediaStore buckets, each with a thumbnail, a name and
 * an image count, and opens ImagePickerFragment for the tapped one. getExternalFileData groups
 * image rows by BUCKET_ID and turns each group into a Data row, and the list feeds the Custom
 * adapter. onItemClick runs the query again and takes the row at the tapped index, so both queries
 * must list the buckets in the same order. The picker replaces this list in R.id.frame, and the
 * transaction is added to the back stack.
 */
package app.collage;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.collage.Utils.CollageApp;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerListFragment extends Fragment implements AdapterView.OnItemClickListener {


    //  =========================================================================
    // onCreateView
    // =========================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listfragment, container, false);
        ((ListView) view.findViewById(R.id.bucketList)).setAdapter(new Custom(getExternalFileData()));
        ((ListView) view.findViewById(R.id.bucketList)).setOnItemClickListener(this);

        return view;
    }

    //  =========================================================================
    // getExternalFileData
    // =========================================================================
    public List<Data> getExternalFileData() {

        // With the grouping below, COUNT(1) yields each bucket's image count, while _ID and DATA
        // come from one image of that bucket.
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                "COUNT(1) AS count"};

        // The selection closes the provider's WHERE parenthesis to group rows per bucket
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, "0==0) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_ID, null, MediaStore.Images.ImageColumns.DATE_MODIFIED);

        // Stays null without a cursor; the adapter then reports no rows.
        List<Data> list = null;
        if (cursor != null) {
            list = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    list.add(new Data(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)), cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)), cursor.getInt(cursor.getColumnIndex("count"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return list;
    }

    //  =========================================================================
    // onItemClick
    // =========================================================================
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // Needs a fresh query, since the list built for the adapter is not kept.
        fragmentTransaction.replace(R.id.frame, ImagePickerFragment.newInstance(getExternalFileData().get(i).bucketId))
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("tag1").commit();

    }

    //  =========================================================================
    // Class Data
    // =========================================================================
    public class Data {
        /**
         * id and data belong to the image the grouped query picked for the bucket; bucketCount is
         * its image total.
         */
        public int id;
        public int bucketId;
        public String data;
        public String bucketDisplayName;
        public int bucketCount;

        public Data(int id, String data, int bucketId, String bucketDisplayName, int bucketCount) {
            this.id = id;
            this.data = data;
            this.bucketId = bucketId;
            this.bucketDisplayName = bucketDisplayName;
            this.bucketCount = bucketCount;
        }
    }

    //  =========================================================================
    // Adapter for the bucket ListView
    // =========================================================================
    public class Custom extends BaseAdapter {
        private List<Data> bucketList;

        public Custom(List<Data> bucketList) {
            this.bucketList = bucketList;
        }

        /**
         * Returns null for a position outside the list, or when the list is null.
         */
        public Data getItemFromList(int position) {
            try {
                return bucketList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return (bucketList == null || bucketList.isEmpty()) ? 0 : bucketList.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemFromList(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // Rows are reused through the Holder tag; every field is set again below.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.listfragmentadapteritem, null);

                holder = new Holder();
                holder.bucketImage = view.findViewById(R.id.bucketImage);
                holder.bucketName = view.findViewById(R.id.bucketName);
                holder.bucketCount = view.findViewById(R.id.imageCount);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.bucketName.setText(bucketList.get(position).bucketDisplayName);
            holder.bucketCount.setText("("+bucketList.get(position).bucketCount +")");

            // A bucket with no data path shows an empty image, not a stale recycled one: the row's
            // pending load is cancelled too.
            if (bucketList.get(position).data == null) {
                Glide.with(getActivity()).clear(holder.bucketImage);
                holder.bucketImage.setImageDrawable(null);
            } else {
                // A half-size thumbnail shows first while the full image loads.
                Glide.with(getActivity()).load("file://" + bucketList.get(position).data).thumbnail(0.5f).apply(CollageApp.albumoption).into(holder.bucketImage);

            }
            return view;
        }

        class Holder {
            ImageView bucketImage;
            TextView bucketName;
            TextView bucketCount;
        }
    }

}
