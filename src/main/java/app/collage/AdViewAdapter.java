package app.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.collage.Utils.CollageApp;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the entries of a JSON array as cards, one card per array element, opening each entry's app
 * link when its card is tapped.
 */
public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolder> {

    JSONArray adList;
    LayoutInflater inflater;
    Context context;

    /**
     * The array is kept by reference, so later changes to it show after the next notify call.
     */
    public AdViewAdapter(Context context, JSONArray jsonArray)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        adList = jsonArray;
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.ad_item, viewGroup, false);

        AdViewHolder adViewHolder = new AdViewHolder(view);

        return adViewHolder;
    }

    @Override
    public void onBindViewHolder(AdViewHolder adViewHolder, int i) {

        // These start as null so that an entry that is not an object leaves every field unset
        // instead of stopping the bind.
        String appName = null, appDescription = null, appIcon = null, appURL = null;

        // Each key is read on its own; a missing one leaves only its own field null.
        try {
            JSONObject object = adList.getJSONObject(i);
            appIcon = object.optString("iconURL", null);
            appURL = object.optString("appURL", null);
            appName = object.optString("appName", null);
            appDescription = object.optString("appDecription", null);
        }catch (Exception ex) {
        }
        adViewHolder.tvName.setText(appName);

        adViewHolder.tvInfo.setText(appDescription);


        // The icon goes straight into the card's image view; the empty listeners add no behaviour.
        ImageLoader.getInstance().displayImage(appIcon, adViewHolder.imageView, CollageApp.OPTIONS, new SimpleImageLoadingListener() {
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
        /* Sets color on every other row */
        if (i % 2 == 0)
            adViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.simple_whiteARGB55));
        else
            adViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.cardview_light_background));


        /*****
         *  Sets CardView onClick Listener
         * ****/

        final String finalAppURL = appURL;
        // The URL is captured per bind, so a recycled card always opens the link of the entry it
        // shows now; an entry without a link opens nothing.
        adViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalAppURL == null)
                    return;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAppURL));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts every element of the array, including ones whose keys fail to read.
        return adList.length();
    }
}
