/*
 * Builds the grid cells for one list of themes, one cell per JSON entry, each showing a thumbnail
 * fetched through Universal Image Loader from a URL made of Utils.Url, a resource folder name, the
 * theme id and a resource extension. Each cell is a third of the screen width wide, and its height
 * comes from the theme's "tp" value. Before each thumbnail loads, the theme's "v" is compared with
 * the same id in Utils.storedThemes, which LoadStyleActivity fills from the previously saved
 * manifest. When "v" is higher, the stored zip and the cached thumbnail are dropped. Utils.Url
 * must be set before getView runs.
 */
package app.collage.magic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.collage.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {

    /**
     * Entries are read for "id", "tp" and "v"; a missing "id" or "tp" is caught as a JSONException
     * in getView.
     */
    private JSONArray themes;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Used for the files directory, resources and display metrics in getView.
     */
    private LoadStyleActivity mainActivity;
    private DisplayImageOptions options;

    ImageAdapter(Context c, LoadStyleActivity mActivity, JSONArray themes) {
        context = c;
        inflater = LayoutInflater.from(c);
        mainActivity = mActivity;
        this.themes = themes;
        // Thumbnails are cached both in memory and on disk, so they survive scrolling and
        // restarts, and they are decoded as RGB_565 at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getCount() {
        return themes.length();
    }

    /**
     * Gives the theme id string, or null when the entry is not an object or has no "id".
     */
    public Object getItem(int position) {
        try {
            return themes.getJSONObject(position).getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so convertView is only reused for the same
        // position. The type count must therefore equal getCount(), and be at least 1 for an empty
        // category, since a grid takes no adapter without a view type.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String themeId = null;
        String thumbUrl = null;
        JSONObject theme = null;
        try {
            // An entry without an "id" gives a null view instead of an inflated cell.
            theme = themes.getJSONObject(position);
            themeId = theme.getString("id");
            // For example, with folder resource "thumbs" and extension ".jpg", id 12 becomes
            // Utils.Url + "thumbs/12.jpg".
            thumbUrl = Utils.Url + context.getResources().getString(R.string.thum_folder_name) + "/" + themeId + context.getResources().getString(R.string.thum_ext);
        } catch (JSONException e) {
            Log.d("error", e.toString());
            return null;
        }
        try {
            // The first call inflates the cell and keeps its child views in a ViewHolder tag, and
            // a reused view gets them back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.image);
                holder.progressBarView = convertView.findViewById(R.id.progress);
                holder.progressBar = convertView.findViewById(R.id.progress1);
                holder.smallBlueCircle = convertView.findViewById(R.id.smallBlueCircle);
                holder.relativeItem = convertView.findViewById(R.id.relativeItem);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Clears the old bitmap so nothing stale shows while the new thumbnail loads.
            holder.imageView.setImageBitmap(null);
            DisplayMetrics metrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Three columns share the width left after a 40dp margin; for example, 1080 px at
            // density 3 gives (1080 - 120) / 3 = 320 px.
            int mW = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - 40 * mainActivity.getResources().getDisplayMetrics().density) / 3);
            int mH = 0;
            // With mW 320, "s" gives 320, "p" gives 320*960/640 = 480 and "b" gives 320*227/298 =
            // 243 by integer division; any other "tp" leaves the height at 0.
            if(themes.getJSONObject(position).getString("tp").compareToIgnoreCase("s") == 0)
            {
                mH = mW;
            }
            else if(themes.getJSONObject(position).getString("tp").compareToIgnoreCase("p") == 0){
                mH = (mW*960)/640;
            }else if(themes.getJSONObject(position).getString("tp").compareToIgnoreCase("b") == 0){
                mH = (mW*227)/298;
            }
            // The item and its progress overlay share one size, so the overlay covers the cell
            // exactly.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mW, mH);
            holder.relativeItem.setLayoutParams(rlp);
            holder.progressBarView.setLayoutParams(rlp);


            // Offline, LoadStyleActivity sets storedThemes to null, so no version check runs and
            // nothing is deleted.
            if(Utils.storedThemes != null && Utils.storedThemes.get(themeId) != null){
                if(theme.getInt("v") > Utils.storedThemes.get(themeId).getInt("v")){
                    File storedFile = new File(mainActivity.getFilesDir().toString() + "/" + mainActivity.getResources().getString(R.string.zip_folder) + "/" + themeId + ".zip");
                    if(storedFile.exists()){
                        storedFile.delete();
                    }
                    MemoryCacheUtils.removeFromCache(thumbUrl, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(thumbUrl, ImageLoader.getInstance().getDiskCache());
                    // Storing the newer entry makes later getView calls for this id skip the
                    // deletion.
                    Utils.storedThemes.put(themeId, theme);
                }
            }
            // The blue marker stays hidden only when the theme's zip exists and the progress
            // overlay is GONE.
            File storedStyle = new File(mainActivity.getFilesDir().toString() + "/" + mainActivity.getResources().getString(R.string.zip_folder) + "/" + themes.getJSONObject(position).getString("id") + ".zip");
            if(!storedStyle.exists() || holder.progressBarView.getVisibility() != View.GONE){
                holder.smallBlueCircle.setVisibility(View.VISIBLE);
            }else{
                holder.smallBlueCircle.setVisibility(View.GONE);
            }
            holder.progressBar.getIndeterminateDrawable().setColorFilter(Utils.getColorWrapper(context, R.color.simple_blue), PorterDuff.Mode.MULTIPLY);
            // The listeners are empty, so the loader alone sets the bitmap into the image view.
            ImageLoader.getInstance().displayImage(thumbUrl, holder.imageView,options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
        } catch (JSONException e) {
            // A JSON error here only logs, and the view is returned as far as it was set up.
            Log.d("error", e.toString());
        }
        return convertView;
    }

    /**
     * Holds a cell's child views so that rebinding avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        RelativeLayout progressBarView;
        RelativeLayout relativeItem;
        ImageView imageView;
        ProgressBar progressBar;
        View smallBlueCircle;
    }
}
