package app.collage.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.collage.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * The strip of stored packs under the effect result: one thumbnail per zip in the selected pack's
 * folder. Each item's tag is its zip path, which Effects_Activity's onEffectClickListener
 * renders; the selected pack is bordered.
 */
public class ThumAdapter extends RecyclerView.Adapter<ThumAdapter.MyViewHolder> {

    private Context context;
    private Effects_Activity activity;
    private String selectedPath;
    private File[] packs;
    private DisplayImageOptions options;

    public ThumAdapter(Context context, Effects_Activity activity, String selectedPath) {
        this.context = context;
        this.activity = activity;
        this.selectedPath = selectedPath;

        // Only finished downloads end in ".zip"; files are listed by name so the order is stable.
        File[] files = null;
        // A null selected path gives an empty strip.
        if (selectedPath != null) {
            File folder = new File(selectedPath).getParentFile();
            if (folder != null) {
                files = folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Part files end in ".zip.part" and are left out.
                        return name.endsWith(".zip");
                    }
                });
            }
        }
        packs = files != null ? files : new File[0];
        // Files compare by their path names.
        Arrays.sort(packs);

        // The same caching as the catalogue grid (ImageAdapter), so the thumbnails it loaded are
        // taken from the cache, also offline.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thum_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        File pack = packs[position];
        String path = pack.getAbsolutePath();
        String name = pack.getName();
        // The filter guarantees the ".zip" suffix, so this never cuts a short name wrongly.
        String themeId = name.substring(0, name.length() - ".zip".length());
        // The thumbnail address as ImageAdapter builds it for the catalogue.
        String thumbUrl = Utils.Url + context.getResources().getString(R.string.thum_folder_name)
                + "/" + themeId + context.getResources().getString(R.string.thum_ext);

        // Every item gets the size the activity computed in wdpx and htpx.
        holder.thumImage.setLayoutParams(new RelativeLayout.LayoutParams(activity.wdpx, activity.htpx));
        // Holders are reused, so the border is cleared first. Otherwise it would stay on a
        // recycled view.
        holder.thumImage.setBackgroundResource(0);
        if (path.equals(selectedPath))
            holder.thumImage.setBackgroundResource(R.drawable.images_border);
        // Cleared so a recycled view does not show the old thumbnail while the new one loads.
        holder.thumImage.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(thumbUrl, holder.thumImage, options);

        // The click listener and onEffectClickListener read the zip path from this tag.
        holder.itemView.setTag(path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity renders the tapped pack before the border moves.
                activity.onEffectClickListener.onClick(v);
                // The border moves to the pack just tapped.
                selectedPath = v.getTag().toString();
                // Every item is bound again, which moves the border onto the new selected path.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return packs.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumImage;

        public MyViewHolder(View view) {
            super(view);
            thumImage = view.findViewById(R.id.thumImage);
        }
    }
}
