package app.collage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the collage Editing has just saved (extra "savedImagePath", an absolute file path) and
 * shares it as a JPEG with ACTION_SEND.
 */
public class SaveAndShareImage extends AppCompatActivity implements View.OnClickListener {

    String savedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save_and_share_image);

        // Null when the screen is started without the extra; then the view stays empty and Share
        // does nothing.
        savedImagePath = getIntent().getStringExtra("savedImagePath");
        if (savedImagePath != null) {
            // The saved canvas is at most the screen's size, so it is decoded whole. A missing or
            // unreadable file leaves the view empty.
            ((ImageView) findViewById(R.id.savedImageView)).setImageBitmap(BitmapFactory.decodeFile(savedImagePath));
        }

        findViewById(R.id.saveAndShareBackButton).setOnClickListener(this);
        findViewById(R.id.shareImageButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveAndShareBackButton:
                // Only this screen closes; the collage file stays where Editing saved it.
                finish();
                break;
            case R.id.shareImageButton:
                if (savedImagePath == null) {
                    break;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                // Receiving apps are offered the stream as a JPEG.
                share.setType("image/jpeg");
                // The picture is handed over as a file Uri of the absolute path, so the receiving
                // app reads the file itself.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException e) {
                    // No app on the device takes a shared picture.
                    e.printStackTrace();
                }
                break;
        }
    }
}
