package app.collage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.collage.Utils.CollageApp;

/**
 * Picks the frame's MASK_COUNT photos. R.id.frame shows the album list (ImagePickerListFragment),
 * which an album's grid (ImagePickerFragment) replaces on the back stack. The grid adds taps to
 * CollageApp.HORIZONTAL_LIST, shows them in the strip R.id.horizontal_recycler_view and counts them
 * in tvSelectedPhotoMessage. Done opens Editing once MASK_COUNT photos are picked.
 */
public class ImagePicker extends AppCompatActivity implements View.OnClickListener {

    // Static because the fragments write the message through the class.
    public static TextView tvSelectedPhotoMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker runs full screen, like the other screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_picker);

        tvSelectedPhotoMessage = findViewById(R.id.tvSelectedPhotoMessage);
        // The same text ImagePickerFragment writes after each pick.
        tvSelectedPhotoMessage.setText(getResources().getString(R.string.select_) + " " + CollageApp.MASK_COUNT + getString(R.string.photo) + "(" + CollageApp.COUNT + ")");

        findViewById(R.id.imagePickerBackButton).setOnClickListener(this);
        findViewById(R.id.imagePickerDoneButton).setOnClickListener(this);

        // The grid fragment sets its own manager and adapter on the strip; this one only lets the
        // empty strip lay out before an album is opened.
        ((RecyclerView) findViewById(R.id.horizontal_recycler_view)).setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Only on a fresh start. After a re-creation the fragment manager restores the album list
        // and any open album itself, and adding here would put a second list in R.id.frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new ImagePickerListFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Editing appends the background slot at index MASK_COUNT. Coming back here drops it, so
        // the list again holds only the picked photos (the grid fragment does the same when shown).
        while (CollageApp.HORIZONTAL_LIST.size() > CollageApp.MASK_COUNT) {
            // Removing from the end keeps the first MASK_COUNT entries in their order; with
            // MASK_COUNT 0 the list is emptied.
            CollageApp.HORIZONTAL_LIST.remove(CollageApp.HORIZONTAL_LIST.size() - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forget the message view unless a newer ImagePicker has already taken the field.
        if (tvSelectedPhotoMessage != null && tvSelectedPhotoMessage.getContext() == this) {
            tvSelectedPhotoMessage = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imagePickerBackButton:
                // Like the device's back: an open album returns to the album list, the list closes.
                onBackPressed();
                break;
            case R.id.imagePickerDoneButton:
                // Exactly MASK_COUNT; fewer and more both show the toast.
                if (CollageApp.HORIZONTAL_LIST.size() == CollageApp.MASK_COUNT) {
                    // This screen is not finished, so back from Editing returns here and onResume
                    // trims what Editing added to HORIZONTAL_LIST.
                    startActivity(new Intent(this, Editing.class));
                } else {
                    // The same text ImagePickerFragment shows when a pick goes over the count.
                    Toast.makeText(this, getString(R.string.select_img) + CollageApp.MASK_COUNT + getString(R.string.photo), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
