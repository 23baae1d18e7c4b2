/*
 * Decodes the image file whose path arrives in the starting intent and puts the bitmap, at full
 * size, into the layout's image view.
 */
package app.collage.magic;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import app.collage.R;

/**
 * Shows a saved picture; the intent extra "imageID" holds its file path.
 */
public class My_ImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image_view);

        String path = getIntent().getStringExtra("imageID");
        // Without the extra, or when decodeFile cannot read the file and gives null, the image
        // view stays empty.
        if (path != null) {
            ImageView imageView = findViewById(R.id.myImageView);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
