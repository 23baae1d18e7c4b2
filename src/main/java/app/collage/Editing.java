/*
 * Runs the collage editing screen: it builds a frame from its stored JSON description, fills the
 * frame's mask slots with the user's photos and lets the user replace, swap, filter and save them.
 * setMaskImages creates the reusable views once, and setFrameLayout then resets them and
 * configures them from the JSON entry for CollageApp.FRAME_NAME, passing each layer to
 * SetDataFrame. Touches on a mask set selected_tag and feed one shared gesture detector, which
 * opens the effect strip or starts a drag to another mask. Picking an effect starts
 * ImageFilteringThread, which renders the slot's original photo through mGPUImage and writes the
 * result back to that slot. selected_tag indexes both CollageApp.HORIZONTAL_LIST and
 * selected_filter, and the index MASK_COUNT stands for the blurred background slot.
 */
package app.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.collage.Utils.Blurclass.StackBlurManager;
import app.collage.Utils.CDialog;
import app.collage.Utils.CollageApp;
import app.collage.Utils.RealPathUtil;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the toolbar buttons and the touch listener for the
 * canvas, background and pip views, and both callbacks dispatch on the view id.
 */
public class Editing extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Shared loader used both for asynchronous displays and for synchronous loadImageSync calls,
     * which run on the UI thread or on a task's worker thread.
     */
    ImageLoader imageLoader;
    /**
     * Decoded from the close icon and set on a view just before its real bitmap in the swap and
     * filter paths.
     */
    Bitmap nullBitmap;

    /**
     * One view per mask slot, in slot order, so a view's tag, its index here and its index in
     * HORIZONTAL_LIST all agree.
     */
    ArrayList<EditingMaskImageView> maskList;

    /**
     * Offset between the finger's raw screen point and the dragged object's margins, taken at
     * ACTION_DOWN so the grabbed point stays under the finger while it moves.
     */
    private int _xDelta;
    private int _yDelta;

    /**
     * A single detector is shared by every mask view and the pip background, so its listener
     * learns which slot was touched only through selected_tag.
     */
    GestureDetectorCompat simpleGestureHandler;
    /**
     * Assigned whenever FiltererAdapter creates a view holder, so applyEffect uses the most
     * recently created instance and needs at least one effect holder to exist.
     */
    GPUImage mGPUImage;
    /**
     * Slot the user last touched: 0 to MASK_COUNT-1 for masks, MASK_COUNT for the pip background.
     */
    int selected_tag;
    FiltererAdapter filterAdapter;

    /**
     * Thumbnail for each effect position; its length (14) sets the effect strip's item count, and
     * positions 1 to 13 match the cases in applyEffect, where position 0 means no filter.
     */
    int[] imageFilter = {R.drawable.ic_effect_contrast, R.drawable.ic_effect_contrast, R.drawable.ic_effect_grayscale, R.drawable.ic_effect_sharpen, R.drawable.ic_effect_sepia, R.drawable.ic_effect_emboss, R.drawable.ic_effect_posterize, R.drawable.ic_effect_invert, R.drawable.ic_effect_hue, R.drawable.ic_effect_monochrome, R.drawable.ic_effect_lookup_amatorka, R.drawable.ic_effect_dilaton, R.drawable.ic_effect_sketch, R.drawable.ic_effect_toon};

    /**
     * Frame names in the thumbnail strip, rebuilt by fetchOfflineImages in the order p, s, b.
     */
    ArrayList<String> offlineImages;
    /**
     * Chosen effect position per slot, kept parallel to HORIZONTAL_LIST; 0 means unfiltered.
     */
    ArrayList<Integer> selected_filter;
    RelativeLayout objectView, horizontalLayout, bottomThumbnailFrameLayout, blurLayout, mainBackground, toolbar, selectedBorder;
    /**
     * b_obj_list and f_obj_list get MASK_COUNT images each, drawn behind and in front of the
     * masks; object_list holds six free decorations the user can drag.
     */
    ArrayList<ImageView> b_obj_list, f_obj_list, object_list;
    RecyclerView recyclerViewFrame, recyclerViewEffect;
    LinearLayoutManager recyclerLayoutManager, horizontalLayoutManager;
    ThumbnailAdapter recyclerViewThumbnailAdapter;
    /**
     * Read once from the strip's layout params; ThumbnailAdapter derives every thumbnail size from
     * it.
     */
    int recyclerViewHeight;
    /**
     * The density is truncated to an int, e.g. 2.75 becomes 2; frameMoveNumber comes from a
     * frame's "rm" value and currentFrameMoveNumber counts button presses for mode 3.
     */
    int screenDensity, frameMoveNumber, currentFrameMoveNumber;
    Animation slide_down, slid_up, button_slid_down, button_slid_up;
    Button randomMoveButton;
    TabLayout tabLayout;
    AdView adView;
    String tabName;
    /**
     * noLongProgress blocks drag start when the touch came from the pip background; adLoaded is
     * set by the ad listener and read later by setFrameLayout.
     */
    boolean noLongProgress = false, adLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for the whole editing screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.edditing_view);

        // The int cast drops the fraction, so canvas sizes are computed with a whole-number
        // density.
        screenDensity = (int) getResources().getDisplayMetrics().density;
        imageLoader = ImageLoader.getInstance();
        nullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close);
        blurLayout = findViewById(R.id.blurlayout);
        bottomThumbnailFrameLayout = findViewById(R.id.bottom_thumbnail_layout);
        toolbar = findViewById(R.id.toolbar1);
        horizontalLayout = findViewById(R.id.horizontal_layout);
        mainBackground = findViewById(R.id.mainbackgroundlayout);
        randomMoveButton = findViewById(R.id.randomMoveButton);
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_down);
        slid_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scal_up);
        button_slid_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slid_down);
        button_slid_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_slid_up);
        // An 80 by 80 pixel box pinned right and above the bottom thumbnail layout, the same
        // anchor flipBottomUp restores.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80,80);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ABOVE , R.id.bottom_thumbnail_layout);
        randomMoveButton.setLayoutParams(params);
        selectedBorder = findViewById(R.id.selectedborder);
        selectedBorder.setVisibility(View.GONE);

        offlineImages = new ArrayList<>();
        selected_filter = new ArrayList<>();
        maskList = new ArrayList<>();
        b_obj_list = new ArrayList<>();
        f_obj_list = new ArrayList<>();
        object_list = new ArrayList<>();

        // The background slot at index MASK_COUNT gets a copy of the first photo when no path
        // exists for it; for example, with MASK_COUNT 3 and three paths, index 3 receives path 0.
        // add at that index needs the list to hold at least MASK_COUNT entries.
        if(CollageApp.HORIZONTAL_LIST.size() <= CollageApp.MASK_COUNT){
            CollageApp.HORIZONTAL_LIST.add(CollageApp.MASK_COUNT,CollageApp.HORIZONTAL_LIST.get(0));
        }

        // One entry per slot, all 0, so every slot starts unfiltered and FiltererAdapter can read
        // the entry for any selected_tag, including MASK_COUNT.
        for (int i = 0; i < CollageApp.HORIZONTAL_LIST.size(); i++) {
            selected_filter.add(0);
        }
        HorizontalViewVisibility(false);

        // red_border stays invisible and is used only as the drag-shadow source in onLongPress.
        findViewById(R.id.red_border).setVisibility(View.INVISIBLE);
        findViewById(R.id.pipbackground).setVisibility(View.GONE);
        // Touches on the pip background select slot MASK_COUNT, handled in onTouch.
        findViewById(R.id.pipbackground).setOnTouchListener(this);

        findViewById(R.id.backButtonViewEdit).setOnClickListener(this);
        findViewById(R.id.galleryIVEdit).setOnClickListener(this);
        findViewById(R.id.saveImageViewEdit).setOnClickListener(this);
        findViewById(R.id.hideShowViewEdit).setOnClickListener(this);
        findViewById(R.id.downloadOtherThemeEdit).setOnClickListener(this);
        findViewById(R.id.main_images_layout).setOnClickListener(this);
        findViewById(R.id.main_images_layout).setOnTouchListener(this);
        findViewById(R.id.mainbackgroundlayout).setOnTouchListener(this);

        simpleGestureHandler = new GestureDetectorCompat(getApplicationContext(), new MySimpleGestureListener());

        // Horizontal strip of frame thumbnails backed by offlineImages.
        horizontalLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFrame = findViewById(R.id.recyclerViewFrame);
        recyclerViewFrame.setLayoutManager(horizontalLayoutManager);
        recyclerViewFrame.setHasFixedSize(true);
        recyclerViewFrame.setHorizontalScrollBarEnabled(false);
        recyclerViewThumbnailAdapter = new ThumbnailAdapter();
        recyclerViewFrame.setAdapter(recyclerViewThumbnailAdapter);
        recyclerViewHeight = recyclerViewFrame.getLayoutParams().height;

        // Horizontal strip of effects backed by imageFilter.
        recyclerViewEffect = findViewById(R.id.recycle_imagessss);
        recyclerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewEffect.setLayoutManager(recyclerLayoutManager);
        recyclerViewEffect.setHasFixedSize(true);
        recyclerViewEffect.setHorizontalScrollBarEnabled(false);
        filterAdapter = new FiltererAdapter();
        recyclerViewEffect.setAdapter(filterAdapter);

        // Tabs must exist before the list is fetched; PRIORITY_ITEM of -1 lists every frame with
        // the right mask count, any other value filters by category.
        try {
            setTabView();
            if (CollageApp.PRIORITY_ITEM == -1) {
                fetchOfflineImages("All");
            } else {
                fetchOfflineImages("");
            }
            // The loop keeps going after a match, so if a name appeared twice the later position
            // is the one scrolled to.
            int i = 0;
            while (i < offlineImages.size()) {
                if (CollageApp.FRAME_NAME.equals(offlineImages.get(i))) {
                    recyclerViewFrame.scrollToPosition(i);
                }
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run before setFrameLayout, which fills the view lists created here.
        setMaskImages();

        setFrameLayout();
        randomMoveButton.setOnClickListener(this);

        // setFrameLayout has already run with adLoaded false, so this listener decides visibility
        // when an ad arrives later, using the same rule.
        adView = findViewById(R.id.adViewEditView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                // Frames whose name starts with p or P keep the ad hidden.
                if (CollageApp.FRAME_NAME.substring(0, 1).compareToIgnoreCase("p") == 0) {
                    adView.setVisibility(View.GONE);
                } else {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent mainBack;
        switch (view.getId()) {
            case R.id.backButtonViewEdit:
                finish();
                break;
            case R.id.galleryIVEdit:
                // Request code 1 is the one onActivityResult checks before replacing the selected
                // slot's photo.
                Intent iGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(iGallery, 1);
                break;
            case R.id.saveImageViewEdit:
                // The effect strip is hidden and the canvas invalidated before its drawing cache
                // is enabled and read, so the saved image shows the current canvas.
                setBottomThumbnailFrameLayout(false);
                HorizontalViewVisibility(false);
                findViewById(R.id.main_images_layout).invalidate();
                findViewById(R.id.main_images_layout).setDrawingCacheEnabled(true);
                String imgPath = createDirectoryAndSaveFile(findViewById(R.id.main_images_layout).getDrawingCache());
                // Disabling the cache releases it; the bitmap has already been written to disk by
                // then.
                findViewById(R.id.main_images_layout).setDrawingCacheEnabled(false);
                // On a null path a failure toast is shown and break skips opening the share
                // screen.
                if (imgPath == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_save_failed), Toast.LENGTH_LONG).show();
                    break;
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_save_message), Toast.LENGTH_LONG).show();

                // The share screen receives the file path under the extra key "savedImagePath".
                Intent SaveAndShare = new Intent(getApplicationContext(), SaveAndShareImage.class);
                SaveAndShare.putExtra("savedImagePath", imgPath);
                startActivity(SaveAndShare);
                break;
            case R.id.hideShowViewEdit:

                // Nothing in this class changes the bottom thumbnail layout's visibility, so the
                // branch taken depends on its state from the layout file.
                if (isVisibleBottomThumbnailFrameLayout()) {
                    flipButtonDown();
                } else {
                    flipBottomUp();
                }
                if (horizontalLayout.getVisibility() == View.VISIBLE) {
                    HorizontalViewVisibility(false);
                }

                break;
            case R.id.downloadOtherThemeEdit:
                // Opens the download screen for the current tab and closes this editor.
                mainBack = new Intent(getApplicationContext(), DownloadAfterEdit.class);
                mainBack.putExtra("tabName", tabName);
                startActivity(mainBack);
                finish();
                break;
            case R.id.main_images_layout:
                HorizontalViewVisibility(false);
                setBottomThumbnailFrameLayout(false);
                break;

            // Mode 1 mirrors the layout vertically on every press and mode 2 horizontally; mode 3
            // alternates: press one sets the counter to 1 and flips vertically, press two resets
            // it to 0 and flips horizontally, and so on. Any other mode only advances the counter.
            case R.id.randomMoveButton:
                if(horizontalLayout.getVisibility() == View.VISIBLE){
                    HorizontalViewVisibility(false);
                }
                currentFrameMoveNumber++;
                switch (frameMoveNumber) {
                    case 1:
                        moveUpDown();
                        break;
                    case 2:
                        moveLeftRight();
                        break;
                    case 3:
                        if(currentFrameMoveNumber ==1){
                            moveUpDown();
                        }
                        else {
                            currentFrameMoveNumber = 0;
                            moveLeftRight();
                        }
                        break;
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only the gallery pick started with code 1 is handled; the strip is hidden even when the
        // pick is cancelled.
        if (requestCode == 1) {
            HorizontalViewVisibility(false);
            if (resultCode == RESULT_OK) {
                // A new photo drops the slot's effect back to position 0.
                selected_filter.set(selected_tag, 0);
                // The picked content URI is turned into a file path by RealPathUtil and stored for
                // the selected slot, so later filter runs and swaps load from it.
                CollageApp.HORIZONTAL_LIST.set(selected_tag, RealPathUtil.getPath(this, imageReturnedIntent.getData()));
                // Loaded synchronously on the UI thread.
                final Bitmap bitmap_blur = imageLoader.loadImageSync(CollageApp.HORIZONTAL_LIST.get(selected_tag), CollageApp.ALBUM_OPTIONS);
                // The background slot is blurred with radius 30, the same radius
                // ImageFilteringThread uses, while a mask slot shows the photo unblurred.
                if (selected_tag == CollageApp.MASK_COUNT) {
                    StackBlurManager blur = new StackBlurManager(bitmap_blur);
                    blur.process(30);
                    ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(blur.returnBlurredImage());
                } else {
                    maskList.get(selected_tag).setImageBitmap(bitmap_blur);
                }
            }
        }
    }

    void HorizontalViewVisibility(boolean b) {

        if (b) {
            horizontalLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalLayout.setVisibility(View.GONE);
        }
    }

    boolean isVisibleBottomThumbnailFrameLayout() {
        return bottomThumbnailFrameLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * For each slot three views go into blurLayout in the order back image, mask, front image; a
     * RelativeLayout draws later children on top, so each mask sits above its back image and below
     * its front image, and later slots draw above earlier ones.
     */
    void setMaskImages() {
        for (int i = 0; i < CollageApp.MASK_COUNT; i++) {
            ImageView b_img = new ImageView(Editing.this);
            b_obj_list.add(b_img);
            blurLayout.addView(b_img);

            EditingMaskImageView img = new EditingMaskImageView(Editing.this);
            maskList.add(img);
            blurLayout.addView(img);
            // The tag is the slot index read by the touch listener and by MyDragListener.
            img.setTag(i);
            img.setOnDragListener(new MyDragListener());
            img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setBottomThumbnailFrameLayout(false);
                    // selected_tag is updated on every touch before the event reaches the shared
                    // gesture detector, so its tap and long-press handlers act on this slot.
                    selected_tag = (int) v.getTag();
                    // Mask touches re-enable dragging, which a pip background touch disables.
                    noLongProgress = false;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // On finger down, red_border copies the mask's layout params and bitmap so
                        // that a later long press drags a shadow of this mask; the cast needs the
                        // mask's drawable to be a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();

                        findViewById(R.id.red_border).setLayoutParams(v.getLayoutParams());
                        ((ImageView) findViewById(R.id.red_border)).setImageBitmap(bitmap);
                    }

                    return simpleGestureHandler.onTouchEvent(event);

                }
            });
            ImageView f_img = new ImageView(Editing.this);
            f_obj_list.add(f_img);
            blurLayout.addView(f_img);
        }

        objectView = findViewById(R.id.object_view);
        // Six free decorations the user can drag; SetDataFrame shows those a frame names.
        for (int i = 0; i < 6; i++) {
            ImageView img = new ImageView(Editing.this);
            object_list.add(img);
            img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Raw screen coordinates keep the offset stable while the view itself moves
                    // under the finger.
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    // Masking the action drops the pointer index, so multi-touch pointer events
                    // fall into their own cases instead of ACTION_MOVE.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            setBottomThumbnailFrameLayout(false);
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // Example: raw X 300 with leftMargin 120 gives _xDelta 180; a move to
                            // raw X 350 then sets leftMargin to 170.
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            layoutParams.rightMargin = -250;
                            layoutParams.bottomMargin = -250;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                    objectView.invalidate();
                    // Returning true claims the gesture so the view keeps getting the move events
                    // that follow ACTION_DOWN.
                    return true;
                }
            });
            objectView.addView(img);
        }
    }


    /**
     * Resets every per-frame view and value and rebuilds the canvas from CollageApp.FRAME_NAME; it
     * runs from onCreate and whenever a different frame thumbnail is clicked.
     */
    void setFrameLayout() {
        // The returned list holds the canvas width at index 0 and height at index 1, computed from
        // the frame name and the truncated density.
        ArrayList<Integer> values = CollageApp.canvasSize(CollageApp.FRAME_NAME, screenDensity);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.main_images_layout).getLayoutParams();
        // The ad is shown only when one has loaded and the frame name doesn't start with p or P,
        // the same rule onAdLoaded applies.
        if (adLoaded && CollageApp.FRAME_NAME.substring(0, 1).compareToIgnoreCase("p") != 0) {
            findViewById(R.id.adViewEditView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adViewEditView).setVisibility(View.GONE);
        }
        params.width = values.get(0);
        params.height = values.get(1);

        findViewById(R.id.main_images_layout).setLayoutParams(params);
        // The back frame image is hidden unless a "bi" value of "1" turns it on below.
        findViewById(R.id.bframeImgview).setVisibility(View.INVISIBLE);

        // Move mode returns to 0 and is set again only when the frame has an "rm" value.
        currentFrameMoveNumber = 0;
        frameMoveNumber = 0;

        // Filter choices reset for every slot because SetDataFrame reloads each mask from its
        // unfiltered photo.
        selected_filter.clear();
        for (int i = 0; i < CollageApp.HORIZONTAL_LIST.size(); i++) {
            selected_filter.add(0);
        }
        findViewById(R.id.pipbackground).setVisibility(View.GONE);
        // Every decoration is cleared and hidden; SetDataFrame makes visible only those the new
        // frame lists.
        for (int i = 0; i < f_obj_list.size(); i++) {
            ImageView img = f_obj_list.get(i);
            img.setImageBitmap(null);
            img.setVisibility(View.GONE);
        }
        for (int i = 0; i < b_obj_list.size(); i++) {
            ImageView img = b_obj_list.get(i);
            img.setImageBitmap(null);
            img.setVisibility(View.GONE);
        }

        for (int i = 0; i < object_list.size(); i++) {
            ImageView img = object_list.get(i);
            img.setImageBitmap(null);
            img.setVisibility(View.GONE);
        }

        ((ImageView) findViewById(R.id.mainimageview)).setImageBitmap(null);
        try {
            // The stored list maps each frame name to an array whose element 0 holds frame-wide
            // settings and whose later elements each describe one layer.
            JSONObject jsonObject = new JSONObject(CollageApp.PREFERENCE_STORED_LIST);
            JSONArray jsonArray = jsonObject.getJSONArray(CollageApp.FRAME_NAME);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (i == 0) {
                    // A "frm" value of "1" loads f.png from the frame's folder at
                    // PREFERENCE_STORED_URL into the top image view.
                    if (json.has("frm")) {
                        if (json.getString("frm").compareToIgnoreCase("1") == 0) {
                            imageLoader.displayImage(CollageApp.PREFERENCE_STORED_URL + CollageApp.FRAME_NAME + "/f.png", ((ImageView) findViewById(R.id.mainimageview)), CollageApp.DOWNLOAD_OPTIONS);
                        }
                    }

                    // Any "rm" value becomes the move mode and shows the move button; without it
                    // the button is hidden.
                    if (json.has("rm")) {
                        frameMoveNumber = json.getInt("rm");
                        randomMoveButton.setVisibility(View.VISIBLE);
                    } else {
                        randomMoveButton.setVisibility(View.INVISIBLE);
                    }

                    // For "bi", "1" gives a white canvas plus b.png, "0" a white canvas only, and
                    // anything else is read as a hex colour after "#", e.g. "ff0000" becomes
                    // "#ff0000"; Color.parseColor throws IllegalArgumentException on a malformed
                    // value, which the JSONException catch below does not handle.
                    if (json.has("bi")) {
                        if (json.getString("bi").compareToIgnoreCase("1") == 0) {
                            findViewById(R.id.main_images_layout).setBackgroundColor(Color.WHITE);
                            findViewById(R.id.bframeImgview).setVisibility(View.VISIBLE);
                            imageLoader.displayImage(CollageApp.PREFERENCE_STORED_URL + CollageApp.FRAME_NAME + "/b.png", ((ImageView) findViewById(R.id.bframeImgview)), CollageApp.DOWNLOAD_OPTIONS);
                        } else if (json.getString("bi").compareToIgnoreCase("0") == 0) {
                            findViewById(R.id.main_images_layout).setBackgroundColor(Color.WHITE);
                        } else {
                            findViewById(R.id.main_images_layout).setBackgroundColor(Color.parseColor("#" + json.getString("bi")));
                            findViewById(R.id.bframeImgview).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.bframeImgview)).setImageBitmap(null);
                        }

                    }
                    // Element 0 must have "t"; if it is missing, getString throws and the catch
                    // skips every layer. A "p" value shows the pip background and blurs the photo
                    // of slot MASK_COUNT off the UI thread, after a synchronous load here.
                    if (json.getString("t").equals("p")) {
                        findViewById(R.id.pipbackground).setVisibility(View.VISIBLE);

                        final Bitmap bitmap1 = imageLoader.loadImageSync(CollageApp.HORIZONTAL_LIST.get(CollageApp.MASK_COUNT), CollageApp.ALBUM_OPTIONS);
                        new applyBlurStyle(bitmap1).execute();
                    }
                } else {
                    // The listed layer types are skipped here; every other type is placed by
                    // SetDataFrame.
                    switch (json.getString("t")) {
                        case "n":
                        case "n1":
                        case "l1":
                        case "l2":
                        case "d1":
                        case "d2":
                        case "d3":
                            break;
                        default:
                            SetDataFrame(json);
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loading dialog, blurs the pip bitmap with radius 50 on a worker thread, then sets
     * the result on the pip background and hides the dialog; on an exception the result is null,
     * which clears the pip image, and the dialog is still hidden.
     */
    class applyBlurStyle extends AsyncTask<Void, Void, Bitmap> {
        Bitmap pipbitmap;

        applyBlurStyle(Bitmap _bitmap) {
            this.pipbitmap = _bitmap;
        }

        @Override
        protected void onPreExecute() {
            CDialog.showLoading(Editing.this);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                StackBlurManager blur = new StackBlurManager(pipbitmap);
                blur.process(50);

                return blur.returnBlurredImage();
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(bitmap);
            CDialog.hideLoading();
        }
    }

    /**
     * A "t" starting with o or O is a decoration, anything else a mask slot; single-digit indexes
     * in "t" are 1-based and Integer.parseInt throws NumberFormatException, not JSONException, on
     * a non-digit.
     */
    void SetDataFrame(JSONObject json) throws JSONException {
        if (json.getString("t").substring(0, 1).compareToIgnoreCase("o") == 0) {
            ImageView img;
            String typeName = json.getString("t");
            String inName = json.getString("in");
            // Three-character types pick by the third character: a second character "b" selects
            // b_obj_list, any other second character f_obj_list, e.g. "ob2" gives b_obj_list[1];
            // other lengths pick object_list by the second character, e.g. "o3" gives
            // object_list[2].
            if (typeName.length() == 3) {
                if (typeName.substring(1, 2).equals("b")) {
                    img = b_obj_list.get(Integer.parseInt(typeName.substring(2, 3)) - 1);
                } else {
                    img = f_obj_list.get(Integer.parseInt(typeName.substring(2, 3)) - 1);
                }
            } else {
                img = object_list.get(Integer.parseInt(typeName.substring(1, 2)) - 1);
            }
            // The decoration image is the frame folder's "in" name plus ".png", loaded
            // synchronously, then positioned with the layer's "x" and "y".
            final Bitmap bitmap = imageLoader.loadImageSync(CollageApp.PREFERENCE_STORED_URL + CollageApp.FRAME_NAME + "/" + inName + ".png", CollageApp.DOWNLOAD_OPTIONS);
            img.setVisibility(View.VISIBLE);
            img.setImageBitmap(bitmap);
            CollageApp.objectSize(img, json.getString("x"), json.getString("y"));
        } else {
            // The second character is the slot number, so a second character of 2 selects slot 1
            // and only slots 1 to 9 can be addressed.
            int tag = Integer.parseInt(json.getString("t").substring(1, 2)) - 1;
            EditingMaskImageView img1 = maskList.get(tag);
            // The slot's photo path from HORIZONTAL_LIST is loaded without any filter.
            img1.setImageBitmap(imageLoader.loadImageSync(CollageApp.HORIZONTAL_LIST.get(tag), CollageApp.ALBUM_OPTIONS));

            // With "in", the mask image's own pixel size sizes the slot and becomes its mask;
            // without it, the mask is cleared and the slot is sized from the layer's "w" and "h".
            if (json.has("in")) {
                String maskName = json.getString("in");
                final Bitmap bitmap = imageLoader.loadImageSync(CollageApp.PREFERENCE_STORED_URL + CollageApp.FRAME_NAME + "/" + maskName + ".png", CollageApp.DOWNLOAD_OPTIONS);

                CollageApp.maskSize(img1, String.valueOf(bitmap.getWidth()), String.valueOf(bitmap.getHeight()), json.getString("x"), json.getString("y"));
                img1.setMaskBitmap(bitmap);
            } else {

                img1.setMaskBitmap(null);
                CollageApp.maskSize(img1, json.getString("w"), json.getString("h"), json.getString("x"), json.getString("y"));

            }
        }
    }
    
    /**
     * Tab 0 is "All" and tab k+1 is category k from PREFERENCE_STORED_CATEGORY;
     * PREFERENCE_STORED_PRIORITY is read as the parallel array of category ids, so priority[k]
     * belongs to tab k+1.
     */
    void setTabView() throws JSONException {
        final String categoryName = CollageApp.PREFERENCE_STORED_CATEGORY;
        String priorityItems = CollageApp.PREFERENCE_STORED_PRIORITY;
        ArrayList<String> listOfTabs = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(categoryName);
        listOfTabs.add("All");
        for (int i = 0; i < jsonArray.length(); i++) {
            listOfTabs.add(jsonArray.get(i).toString());
        }
        tabLayout = findViewById(R.id.tabview);
        for (int i = 0; i < listOfTabs.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(listOfTabs.get(i)));
        }
        JSONArray categoryPriority = new JSONArray(priorityItems);

        // The runnable runs on a later main-thread message, so the listener added below is already
        // attached and selecting tab k+1 reloads the frame list through onTabSelected. If several
        // entries match PRIORITY_ITEM, the last runnable's tab ends up selected.
        for (int k = 0; k < categoryPriority.length(); k++) {
            if (CollageApp.PRIORITY_ITEM == categoryPriority.getInt(k)) {
                final int tabPosition = k;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolling by the tab bar's width pushes it toward its end before the
                        // matching tab is selected.
                        tabLayout.setScrollX(tabLayout.getWidth());
                        tabLayout.getTabAt(tabPosition + 1).select();
                        tabName = (String) tabLayout.getTabAt(tabPosition + 1).getText();
                    }
                }, 100);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                setBottomThumbnailFrameLayout(true);
                HorizontalViewVisibility(false);
                try {
                    // Tab 0 lists every frame, and tab p stores priority[p-1] in the global
                    // PRIORITY_ITEM before fetching, so the "" filter below uses that category.
                    if (tab.getPosition() == 0) {
                        fetchOfflineImages("All");
                        tabName = (String) tabLayout.getTabAt(tab.getPosition()).getText();
                    } else {
                        CollageApp.PRIORITY_ITEM = new JSONArray(CollageApp.PREFERENCE_STORED_PRIORITY).getInt(tab.getPosition() - 1);
                        tabName = (String) tabLayout.getTabAt(tab.getPosition()).getText();
                        fetchOfflineImages("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setBottomThumbnailFrameLayout(true);
                HorizontalViewVisibility(false);
            }
        });
    }

    /**
     * Any argument other than "All" filters by PRIORITY_ITEM against each frame's "c" value;
     * either way a frame is kept only when its element-0 "im" equals MASK_COUNT.
     */
    void fetchOfflineImages(String tabPosition) throws JSONException {
        // The list is cleared first, so if any downloaded name has no entry and getJSONArray
        // throws, the strip data stays empty and the adapter isn't notified.
        offlineImages.clear();

        ArrayList<String> p_img = new ArrayList<>();
        ArrayList<String> s_img = new ArrayList<>();
        ArrayList<String> b_img = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(CollageApp.PREFERENCE_STORED_LIST);
        for (String imagename : CollageApp.DOWNLOAD_IMAGES) {
            if (tabPosition.equals("All")) {
                if (jsonObject.getJSONArray(imagename).getJSONObject(0).getInt("im") == CollageApp.MASK_COUNT) {
                    // Frames are grouped by first letter and added p, s, b, so downloads s1, p2,
                    // b3, p4 become p2, p4, s1, b3; names starting with any other letter are
                    // dropped.
                    switch (imagename.substring(0, 1)) {
                        case "p":
                            p_img.add(imagename);
                            break;
                        case "s":
                            s_img.add(imagename);
                            break;
                        case "b":
                            b_img.add(imagename);
                            break;
                    }
                }
            } else {
                if (CollageApp.PRIORITY_ITEM == jsonObject.getJSONArray(imagename).getJSONObject(0).getInt("c") && jsonObject.getJSONArray(imagename).getJSONObject(0).getInt("im") == CollageApp.MASK_COUNT) {

                    switch (imagename.substring(0, 1)) {
                        case "p":
                            p_img.add(imagename);
                            break;
                        case "s":
                            s_img.add(imagename);
                            break;
                        case "b":
                            b_img.add(imagename);
                            break;
                    }
                }
            }
        }

        offlineImages.addAll(p_img);
        offlineImages.addAll(s_img);
        offlineImages.addAll(b_img);

        recyclerViewThumbnailAdapter.notifyDataSetChanged();

    }

    /**
     * Builds a new filter object on each call; every FilterType constant has a case, so the
     * default is reached only by a constant added to FilterType without one here.
     */
    GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            case INVERT:
                return new GPUImageColorInvertFilter();
            case HUE:
                return new GPUImageHueFilter(90.0f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case SHARPEN:
                GPUImageSharpenFilter sharpnessFilter = new GPUImageSharpenFilter();
                sharpnessFilter.setSharpness(2.0f);
                return sharpnessFilter;
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetection();
            case FILTER_GROUP:
                List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case THREE_X_THREE_CONVOLUTION:
                GPUImage3x3ConvolutionFilter convolution3x3Filter = new GPUImage3x3ConvolutionFilter();
                // The weights give left and right neighbours opposite signs with the middle row
                // doubled; each row sums to zero, so a flat area maps to 0.
                convolution3x3Filter.setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                return convolution3x3Filter;
            case MONOCHROME:
                return new GPUImageMonochromeFilter(1.0f, new float[]{
                        0.6f, 0.45f, 0.3f, 1.0f
                });
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case OPACITY:
                return new GPUImageOpacityFilter(5.0f);
            case RGB:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[]{
                        0.0f, 0.0f, 0.0f
                }, 0.3f, 0.75f);
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                // The lookup table is the same drawable used as this effect's thumbnail in
                // imageFilter.
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_effect_lookup_amatorka));
                return amatorka;
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case BOX_BLUR:
                return new GPUImageBoxBlurFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case DILATION:
                return new GPUImageDilationFilter(0);
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case RGB_DILATION:
                return new GPUImageRGBDilationFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case GLASS_SPHERE:
                return new GPUImageGlassSphereFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case LAPLACIAN:
                return new GPUImageLaplacianFilter();
            case NON_MAXIMUM_SUPPRESSION:
                return new GPUImageNonMaximumSuppressionFilter();
            case SPHERE_REFRACTION:
                return new GPUImageSphereRefractionFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case WEAK_PIXEL_INCLUSION:
                return new GPUImageWeakPixelInclusionFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
                levelsFilter.setMin(0.0f, 3.0f, 1.0f);
                return levelsFilter;
            case BILATERAL_BLUR:
                return new GPUImageBilateralFilter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Maps effect strip positions 1 to 13 to filter types in imageFilter order; position 0 and
     * positions outside 0 to 13 leave the previous filter on mGPUImage, which ImageFilteringThread
     * never applies for position 0. It runs on that task's worker thread.
     */
    void applyEffect(final Integer position) {

        switch (position) {
            case 0:
                break;
            case 1:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.CONTRAST));
                break;
            case 2:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.GRAYSCALE));
                break;
            case 3:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.SHARPEN));
                break;
            case 4:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.SEPIA));
                break;
            case 5:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.EMBOSS));
                break;
            case 6:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.POSTERIZE));
                break;
            case 7:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.INVERT));
                break;
            case 8:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.HUE));
                break;
            case 9:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.MONOCHROME));
                break;
            case 10:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.LOOKUP_AMATORKA));
                break;
            case 11:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.DILATION));
                break;
            case 12:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.SKETCH));
                break;
            case 13:
                mGPUImage.setFilter(createFilterForType(getApplicationContext(), FilterType.TOON));
                break;
        }
        // A render is requested even when no filter was set.
        mGPUImage.requestRender();
    }

    void setBottomThumbnailFrameLayout(boolean b) {
        // Intentionally does nothing; the bottom thumbnail bar is never toggled.
    }

    /**
     * Swaps each view's top and bottom margins, mirroring every mask and decoration vertically;
     * e.g. top 20 and bottom 300 become top 300 and bottom 20, and a second call restores them.
     */
    void moveUpDown() {
        ArrayList<ImageView> tempList = new ArrayList<>();
        tempList.addAll(f_obj_list);
        tempList.addAll(b_obj_list);
        tempList.addAll(object_list);

        for (EditingMaskImageView view : maskList
                ) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // setMargins takes left, top, right, bottom, so passing bottomMargin second and
            // topMargin fourth performs the swap.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.bottomMargin, layoutParams.rightMargin, layoutParams.topMargin);
            view.setLayoutParams(layoutParams);
        }

        for (ImageView view : tempList
                ) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.bottomMargin, layoutParams.rightMargin, layoutParams.topMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Swaps left and right margins in the same way, mirroring the layout horizontally; two calls
     * restore it.
     */
    void moveLeftRight() {
        ArrayList<ImageView> tempList = new ArrayList<>();
        tempList.addAll(f_obj_list);
        tempList.addAll(b_obj_list);
        tempList.addAll(object_list);

        for (EditingMaskImageView view : maskList
                ) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.rightMargin, layoutParams.topMargin, layoutParams.leftMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }

        for (ImageView view : tempList
                ) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.rightMargin, layoutParams.topMargin, layoutParams.leftMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows the down arrow and, when the move button is on screen, animates it and re-anchors it
     * above the bottom thumbnail layout.
     */
    void flipBottomUp() {
        ((ImageView) findViewById(R.id.show_hide_img)).setImageResource(R.drawable.ic_down);
        if(randomMoveButton.getVisibility() == View.VISIBLE) {
            randomMoveButton.startAnimation(button_slid_up);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ABOVE, R.id.bottom_thumbnail_layout);
            randomMoveButton.setLayoutParams(params);
        }
    }

    /**
     * Shows the up arrow and, when the move button is on screen, animates it and re-anchors it
     * above last_tab_layout.
     */
    void flipButtonDown() {
        ((ImageView) findViewById(R.id.show_hide_img)).setImageResource(R.drawable.ic_up);
        if(randomMoveButton.getVisibility() == View.VISIBLE) {
            randomMoveButton.startAnimation(button_slid_down);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(80, 80);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ABOVE, R.id.last_tab_layout);
            randomMoveButton.setLayoutParams(params);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder named after the app on external
     * storage. The file name includes the current time in milliseconds. The path is returned, or
     * null when writing fails.
     */
    String createDirectoryAndSaveFile(Bitmap imageToSave) {
        String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File dir = new File(path);
        // The mkdirs result is not checked; if the folder can't be made, opening the stream throws
        // and the catch returns null.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "Img" + System.currentTimeMillis() + ".jpg");
        // The name holds the current millisecond time, so an existing file is deleted only on a
        // name clash.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // The inner finally closes the stream on every path, including when compress returns
            // false.
            try {
                if (!imageToSave.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return null;
                }
                out.flush();
            } finally {
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Touches on the canvas and main background consume the event and hide the effect strip; pip
     * background touches select slot MASK_COUNT and go to the gesture detector with dragging
     * blocked; other views are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.main_images_layout:
                setBottomThumbnailFrameLayout(false);
                HorizontalViewVisibility(false);
                return true;
            case R.id.pipbackground:
                selected_tag = CollageApp.MASK_COUNT;
                noLongProgress = true;
                return simpleGestureHandler.onTouchEvent(event);
            case R.id.mainbackgroundlayout:
                setBottomThumbnailFrameLayout(false);
                HorizontalViewVisibility(false);
                return true;
        }
        return false;
    }

    /**
     * Filters createFilterForType can build; strip positions are mapped by applyEffect's switch,
     * not by this declaration order.
     */
    enum FilterType {
        CONTRAST, GAUSSIAN_BLUR, OPACITY, EXPOSURE, SATURATION, CROSSHATCH, BOX_BLUR, CGA_COLORSPACE, WHITE_BALANCE, HIGHLIGHT_SHADOW, DILATION, VIGNETTE, EMBOSS, FILTER_GROUP, GRAYSCALE, HUE, INVERT, RGB, LAPLACIAN, LOOKUP_AMATORKA, MONOCHROME, POSTERIZE, SEPIA, SHARPEN, SKETCH, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, TOON, KUWAHARA, RGB_DILATION, SMOOTH_TOON, BULGE_DISTORTION, GLASS_SPHERE, HAZE, NON_MAXIMUM_SUPPRESSION, SPHERE_REFRACTION, SWIRL, WEAK_PIXEL_INCLUSION, FALSE_COLOR, COLOR_BALANCE, LEVELS_FILTER_MIN, BILATERAL_BLUR
    }


    /**
     * Lists the frames in offlineImages; clicking one that isn't current switches
     * CollageApp.FRAME_NAME and rebuilds the canvas.
     */
    class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_frame_recycler_view_adapter, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Sizes come from recyclerViewHeight and the name's first letter, with integer
            // division: for height 200, s gives 170 by 170, p gives 133 wide by 200, and b gives
            // 140 high by 183 wide; other letters get width 0.
            int imageWidth = 0;
            int imageHeight = recyclerViewHeight;
            if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("s") == 0) {
                imageHeight = (imageHeight * 85) / 100;
                imageWidth = imageHeight;
            } else if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("p") == 0) {
                imageWidth = (imageHeight * 224) / 336;
            } else if (offlineImages.get(position).substring(0, 1).compareToIgnoreCase("b") == 0) {
                imageHeight = (imageHeight * 70) / 100;
                imageWidth = (imageHeight * 298) / 227;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);

                holder.horizontal_img.setLayoutParams(params);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.horizontal_img.setCropToPadding(true);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.horizontal_img.setClipToOutline(true);
                }


            holder.horizontal_img.setId(position);
            holder.horizontal_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.horizontal_img.setBackgroundResource(0);
            // The border is cleared first because holders are reused, then set again only on the
            // current frame.
            if (CollageApp.FRAME_NAME.equals(offlineImages.get(position))) {
                holder.horizontal_img.setBackgroundResource(R.drawable.images_border);
            }
            // Each bind loads the frame's thum.png synchronously on the UI thread.
            final Bitmap bitmap = imageLoader.loadImageSync(CollageApp.PREFERENCE_STORED_URL + offlineImages.get(position) + "/thum.png", CollageApp.OPTIONS);
            holder.horizontal_img.setImageBitmap(bitmap);
            holder.horizontal_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the current frame does nothing; otherwise the rebind moves the
                    // border and setFrameLayout rebuilds the canvas for the new frame.
                    if (!CollageApp.FRAME_NAME.equals(offlineImages.get(position))) {
                        HorizontalViewVisibility(false);
                        CollageApp.FRAME_NAME = offlineImages.get(position);
                        notifyDataSetChanged();
                        setFrameLayout();
                        if (horizontalLayoutManager != null) {
                            int firstPosition = horizontalLayoutManager.findFirstVisibleItemPosition();
                            int lastPosition = horizontalLayoutManager.findLastVisibleItemPosition();

                            // Tapping the first or second visible item scrolls one item left
                            // (never below 0), and tapping the last or second-to-last scrolls one
                            // right, so a neighbour stays in view; e.g. with items 4 to 9 visible,
                            // tapping 5 scrolls to 4.
                            if (position == firstPosition || position == firstPosition + 1) {
                                if (position != 0) {
                                    recyclerViewFrame.smoothScrollToPosition(position - 1);
                                }
                            } else if (position == lastPosition || position == lastPosition - 1) {
                                recyclerViewFrame.smoothScrollToPosition(position + 1);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return offlineImages.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView horizontal_img;

            public MyViewHolder(View view) {
                super(view);
                horizontal_img = view.findViewById(R.id.horizontal_img);
            }
        }
    }

    /**
     * Shows the effects in imageFilter with a border on the effect chosen for the selected slot;
     * clicking stores the choice for that slot and starts a filter task.
     */
    class FiltererAdapter extends RecyclerView.Adapter<FiltererAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.style_imges, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            holder.my_images.setImageResource(imageFilter[position]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.my_images.setCropToPadding(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.my_images.setClipToOutline(true);
            }

            holder.my_images.setBackgroundResource(0);
            // selected_tag can be MASK_COUNT, which is valid here because selected_filter has one
            // entry per HORIZONTAL_LIST path, including the background's.
            if (position == selected_filter.get(selected_tag)) {
                holder.my_images.setBackgroundResource(R.drawable.images_border);
            }

            holder.my_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same edge-scroll nudge as the frame strip, applied to the effect strip.
                    if (recyclerLayoutManager != null) {
                        int firstPosition = recyclerLayoutManager.findFirstVisibleItemPosition();
                        int lastPosition = recyclerLayoutManager.findLastVisibleItemPosition();
                        if (position == firstPosition || position == firstPosition + 1) {
                            if (position != 0) {
                                recyclerViewEffect.smoothScrollToPosition(position - 1);
                            }
                        } else if (position == lastPosition || position == lastPosition - 1) {
                            recyclerViewEffect.smoothScrollToPosition(position + 1);
                        }
                    }
                    // The choice is stored and the border redrawn before the task runs, so the
                    // strip shows the new effect before the image changes.
                    selected_filter.set(selected_tag, position);
                    notifyDataSetChanged();
                    // Paired with the tm_end log in ImageFilteringThread to time one filter run.
                    Log.d("tm_start", "" + new Date());
                    new ImageFilteringThread().execute(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageFilter.length;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView my_images;

            public MyViewHolder(View view) {
                super(view);
                my_images = view.findViewById(R.id.my_images);
                // Each new holder replaces mGPUImage, so a filter task uses whichever instance was
                // created last.
                mGPUImage = new GPUImage(getApplicationContext());
            }
        }
    }

    /**
     * Handles gestures for every mask and the pip background, relying on selected_tag having been
     * set by the touch listener before the event arrives.
     */
    class MySimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * A tap closes the effect strip if it is open, otherwise it refreshes and scrolls the
         * strip to the slot's effect and places it near the touched mask before showing it.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (horizontalLayout.getVisibility() == View.VISIBLE) {
                HorizontalViewVisibility(false);
            } else {
                filterAdapter.notifyDataSetChanged();
                recyclerViewEffect.scrollToPosition(selected_filter.get(selected_tag));

                // Default placement: aligned to the bottom with a 50 pixel margin; addRule with 0
                // removes the top alignment.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) horizontalLayout.getLayoutParams();
                layoutParams.bottomMargin = 50;
                layoutParams.topMargin = 0;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

                // For a mask slot, the strip sits 100 pixels closer to the edge than the mask when
                // there is room: e.g. bottomMargin 400 gives a strip bottom margin of 300; failing
                // that, topMargin 250 aligns it to the top at 150. The background slot keeps the
                // default.
                if (selected_tag != CollageApp.MASK_COUNT) {
                    RelativeLayout.LayoutParams maskparams = (RelativeLayout.LayoutParams) maskList.get(selected_tag).getLayoutParams();
                    if (maskparams.bottomMargin > 100) {
                        layoutParams.bottomMargin = maskparams.bottomMargin - 100;
                        layoutParams.topMargin = 0;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    } else if (maskparams.topMargin > 100) {
                        layoutParams.topMargin = maskparams.topMargin - 100;
                        layoutParams.bottomMargin = 0;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

                    }
                }
                horizontalLayout.setLayoutParams(layoutParams);
                HorizontalViewVisibility(true);
            }
            if (isVisibleBottomThumbnailFrameLayout()) {
                flipButtonDown();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // onDown returns false, so the ACTION_DOWN event is reported as not handled.
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * A long press drags red_border's copy of the mask unless MASK_COUNT is 1 or the touch
         * came from the pip background; MyDragListener on the target mask then reads selected_tag
         * as the source slot.
         */
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (CollageApp.MASK_COUNT != 1 && !noLongProgress) {
                HorizontalViewVisibility(false);
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(findViewById(R.id.red_border));
                findViewById(R.id.red_border).startDrag(null, shadowBuilder, findViewById(R.id.red_border), 0);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll hides the strip but isn't consumed.
            if (horizontalLayout.getVisibility() == View.VISIBLE) {
                HorizontalViewVisibility(false);
            }
            return false;
        }
    }

    /**
     * Loads the slot's photo again from its path, so effects never stack on a filtered image, and
     * applies the chosen effect on a worker thread; position 0 returns the unfiltered photo,
     * resetting the slot.
     */
    class ImageFilteringThread extends AsyncTask<Integer, Void, Bitmap> {
        // The image the effect was chosen for; the selection may change while the task runs.
        final int tag = selected_tag;

        @Override
        protected Bitmap doInBackground(Integer... position) {
            applyEffect(position[0]);
            final Bitmap bitmap_blur = imageLoader.loadImageSync(CollageApp.HORIZONTAL_LIST.get(tag), CollageApp.ALBUM_OPTIONS);
            if (position[0] != 0) {
                return mGPUImage.getBitmapWithFilterApplied(bitmap_blur);
            } else {
                return bitmap_blur;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The result goes back to the mask it was chosen for. For the background slot, it is
            // blurred again with radius 30 before being shown.
            if (tag != CollageApp.MASK_COUNT) {
                maskList.get(tag).setImageBitmap(nullBitmap);
                maskList.get(tag).setImageBitmap(bitmap);
            } else {
                StackBlurManager blur = new StackBlurManager(bitmap);
                blur.process(30);
                ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(nullBitmap);
                ((EditingMaskImageView) findViewById(R.id.pipbackground)).setImageBitmap(blur.returnBlurredImage());
            }

            Log.d("tm_end", "" + new Date());
        }
    }

    /**
     * Each mask listens for drags: entering a mask other than the source shows selectedBorder over
     * it, leaving hides it, and dropping swaps the two slots; it returns true for every event so
     * the mask keeps receiving events after ACTION_DRAG_STARTED.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            HorizontalViewVisibility(false);
            setBottomThumbnailFrameLayout(false);
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Hovering over the source mask itself hides the highlight.
                    if (selected_tag != (int) v.getTag()) {
                        selectedBorder.setLayoutParams(v.getLayoutParams());
                        selectedBorder.setVisibility(View.VISIBLE);
                    } else {
                        selectedBorder.setVisibility(View.GONE);
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    selectedBorder.setVisibility(View.GONE);
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropping on the source mask changes nothing.
                    if (selected_tag != (int) v.getTag()) {
                        selectedBorder.setVisibility(View.GONE);
                        // The photo paths are swapped so later reloads and filter runs use the
                        // photo now shown in each slot.
                        String tempPath = CollageApp.HORIZONTAL_LIST.get(selected_tag);
                        CollageApp.HORIZONTAL_LIST.set(selected_tag, CollageApp.HORIZONTAL_LIST.get((int) v.getTag()));
                        CollageApp.HORIZONTAL_LIST.set((int) v.getTag(), tempPath);

                        // Both bitmaps are read before either view is changed; the casts need the
                        // drawables to be BitmapDrawable.
                        Bitmap v_img = ((BitmapDrawable) maskList.get((int) v.getTag()).getDrawable()).getBitmap();
                        Bitmap drag_img = ((BitmapDrawable) maskList.get(selected_tag).getDrawable()).getBitmap();
                        maskList.get(selected_tag).setImageBitmap(nullBitmap);
                        maskList.get((int) v.getTag()).setImageBitmap(nullBitmap);

                        maskList.get(selected_tag).setImageBitmap(v_img);
                        maskList.get((int) v.getTag()).setImageBitmap(drag_img);


                        // Filter choices travel with their photos, so each picture keeps its
                        // effect after the swap.
                        int temp = selected_filter.get(selected_tag);
                        selected_filter.set(selected_tag, selected_filter.get((int) v.getTag()));
                        selected_filter.set((int) v.getTag(), temp);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
