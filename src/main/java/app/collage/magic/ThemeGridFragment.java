package app.collage.magic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.collage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One category's themes in a three-column grid. A tap on a pack that is not stored downloads its
 * zip with the cell's progress overlay showing; a tap on a stored pack selects it and asks
 * LoadStyleActivity for a photo.
 */
public class ThemeGridFragment extends Fragment {

    private static final String ARG_THEMES = "themes";

    GridView grid;
    ImageAdapter adapter;

    /**
     * The themes travel as JSON text in the arguments, so they survive fragment re-creation.
     */
    static ThemeGridFragment newInstance(JSONArray themes) {
        ThemeGridFragment fragment = new ThemeGridFragment();
        Bundle bundle = new Bundle();
        // A Bundle cannot hold a JSONArray, so the themes are stored as text.
        bundle.putString(ARG_THEMES, themes.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The picked photo is decoded to the size read from the resources.
        ImageUtils.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_grid, container, false);

        JSONArray themes;
        try {
            // Missing arguments or text that does not parse give an empty grid.
            themes = new JSONArray(getArguments() != null ? getArguments().getString(ARG_THEMES, "[]") : "[]");
        } catch (JSONException e) {
            e.printStackTrace();
            themes = new JSONArray();
        }

        grid = view.findViewById(R.id.themeGrid);
        // The cast means this fragment works only inside LoadStyleActivity.
        adapter = new ImageAdapter(getActivity(), (LoadStyleActivity) getActivity(), themes);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A cell without a theme id does nothing.
                String themeId = (String) adapter.getItem(position);
                if (themeId == null)
                    return;

                File zip = packFile(themeId);
                if (zip.exists()) {
                    // The chosen pack is recorded before the picker opens.
                    Utils.packPath = zip.getAbsolutePath();
                    // Asked through the activity, not the fragment, so the request code stays 1
                    // for LoadStyleActivity.onActivityResult.
                    getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                } else {
                    View progress = v.findViewById(R.id.progress);
                    // A visible overlay means this pack is already downloading.
                    if (progress.getVisibility() == View.VISIBLE)
                        return;
                    progress.setVisibility(View.VISIBLE);
                    // The download address: the base URL, the zip folder, then "<id>.zip".
                    String url = Utils.Url + getString(R.string.zip_folder) + "/" + themeId + ".zip";
                    // execute runs tasks one after another, so several taps queue their downloads.
                    new DownloadPack(url, zip, progress).execute();
                }
            }
        });
        return view;
    }

    /**
     * Where a theme's zip is stored: <files dir>/<zip_folder>/<id>.zip, the place ImageAdapter
     * and LoadStyleActivity look. A pack is stored when this file exists.
     */
    private File packFile(String themeId) {
        return new File(getActivity().getFilesDir().toString() + "/"
                + getString(R.string.zip_folder) + "/" + themeId + ".zip");
    }

    /**
     * Downloads a pack into a ".part" file beside its zip and renames it when complete, so the
     * zip path exists only for a whole pack. A failure deletes the partial file.
     */
    class DownloadPack extends AsyncTask<Void, Void, Boolean> {

        private String url;
        private File zip;
        private View progress;

        DownloadPack(String url, File zip, View progress) {
            this.url = url;
            this.zip = zip;
            this.progress = progress;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The part file sits in the zip's folder, so the rename below stays within one
            // directory.
            File part = new File(zip.getParentFile(), zip.getName() + ".part");
            HttpURLConnection connection = null;
            boolean done = false;
            try {
                // Creates the pack folder on the first download. If that fails, opening the part
                // file throws below.
                zip.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any answer other than 200 leaves done false and shows the alert.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        // Closed before the rename, so the zip holds every written byte.
                        out.close();
                        in.close();
                    }
                    // A failed rename leaves done false, and the part file is removed below.
                    done = part.renameTo(zip);
                }
            } catch (IOException e) {
                System.out.println("ThemeGridFragment.DownloadPack.doInBackground()" + e);
            } finally {
                if (connection != null)
                    connection.disconnect();
                // After a successful rename the part file is gone. Otherwise this removes a
                // partial download.
                if (part.exists())
                    part.delete();
            }
            return done;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Hidden even when the fragment has gone, because the overlay belongs to the cell
            // view.
            progress.setVisibility(View.GONE);
            if (!isAdded())
                return;
            // The cell is bound again: without its dot when the pack is now stored.
            adapter.notifyDataSetChanged();
            if (!done)
                showNetworkAlert();
        }
    }

    /**
     * The same alert LoadStyleActivity shows when the manifest cannot be fetched; OK only closes
     * it.
     */
    private void showNetworkAlert() {
        // Reached only while the fragment is added, so getActivity is not null here.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.notificationDialog);
        builder.setMessage("Network seems to have problems please make sure there is internet connection.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
