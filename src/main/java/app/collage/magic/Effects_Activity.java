/*
 * Renders effect packs over the user's photo, and lets the user crop, flip, rotate and save the
 * result. Each pack is a zip archive whose config.json gives filters for the photo and a list of
 * layers. applyEffect (portrait) and applySquareEffect (square) read that config off the UI thread
 * and filter the base photo through applyFilters. They then draw every layer image from the
 * archive on top, with mask layers cut from the photo by getMaskedBitmap. Both tasks write the
 * shared static outputBitmap and record the pack in selectedPath; their onPostExecute sizes the
 * frame with adjustResultSize and shows the result in imglow. Cropping and saving both work from
 * that shared state, so a render must finish before either gives the expected result.
 */
package app.collage.magic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.collage.R;
import app.collage.Utils.CDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ortiz.touch.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Effects_Activity extends Activity implements View.OnClickListener {

    /**
     * The single listener instance kept so onPostExecute can detach it, set the toggle
     * programmatically, and attach the same object again without starting another render.
     */
    ToggleChange toggleChange;
    /**
     * Checked means square; captureCroppedBits reads it to decide which base photo to replace and
     * which task to run.
     */
    ToggleButton sizeSelector;
    RelativeLayout topLinearLyt, cropLinearLyt;
    RelativeLayout imgLayout;
    ImageView imglow, bottomArrow;
    /**
     * mImage is the translucent overlay the user pans and zooms in crop mode; originalImage holds
     * the same picture at full opacity, and its zoom is copied from mImage when the crop is
     * captured.
     */
    TouchImageView mImage, originalImage;
    LinearLayout parentLyt;

    LinearLayout bottomLinear;
    RelativeLayout thumLayout;
    LinearLayout saveBtn, cropBtn, cancelBtn, doneBtn, rotateBtn, flipBtn;
    /**
     * Kept in step with thumLayout's visibility by the bottom bar, the image tap handler and
     * toggleCropView; only the bottom bar reads it.
     */
    Boolean thumbStripHidden = false;
    Animation Anim;

    RelativeLayout backBtn;
    RecyclerView recyclerView;
    LinearLayoutManager recycleViewManager;
    /**
     * Each click starts a portrait render of the pack path stored as the clicked view's tag.
     */
    View.OnClickListener onEffectClickListener = new effectListener();
    FrameLayout mainLayout;

    String selectedPath;
    /**
     * Base photos for each format; the render tasks read them and captureCroppedBits replaces one
     * of them with the cropped view.
     */
    Bitmap bitsPortrait, bitsSquare;
    /**
     * Result of the latest render, written on a background thread in doInBackground and read on
     * the UI thread by onPostExecute and save; it stays null until a render has run.
     */
    static Bitmap outputBitmap;
    File file;
    /**
     * Thumbnail size converted from dp to pixels in FindViewByID.
     */
    int wdpx, htpx;

    float screenDensity;

    /**
     * frameHeight and frameWidth are the design size of the current format, newHeight and newWidth
     * the on-screen size, and scalePercent the integer percentage between them.
     */
    int frameHeight, frameWidth;
    int newHeight, newWidth;
    int scalePercent;

    AdView adView;
    private InterstitialAd iad;

    /**
     * Loads both ads, builds the base photos and views, starts the first render, then fills the
     * thumbnail strip and both crop images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_effects);

        {
            // The interstitial is requested up front so it may be ready by the time back or save
            // is pressed; its listener is attached later by those handlers.
            iad = new InterstitialAd(this);
            iad.setAdUnitId(getString(R.string.interstitial));

            AdRequest adRequest = new AdRequest.Builder().build();
            iad.loadAd(adRequest);
        }

        {
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The banner is shown only once an ad has loaded and is removed from the layout if
            // loading fails.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
        }

        // Display density, used by adjustResultSize to turn its dp margins into pixels.
        screenDensity = this.getResources().getDisplayMetrics().density;

        // Scales and center-crops the picked photo to the portrait design size from resources;
        // every later portrait render starts from this copy.
        bitsPortrait = AdjustBitmap.scaleCenterCrop(Utils.originalBits,
                getResources().getInteger(R.integer.image_height),
                getResources().getInteger(R.integer.image_width));

        // Takes the top-left square from the portrait base rather than rescaling it, so
        // square_image_size must not exceed either portrait dimension or createBitmap throws
        // IllegalArgumentException.
        bitsSquare = Bitmap.createBitmap(bitsPortrait, 0, 0,
                getResources().getInteger(R.integer.square_image_size),
                getResources().getInteger(R.integer.square_image_size));

        // Must run before the render task is executed, because execute() calls onPreExecute at
        // once on this thread and that touches sizeSelector.
        FindViewByID();

        // Renders the starting pack in portrait. The constructor also records Utils.packPath as
        // selectedPath, which the size toggle and crop reuse.
        new applyEffect(Utils.packPath).execute();

        recyclerView = findViewById(R.id.recycler_view);
        ThumAdapter adapter = new ThumAdapter(this, Effects_Activity.this,
                Utils.packPath);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Horizontal, non-reversed layout so the thumbnails scroll sideways in a single row.
        recycleViewManager = new LinearLayoutManager(Effects_Activity.this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(recycleViewManager);

        // Alpha 200 of 255 makes the crop overlay about 78% opaque, so whatever lies behind it
        // stays visible while the user positions it; originalImage keeps full opacity because it
        // is the copy that gets captured.
        mImage.setImageBitmap(makeTransparent(Utils.originalBits, 200));
        originalImage.setImageBitmap(Utils.originalBits);
    }

    private void FindViewByID() {
        // applyDimension converts dp to pixels, and the int cast truncates: a width of 75 dp at
        // density 1.5 gives 112.5, stored as 112.
        wdpx = (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getInteger(R.integer.thumb_width),
                        getResources().getDisplayMetrics());

        htpx = (int) TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getInteger(R.integer.thumb_height),
                        getResources().getDisplayMetrics());

        imglow = findViewById(R.id.imglow);
        imglow.setOnClickListener(this);
        // A long press on the result enters crop mode, the same as the crop button; returning true
        // stops the press from also counting as a click.
        imglow.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                toggleCropView(true);
                return true;
            }
        });

        backBtn = findViewById(R.id.backBtnLayout);
        backBtn.setOnClickListener(this);

        saveBtn = findViewById(R.id.saveBtnLayout);
        saveBtn.setOnClickListener(this);

        cancelBtn = findViewById(R.id.cancelBtnLayout);
        cancelBtn.setOnClickListener(this);

        doneBtn = findViewById(R.id.doneBtnLayout);
        doneBtn.setOnClickListener(this);

        cropBtn = findViewById(R.id.cropBtnLayout);
        cropBtn.setOnClickListener(this);

        flipBtn = findViewById(R.id.flipBtnLayout);
        flipBtn.setOnClickListener(this);

        rotateBtn = findViewById(R.id.rotateBtnLayout);
        rotateBtn.setOnClickListener(this);

        thumLayout = findViewById(R.id.linear);
        bottomArrow = findViewById(R.id.btm_arrow);

        bottomLinear = findViewById(R.id.bottomlinear);
        // Toggles the thumbnail strip with a slide animation. The arrow shows down while the strip
        // is visible and up while it is hidden.
        bottomLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (thumbStripHidden) {
                    bottomArrow.setImageResource(R.drawable.down_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                            R.anim.magic_slid_up);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.VISIBLE);
                    thumbStripHidden = false;
                } else {
                    bottomArrow.setImageResource(R.drawable.up_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                            R.anim.magic_slid_down);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.GONE);
                    thumbStripHidden = true;
                }

            }
        });

        sizeSelector = findViewById(R.id.sizeSelector);
        toggleChange = new ToggleChange();
        sizeSelector.setOnCheckedChangeListener(toggleChange);
        // A re-created screen renders its starting pack in portrait, so the toggle does not take
        // back a saved square state, which would render that pack in square.
        sizeSelector.setSaveEnabled(false);

        imgLayout = findViewById(R.id.imgLayout);
        imgLayout.setOnClickListener(this);

        mainLayout = findViewById(R.id.frame);

        mImage = findViewById(R.id.imageScroll);
        originalImage = findViewById(R.id.imageOriginal);

        topLinearLyt = findViewById(R.id.toplinear);
        cropLinearLyt = findViewById(R.id.croptoplinear);
        parentLyt = findViewById(R.id.parentLyt);
    }

    /**
     * Takes height first, but RelativeLayout.LayoutParams wants width first, hence the swapped
     * arguments below. The new params carry no layout rules or margins, so anything of that kind
     * set on mainLayout in XML is replaced.
     */
    public void adjustFrameSize(int height, int width) {
        RelativeLayout.LayoutParams tmp = new RelativeLayout.LayoutParams(
                width, height);
        mainLayout.setLayoutParams(tmp);
    }

    /**
     * Starts a portrait render of the given pack; like every task it also records the pack as
     * selectedPath.
     */
    public void processEffect(String effectName) {
        new applyEffect(effectName).execute();
    }

    /**
     * Maps a top offset from portrait coordinates into square ones by the ratio square_image_size
     * / image_height, with integer division. For example, with square 600 and height 900, a top of
     * 300 becomes 300*600/900 = 200. The zero shortcut gives the same value the formula would.
     */
    public int convertTopToSquare(int top) {
        if (top == 0)
            return 0;
        return (top * getResources().getInteger(R.integer.square_image_size))
                / getResources().getInteger(R.integer.image_height);
    }

    /**
     * Scans the archive's entries in order for an exact name match. On a match it returns the
     * ZipInputStream itself, positioned at that entry, so reading it yields only that entry's
     * bytes and the caller owns the stream. It returns null when the name is absent or the archive
     * cannot be opened or read.
     */
    public InputStream getFileFromZip(String zipname, String filename) {

        try {
            ZipInputStream zipStream = new ZipInputStream(
                    new FileInputStream(zipname));
            ZipEntry entry;
            // getNextEntry also moves the stream to the start of the entry it returns, which is
            // what makes returning the stream on a match work.
            while ((entry = zipStream.getNextEntry()) != null) {

                String entryName = entry.getName();
                if (entryName.equals(filename))
                    return zipStream;

            }
            zipStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The result has the mask's size. The image is drawn at (-left, -top) inside it, so the
     * result, placed at (left, top) on the canvas, covers the image pixels under the mask; then
     * DST_IN keeps image pixels only where the mask is opaque. The alpha of the result is the
     * product of the two.
     */
    public Bitmap getMaskedBitmap(Bitmap image, Bitmap mask, int left, int top) {

        // ARGB_8888 keeps an alpha channel, so the areas where the mask is transparent stay
        // transparent in the result.
        Bitmap maskedImage = Bitmap.createBitmap(mask.getWidth(),
                mask.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(maskedImage);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        canvas.drawBitmap(image, -left, -top, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        paint.setXfermode(null);

        return maskedImage;
    }

    /**
     * Turns a JSON array of filter ids into one GPUImageFilterGroup, applied in array order, and
     * returns the filtered copy of the image. Ids outside 1 to 26 are skipped silently. A missing
     * "id" throws JSONException, which the render tasks catch, abandoning the rest of that render.
     */
    public Bitmap applyFilters(Context context, Bitmap image,
                               JSONArray jsonArray)
            throws JSONException {

        // A fresh GPUImage per call; no filter is set on it until the group is complete, so
        // reading a bitmap from it before then returns the current image unfiltered.
        GPUImage imageFilter = new GPUImage(context);
        imageFilter.setImage(image);
        GPUImageFilterGroup effect = new GPUImageFilterGroup();
        JSONObject element;

        for (int i = 0; i < jsonArray.length(); i++) {

            element = jsonArray.getJSONObject(i);
            switch (element.getInt("id")) {
                case 1:
                    effect.addFilter(new GPUImageGrayscaleFilter());
                    break;
                case 2:
                    effect.addFilter(new GPUImageSketchFilter());
                    break;
                case 3:
                    effect.addFilter(new GPUImageColorInvertFilter());
                    break;
                case 4:
                    effect.addFilter(new GPUImageMonochromeFilter(1.0f,
                            new float[]{0.6f, 0.45f, 0.3f, 1.0f}));
                    break;
                case 5:
                    effect.addFilter(new GPUImageSepiaFilter());
                    break;
                // Id 6 is not added to the group. It blurs the current image at once with
                // BlurView.doBlur and makes the result the new source, so it takes effect before
                // all group filters whatever its position: [1, 6] blurs first and turns gray
                // second. Two 6 entries blur twice.
                case 6:

                    // "blur_value" is optional; without it the radius comes from the default_blur
                    // resource.
                    if (element.has("blur_value")) {
                        imageFilter.setImage(BlurView.doBlur(
                                imageFilter.getBitmapWithFilterApplied(),
                                element.getInt("blur_value"), true));
                    } else
                        imageFilter
                                .setImage(BlurView.doBlur(
                                        imageFilter
                                                .getBitmapWithFilterApplied(),
                                        getResources().getInteger(
                                                R.integer.default_blur), true));
                    break;
                case 7:
                    effect.addFilter(new GPUImageContrastFilter(2.0f));
                    break;
                case 8:
                    GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
                    sharpenFilter.setSharpness(2.0f);
                    effect.addFilter(sharpenFilter);
                    break;
                case 9:
                    effect.addFilter(new GPUImageSobelEdgeDetection());
                    break;
                case 10:
                    effect.addFilter(new GPUImageEmbossFilter());
                    break;
                case 11:
                    effect.addFilter(new GPUImagePosterizeFilter());
                    break;
                case 12:
                    effect.addFilter(new GPUImageGammaFilter(2.0f));
                    break;
                case 13:
                    effect.addFilter(new GPUImageHueFilter(90.0f));
                    break;
                case 14:
                    // The vignette centre is given in normalised coordinates, so 0.5, 0.5 is the
                    // middle of the image; the color array is black, and 0.3 and 0.75 are the
                    // start and end of the fade.
                    PointF centerPoint = new PointF();
                    centerPoint.x = 0.5f;
                    centerPoint.y = 0.5f;

                    effect.addFilter(new GPUImageVignetteFilter(centerPoint,
                            new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));
                    break;
                case 15:
                    GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                    // Curve data is read from a raw resource bundled with the app, not from the
                    // pack archive; the same holds for the lookup image in case 16.
                    InputStream is = context.getResources().openRawResource(
                            R.raw.tone_cuver_sample);
                    toneCurveFilter.setFromCurveFileInputStream(is);
                    effect.addFilter(toneCurveFilter);
                    break;
                case 16:
                    GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                    lookupFilter.setBitmap(BitmapFactory.decodeResource(
                            context.getResources(),
                            R.drawable.lookup_amatorka));
                    effect.addFilter(lookupFilter);
                    break;
                case 17:
                    effect.addFilter(new GPUImageGaussianBlurFilter());
                    break;
                case 18:
                    effect.addFilter(new GPUImageBoxBlurFilter());
                    break;
                case 19:
                    effect.addFilter(new GPUImageCGAColorspaceFilter());
                    break;
                case 20:
                    effect.addFilter(new GPUImageDilationFilter());
                    break;
                case 21:
                    effect.addFilter(new GPUImageToonFilter());
                    break;
                case 22:
                    effect.addFilter(new GPUImageSmoothToonFilter());
                    break;
                case 23:
                    effect.addFilter(new GPUImageHazeFilter());
                    break;
                case 24:
                    effect.addFilter(new GPUImageFalseColorFilter());
                    break;
                case 25:
                    GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                    levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                    effect.addFilter(levelsFilter);
                    break;
                case 26:
                    effect.addFilter(new GPUImageHalftoneFilter());
                    break;
            }

        }

        // An empty group is not set, so an array with no known ids, or only id 6, returns the
        // image unchanged apart from any blur.
        if (effect.getFilters().size() > 0)
            imageFilter.setFilter(effect);

        return imageFilter.getBitmapWithFilterApplied();
    }

    @Override
    public void onBackPressed() {
        // The top toolbar is visible only outside crop mode. There, back leaves the screen,
        // directly or once the interstitial closes; in crop mode it only cancels the crop.
        if (topLinearLyt.getVisibility() == View.VISIBLE) {
            if (iad.isLoaded()) {
                iad.show();
            } else {
                finish();
            }

            // Set after show(); each back press replaces the listener, and closing the ad finishes
            // the activity.
            iad.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            toggleCropView(false);
        }
    }

    /**
     * Writes outputBitmap as a PNG to a folder named after the app on external storage, adds it to
     * MediaStore and opens My_ImageView on it. The viewer opens at once when no interstitial is
     * loaded, otherwise once the ad closes.
     */
    private void save() {
        File file = new File(Environment.getExternalStorageDirectory()
                .toString() + "/" + getResources().getString(R.string.app_name));
        file.mkdirs();

        Random generator = new Random();
        // The name uses a random number from 0 to 9999, so a file already saved under the same
        // name is deleted and replaced.
        String n = "Image-" + generator.nextInt(10000) + ".png";
        this.file = new File(file, n);
        if (this.file.exists()) {
            this.file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(this.file);
            // PNG is lossless, so the quality value 100 has no effect. If no render has run,
            // outputBitmap is null and this throws, which the catch below reports as a failed
            // save.
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_save_message),
                    Toast.LENGTH_LONG).show();

            out.flush();
            out.close();

            // Registering the path lets gallery apps list the new file without rescanning storage.
            addImageGallery(this.file);

            if (iad.isLoaded()) {
                iad.show();
            } else {
                Intent intent = new Intent(getApplicationContext(),
                        My_ImageView.class);
                // My_ImageView receives the saved file's absolute path under the "imageID" extra;
                // the ad listener below passes the same value.
                intent.putExtra("imageID", this.file.getAbsolutePath());
                startActivity(intent);
            }

            iad.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial
                    // ad is closed.
                    Intent intent = new Intent(getApplicationContext(),
                            My_ImageView.class);
                    intent.putExtra("imageID", Effects_Activity.this.file.getAbsolutePath());
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            // Any failure, including opening the file or a null bitmap, ends here with the failure
            // toast, and no viewer is opened.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.image_save_failed),
                    Toast.LENGTH_LONG).show();
        } finally {
            // Closes the stream even when compress throws; on the success path it is already
            // closed, and closing a FileOutputStream again has no effect.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a MediaStore row carrying the file's path and PNG MIME type so other apps can find
     * the image.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void onClick(View v) {
        // Every toolbar and image click of this screen is dispatched here by view id.
        switch (v.getId()) {
            case R.id.backBtnLayout:
                onBackPressed();
                break;
            // A tap on the image only hides the strip; showing it again is left to the bottom bar.
            case R.id.imglow:
            case R.id.imgLayout:
                if (thumLayout.getVisibility() == View.VISIBLE) {
                    bottomArrow.setImageResource(R.drawable.up_arrow);
                    Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                            R.anim.magic_slid_down);
                    thumLayout.startAnimation(Anim);
                    thumLayout.setVisibility(View.GONE);
                    thumbStripHidden = true;
                }
                break;
            // Both crop images are mirrored together so the overlay and the capture copy stay
            // aligned. Each tap works on the currently shown bitmap, so two taps restore the
            // original orientation.
            case R.id.flipBtnLayout:
                mImage.setImageBitmap(flip(
                        ((BitmapDrawable) mImage.getDrawable()).getBitmap(), 2));
                originalImage.setImageBitmap(flip(
                        ((BitmapDrawable) originalImage.getDrawable())
                                .getBitmap(), 2));

                break;
            // Rotates both crop images 90 degrees clockwise from what they currently show; four
            // taps bring them back to the start.
            case R.id.rotateBtnLayout:
                mImage.setImageBitmap(rotateBitmap(
                        ((BitmapDrawable) mImage.getDrawable()).getBitmap(),
                        90));
                originalImage.setImageBitmap(rotateBitmap(
                        ((BitmapDrawable) originalImage.getDrawable())
                                .getBitmap(), 90));
                break;
            case R.id.saveBtnLayout:
                save();
                break;
            case R.id.cropBtnLayout:
                toggleCropView(true);
                break;
            case R.id.cancelBtnLayout:
                toggleCropView(false);
                break;
            // Done captures the crop and leaves crop mode.
            case R.id.doneBtnLayout:
                captureCroppedBits();
                break;
        }
    }

    boolean flipFlag = false;

    /**
     * Switches between crop mode and result mode. topLinearLyt's visibility doubles as the mode
     * flag that onBackPressed reads. Entering crop mode also hides the thumbnail strip and brings
     * the overlay in front of the result; INVISIBLE keeps the bottom bar's space in the layout so
     * the views do not shift.
     */
    public void toggleCropView(boolean crop) {
        if (crop) {
            topLinearLyt.setVisibility(View.GONE);
            cropLinearLyt.setVisibility(View.VISIBLE);

            Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                    R.anim.fade_in);
            mImage.startAnimation(Anim);

            mImage.setVisibility(View.VISIBLE);
            if (thumLayout.getVisibility() == View.VISIBLE) {
                bottomArrow.setImageResource(R.drawable.up_arrow);
                Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                        R.anim.magic_slid_down);
                thumLayout.startAnimation(Anim);
                thumLayout.setVisibility(View.GONE);
                thumbStripHidden = true;
            }

            mImage.bringToFront();

            bottomLinear.setVisibility(View.INVISIBLE);
        } else {
            topLinearLyt.setVisibility(View.VISIBLE);
            cropLinearLyt.setVisibility(View.GONE);

            Anim = AnimationUtils.loadAnimation(Effects_Activity.this,
                    R.anim.fade_out);
            mImage.startAnimation(Anim);

            mImage.setVisibility(View.GONE);
            // Puts the rendered result back on top of the now-hidden overlay.
            imglow.bringToFront();

            bottomLinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a same-size ARGB copy of src drawn at the given alpha, from 0 (invisible) to 255
     * (opaque). drawARGB(0, 0, 0, 0) clears the new bitmap before src is drawn.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    public Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap fits the rotated content into a new bitmap, so a 90-degree turn swaps width
        // and height: 800 by 600 becomes 600 by 800. Passing true smooths the result with bilinear
        // filtering.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    public Bitmap flip(Bitmap src, int rate) {
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors left to right; createBitmap shifts the mirrored content back
        // into positive coordinates, so the size is unchanged.
        matrix.preScale(-1, 1);
        return Bitmap
                .createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Copies the overlay's zoom and pan to the full-opacity copy, then snapshots that view as it
     * appears on screen. The snapshot becomes the new base photo for the current format, and the
     * current pack is rendered again from it. setZoom must come before buildDrawingCache so the
     * snapshot reflects the user's crop.
     */
    public void captureCroppedBits() {
        originalImage.setZoom(mImage);
        originalImage.setDrawingCacheEnabled(true);
        originalImage.buildDrawingCache();

        if (sizeSelector.isChecked()) {
            // The drawing cache belongs to the view and is released once caching is turned off
            // below, so the bitmap is copied before the view's cache is disabled.
            bitsSquare = Bitmap.createBitmap(originalImage.getDrawingCache());
            // The snapshot has the view's on-screen size, so it is scaled and cropped back to the
            // design size of the chosen format.
            bitsSquare = AdjustBitmap.scaleCenterCrop(bitsSquare, getResources()
                            .getInteger(R.integer.square_image_size),
                    getResources().getInteger(R.integer.square_image_size));

            new applySquareEffect(selectedPath).execute();
        } else {
            bitsPortrait = Bitmap.createBitmap(originalImage.getDrawingCache());
            bitsPortrait = AdjustBitmap.scaleCenterCrop(bitsPortrait, getResources()
                            .getInteger(R.integer.image_height),
                    getResources().getInteger(R.integer.image_width));

            new applyEffect(selectedPath).execute();
        }

        toggleCropView(false);

        // Turned off only after the render task has been created, because the snapshot was copied
        // out beforehand.
        originalImage.setDrawingCacheEnabled(false);
    }

    /**
     * Uses system resources, so the values are the display's full pixel size rather than the size
     * of this window.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void setNewMaster() {
        // Integer arithmetic truncates: a frameHeight of 800 at 183% gives 1464.
        newHeight = frameHeight * scalePercent / 100;
        newWidth = frameWidth * scalePercent / 100;
    }

    // 1 = portrait, 2 = square
    public void adjustResultSize(int p_size) {
        // Fits the chosen format inside the screen, less 150 dp vertically and 20 dp horizontally,
        // first by height and then by width if needed. For example, on a 1080 by 1920 screen at
        // density 3 the limits are 1020 and 1470; an 800 by 600 frame scales to 183% and becomes
        // 1464 by 1098, which is too wide. It is then rescaled to 170%, giving 1360 by 1020. Other
        // p_size values keep the previous frame size, and frameHeight is 0 before the first valid
        // call, so an unknown value at that point divides by zero.
        switch (p_size) {
            case 1:
                frameHeight = getResources().getInteger(
                        R.integer.image_height);
                frameWidth = getResources().getInteger(R.integer.image_width);
                break;

            case 2:
                frameHeight = getResources().getInteger(
                        R.integer.square_image_size);
                frameWidth = getResources().getInteger(
                        R.integer.square_image_size);

                break;
        }

        int maxHeight = (int) (getScreenHeight() - (150 * screenDensity));
        int maxWidth = (int) (getScreenWidth() - (20 * screenDensity));

        scalePercent = (maxHeight * 100) / frameHeight;
        setNewMaster();

        if (newHeight > maxHeight) {
            scalePercent = (maxHeight * 100) / frameHeight;
            setNewMaster();
        } else if (newWidth > maxWidth) {
            scalePercent = (maxWidth * 100) / frameWidth;
            setNewMaster();
        }

        adjustFrameSize(newHeight, newWidth);
    }

    /**
     * Runs only when the user flips the toggle, because the render tasks detach it while setting
     * the toggle themselves; it renders selectedPath again in the chosen format.
     */
    class ToggleChange implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            if (isChecked)
                new applySquareEffect(selectedPath).execute();
            else
                new applyEffect(selectedPath).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Renders a pack at square size from bitsSquare, using the layer images whose names carry the
     * "s" prefix. Layer tops are converted with convertTopToSquare, while left offsets are used
     * unchanged.
     */
    class applySquareEffect extends AsyncTask<Void, Void, Bitmap> {

        private String path;

        applySquareEffect(String path) {
            this.path = path;
            // selectedPath changes as soon as a task is created, before it runs, so the newest
            // task decides which pack the toggle and crop will use.
            selectedPath = path;
        }

        @Override
        protected void onPreExecute() {
            CDialog.showLoading(Effects_Activity.this);

            // Hidden while rendering so the format cannot be switched in the middle of a render;
            // onPostExecute shows it again.
            sizeSelector.setVisibility(View.INVISIBLE);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(Void... params) {

            try {
                InputStream configStream = getFileFromZip(path,
                        "config.json");
                JSONObject json = new JSONObject(
                        Utils.convertStreamToString(configStream));
                // Mask layers below cut from this unfiltered base, so a mask shows the original
                // photo with only that layer's own filters applied, not the user_image filters.
                Bitmap tmp = bitsSquare;
                JSONArray uImgFx = json.getJSONObject("user_image")
                        .getJSONArray("filter");
                JSONArray layersFx = json.getJSONArray("layers");

                // The canvas uses the square size from resources; layers that reach past its edges
                // are clipped.
                outputBitmap = Bitmap.createBitmap(
                        getResources().getInteger(
                                R.integer.square_image_size),
                        getResources().getInteger(
                                R.integer.square_image_size),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);

                canvas.drawBitmap(applyFilters(Effects_Activity.this, tmp, uImgFx),
                        0, convertTopToSquare(0), null);

                JSONObject layerProperties;
                for (int i = 0; i < layersFx.length(); i++) {
                    layerProperties = layersFx.getJSONObject(i);
                    // square layer images are stored with an "s" prefix
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(getFileFromZip(
                                    path,
                                    "s"
                                            + layerProperties
                                            .getString("path")));

                    int left = layerProperties.getInt("left");
                    int top = layerProperties.getInt("top");

                    JSONArray filters = layerProperties
                            .getJSONArray("filter");

                    // Any "type" other than "mask" is drawn as a plain layer with its own filters.
                    if (layerProperties.getString("type")
                            .equals("mask")) {
                        bitmap = getMaskedBitmap(tmp, bitmap, left,
                                convertTopToSquare(top));
                        canvas.drawBitmap(
                                applyFilters(Effects_Activity.this, bitmap, filters),
                                left, convertTopToSquare(top), null);
                    } else
                        canvas.drawBitmap(
                                applyFilters(Effects_Activity.this, bitmap, filters),
                                left, convertTopToSquare(top), null);
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, so layers drawn before it stay in outputBitmap and
                // the partial result is still shown.
                e.printStackTrace();
            }
            // The result travels through the shared outputBitmap field, not the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Sets the frame to the square format before the new image is shown in it.
            adjustResultSize(2);

            imglow.setImageBitmap(outputBitmap);

            // Detaching the listener first stops setChecked from starting another render.
            sizeSelector.setOnCheckedChangeListener(null);
            sizeSelector.setChecked(true);
            sizeSelector.setOnCheckedChangeListener(toggleChange);
            sizeSelector.setVisibility(View.VISIBLE);

            CDialog.hideLoading();
        }
    }

    /**
     * Renders a pack at portrait size from bitsPortrait, using the layer images whose names carry
     * the "p" prefix, with layer offsets used as given. This is the task behind the first render,
     * thumbnail clicks, processEffect, the toggle and portrait crops.
     */
    class applyEffect extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Kept as a field so onPostExecute can read the pack's "isSquare" flag; it stays null when
         * the config could not be parsed.
         */
        JSONObject jsonObject;
        private String path;

        applyEffect(String path) {
            this.path = path;
            selectedPath = path;
        }

        @Override
        protected void onPreExecute() {
            sizeSelector.setVisibility(View.INVISIBLE);

            CDialog.showLoading(Effects_Activity.this);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Bitmap doInBackground(Void... params) {

            try {
                InputStream configStream = getFileFromZip(path,
                        "config.json");
                jsonObject = new JSONObject(
                        Utils.convertStreamToString(configStream));
                Bitmap tmp = bitsPortrait;
                JSONArray uImgFx = jsonObject.getJSONObject("user_image")
                        .getJSONArray("filter");
                JSONArray layersFx = jsonObject.getJSONArray("layers");

                // Portrait canvas at image_width by image_height from resources; layers that reach
                // past its edges are clipped.
                outputBitmap = Bitmap.createBitmap(
                        getResources().getInteger(
                                R.integer.image_width),
                        getResources().getInteger(
                                R.integer.image_height),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);

                canvas.drawBitmap(applyFilters(Effects_Activity.this, tmp, uImgFx),
                        0, 0, null);

                JSONObject layerProperties;
                for (int i = 0; i < layersFx.length(); i++) {
                    layerProperties = layersFx.getJSONObject(i);
                    // portrait layer images are stored with a "p" prefix
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(getFileFromZip(
                                    path,
                                    "p"
                                            + layerProperties
                                            .getString("path")));
                    int left = layerProperties.getInt("left");
                    int top = layerProperties.getInt("top");

                    JSONArray filters = layerProperties
                            .getJSONArray("filter");

                    if (layerProperties.getString("type")
                            .equals("mask")) {
                        // The mask cuts from the unfiltered portrait base at the layer's own
                        // offsets, so the cut-out lines up with the photo beneath it.
                        bitmap = getMaskedBitmap(tmp, bitmap, left, top);
                        canvas.drawBitmap(
                                applyFilters(Effects_Activity.this, bitmap, filters),
                                left, top, null);
                    } else
                        canvas.drawBitmap(
                                applyFilters(Effects_Activity.this, bitmap, filters),
                                left, top, null);
                }
            } catch (JSONException e) {
                // A JSON error leaves the layers drawn so far in outputBitmap; onPostExecute still
                // shows that partial result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Sets the frame to the portrait format before the new image is shown in it.
            adjustResultSize(1);

            imglow.setImageBitmap(outputBitmap);

            // After a portrait render the toggle says portrait for every pack (listener off while
            // it is set); it is shown again only when the pack declares "isSquare". For other
            // packs, and a pack whose config could not be read, it stays hidden after rendering.
            sizeSelector.setOnCheckedChangeListener(null);
            sizeSelector.setChecked(false);
            sizeSelector.setOnCheckedChangeListener(toggleChange);
            try {
                if (jsonObject != null && jsonObject.has("isSquare")
                        && jsonObject.getBoolean("isSquare")) {
                    sizeSelector.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CDialog.hideLoading();
        }
    }

    class effectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is taken as a pack path, and the render is always portrait; the toggle later
            // offers square only when the pack allows it.
            new applyEffect(v.getTag().toString()).execute();
        }
    }
}
