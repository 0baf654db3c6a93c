/*
 * Lets the user pick a photo from the gallery or take one with the camera, crop it with uCrop, and
 * then erase, repair or cut parts of it in an EraseView. Gallery and camera results come back
 * through onActivityResult, which sends both to uCrop with a fresh temp output file; the crop
 * result is loaded into resultBitmap and rebuildEraser puts a new EraseView with its MagnifierView
 * into eraserContainer. The tool buttons switch the eraser's modes, and the seek bars feed brush
 * width, vertical offset and colour threshold into it. Next stores the eraser's result in
 * sharedBitmap and opens BackgroundScreen. Banner and interstitial ads are loaded in onCreate and
 * follow the activity's lifecycle.
 */
package com.dev.background_erase.edit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the default display, in pixels; used as the bounds when loading
     * the cropped image.
     */
    public static float windowHeight, windowWidth;
    /**
     * Supplies the bitmap for the confirm button; hideCropFrame marks its crop as done and redraws
     * it.
     */
    CloneTool cloneTool;
    LinearLayout confirmLayout;
    RelativeLayout eraserContainer, canvasContainer, cropFrame, eraserFrame;
    EraseView eraser;
    TextView titleText;
    View.OnClickListener clickListener = new ClickHandler();
    SeekBar widthSeekBar, offsetSeekBar;
    ImageView zoomButton;
    ProgressBar loadingBar;
    ImageView eraserButton, autoButton, repairButton;
    /**
     * Holds the cropped image after uCrop, and later the cut-out from saveCut; rebuildEraser
     * builds the eraser from it, and it is set back to null once the cut preview has been applied.
     */
    Bitmap resultBitmap = null;
    SeekBar.OnSeekBarChangeListener seekListener = new SeekHandler();
    RelativeLayout menuPanel;
    LinearLayout extractPanel;
    ProgressDialog cloneDialog;
    ProgressDialog eraseDialog;
    /**
     * Mutable copy made by applyResultBitmap; the same object becomes both originalBitmap and
     * workingBitmap of the eraser.
     */
    Bitmap copiedBitmap;
    /**
     * Temp file reserved by prepareCropOutput; it is deleted right after creation, so only its
     * unique path is kept, as cropOutputUri.
     */
    File cropOutputFile;
    /**
     * uris for the crop output and the camera picture
     */
    Uri cropOutputUri, cameraUri;
    SeekBar thresholdSeekBar;
    /**
     * Starts at 10 and follows thresholdSeekBar, but only while an eraser exists.
     */
    public int threshold = 10;
    /**
     * The same display size as windowWidth and windowHeight, kept as ints; the saveCut preview
     * scales the cut-out with it.
     */
    int displayWidth, displayHeight;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * bitmap handed over to BackgroundScreen
     */
    static Bitmap sharedBitmap = null;

    /**
     * give a temp image file in the hidden temp folder
     */
    private File createTempImageFile(String prefix, String suffix) throws IOException {

        // The folder is ".temp" directly under the external storage root.
        File tmpDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.temp/");
        // mkdir creates only this last folder and its result is ignored; if the folder still
        // cannot be used, createTempFile throws an IOException, which the callers catch.
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }

        // createTempFile puts a random number between the prefix and the suffix and creates an
        // empty file, so each call gives a new name, for example "picture" plus digits plus
        // ".jpg".
        return File.createTempFile(prefix, suffix, tmpDir);
    }

    /**
     * clears the eraser history and rebuilds the eraser with the result bitmap
     */
    void rebuildEraser() {

        // Empties the old eraser's stroke, redo and undo lists before that view is replaced by a
        // new one.
        if (eraser != null) {

            if (eraser.committedStrokes != null || eraser.strokeHistory != null
                    || eraser.redoStrokes != null || eraser.redoStack != null
                    || eraser.undoStack != null) {
                eraser.committedStrokes.clear();
                eraser.strokeHistory.clear();
                eraser.redoStrokes.clear();
                eraser.redoStack.clear();
                eraser.undoStack.clear();
            }
        }

        // Only runs when a cropped image has been loaded; otherwise the current eraser stays in
        // place.
        if (resultBitmap != null) {
            // The magnifier gets an empty ARGB_8888 bitmap of the image's size, together with half
            // the container's width and height.
            MagnifierView magnifier = new MagnifierView(
                    Bitmap.createBitmap(resultBitmap.getWidth(), resultBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888),
                    eraserContainer.getWidth() * 0.5f,
                    eraserContainer.getHeight() * 0.5f, this);

            // The eraser is sized to the container's current size, so the container must already
            // have been laid out; before layout, getWidth and getHeight return 0.
            eraser = new EraseView(this, eraserContainer.getWidth(),
                    eraserContainer.getHeight(), magnifier, resultBitmap);

            // Carries the current slider values into the new eraser, so the brush matches what the
            // sliders show.
            eraser.setSeekWidth(widthSeekBar.getProgress());
            eraser.offsetY = offsetSeekBar.getProgress();

            // Drops the previous eraser view, so the container holds just one.
            eraserContainer.removeAllViews();
            eraserContainer.addView(eraser);

            showEraserFrame();
        }

    }

    /**
     * replaces the eraser bitmaps with a mutable copy of the given bitmap
     */
    public void applyResultBitmap(Bitmap bitmap, Bitmap original) {

        // copy() gives a mutable ARGB_8888 bitmap the eraser can draw on.
        copiedBitmap = bitmap.copy(
                Bitmap.Config.ARGB_8888, true);
        // Both fields point to the same copy, so there is no separate untouched version of this
        // bitmap.
        eraser.originalBitmap = copiedBitmap;
        eraser.workingBitmap = copiedBitmap;
        // Ends the loading state that setLoadingVisible(true) turns on.
        loadingBar.setVisibility(View.GONE);
        eraser.clearOverlay();
        eraser.invalidate();
    }

    /**
     * Shows or hides the loading bar and logs each change.
     */
    public void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            loadingBar.setVisibility(View.VISIBLE);
            Log.d("visibilty", "true");
        } else {
            loadingBar.setVisibility(View.GONE);
            Log.d("visibilty", "false");
        }
    }

    /**
     * take a picture from camera
     */
    void takePicture() {

        // Asks a camera app to take a picture.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile;
        try {
            // The temp file is only used to get a unique path: its URI is kept in cameraUri and
            // the empty file is deleted, so the camera app writes a new file at that path.
            imageFile = createTempImageFile("picture", ".jpg");
            cameraUri = Uri.fromFile(imageFile);
            imageFile.delete();
            // With EXTRA_OUTPUT the camera saves the picture to cameraUri, so the camera branch of
            // onActivityResult reads cameraUri and not the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 2 sends the result to the camera branch of onActivityResult.
            startActivityForResult(intent, 2);

        } catch (Exception e) {
            // On failure no camera is started and only a log entry is written.
            e.printStackTrace();
            Log.e("test", "Can't create file to take picture!");
        }

    }

    /**
     * switches between the menu panel and the extract panel
     *
     * @param toExtractPanel true to show the extract panel
     */
    void togglePanel(boolean toExtractPanel) {
        if (toExtractPanel) {
            // The panels swap only after 300 ms, so the fade-out can play first; the Runnable then
            // makes the other panel visible.
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            menuPanel.startAnimation(fadeOut);
            menuPanel.postDelayed(new ShowExtractPanel(), 300);
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            extractPanel.startAnimation(fadeOut);
            extractPanel.postDelayed(new ShowMenuPanel(), 300);
        }
    }

    /**
     * Reserves a new unique path for uCrop's output, in the same way as takePicture; if the file
     * cannot be created, cropOutputUri keeps its previous value.
     */
    public void prepareCropOutput() {
        try {
            cropOutputFile = createTempImageFile("picture", ".jpg");
            cropOutputUri = Uri.fromFile(cropOutputFile);
            cropOutputFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", "Can't create file to take picture!");
        }
    }

    /**
     * Runs after togglePanel's 300 ms delay and puts the extract panel in place of the menu panel.
     */
    class ShowExtractPanel implements Runnable {

        @Override
        public void run() {
            menuPanel.setVisibility(View.GONE);
            extractPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs after togglePanel's 300 ms delay and puts the menu panel back in place of the extract
     * panel.
     */
    class ShowMenuPanel implements Runnable {

        @Override
        public void run() {
            extractPanel.setVisibility(View.GONE);
            menuPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The frame is made visible before the pop_up animation starts, because an animation on a
     * hidden view would not be seen.
     */
    void showEraserFrame() {
        eraserFrame.setVisibility(View.VISIBLE);
        Animation popup = AnimationUtils.loadAnimation(this, R.anim.pop_up);
        eraserFrame.startAnimation(popup);
    }

    /**
     * The crop frame is hidden at once, without animation, while the eraser frame fades and is
     * only made invisible 300 ms later by HideEraserFrame.
     */
    void hideEraserFrame() {

        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        eraserFrame.startAnimation(fadeOut);
        cropFrame.setVisibility(View.INVISIBLE);
        eraserFrame.postDelayed(new HideEraserFrame(), 300);
    }

    /**
     * Fades the crop frame and hides it after 300 ms; if a clone tool exists, its crop is marked
     * done and it is redrawn straight away.
     */
    void hideCropFrame() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        cropFrame.startAnimation(fadeOut);
        cropFrame.postDelayed(new HideCropFrame(), 300);
        if (cloneTool != null) {
            cloneTool.cropDone = true;
            cloneTool.invalidate();
        }
    }

    /**
     * INVISIBLE rather than GONE, so the frame keeps its place in the layout.
     */
    class HideEraserFrame implements Runnable {

        @Override
        public void run() {
            eraserFrame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Like HideEraserFrame, this uses INVISIBLE so the crop frame keeps its layout space.
     */
    class HideCropFrame implements Runnable {

        @Override
        public void run() {
            cropFrame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Handles three request codes: 1 from the gallery and 2 from the camera both start uCrop, and
     * UCrop.REQUEST_CROP loads the cropped image into a new eraser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            // A new output path is reserved on every successful result, including the crop result
            // itself, so each crop writes to its own file.
            prepareCropOutput();

            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {

                        Log.d("test", "image from gallery");
                        // A gallery pick returns the chosen image's URI as the intent's data.
                        Uri selectedImage = imageReturnedIntent.getData();
                        // uCrop crops from the source URI into cropOutputUri and reports back with
                        // UCrop.REQUEST_CROP.
                        UCrop.of(selectedImage, cropOutputUri).start(this);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {

                        // cameraUri is set by takePicture before the camera is started; if it is
                        // null, no crop is started.
                        if (cameraUri != null) {
                            Log.d("testt", "imagechooser camera image url is null");
                            Log.d("testt", "image uri is not null");
                            UCrop.of(cameraUri, cropOutputUri).start(this);
                        } else {
                            Log.d("testt", "result is not ojj");
                        }
                        Log.i("test",
                                "cropframe width "
                                        + cropFrame.getWidth()
                                        + " height "
                                        + cropFrame.getHeight());

                    }
                    break;

                case UCrop.REQUEST_CROP:
                    if (resultCode == RESULT_OK) {
                        Log.d("testt", "crop is called   ");
                        // Asks BitmapLoader for the cropped image, with the window width and
                        // height cast to int as the bounds, and then replaces the eraser with
                        // rebuildEraser.
                        resultBitmap = BitmapLoader.loadScaledBitmap(this,
                                UCrop.getOutput(imageReturnedIntent),
                                (int) windowWidth, (int) windowHeight);
                        rebuildEraser();
                    }
                    break;

                default:
                    break;
            }

        } else {
            // Any cancelled or failed result, including a cancelled crop, only shows this toast.
            Toast.makeText(this, "image not found,try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends plain text through the system chooser: the subject names the app from its string
     * resource, and the text is a store link built from the package name.
     */
    void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                "checkout this amazing app "
                        + getResources().getString(R.string.app_name));
        shareIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Choose"));
    }

    @Override
    public void onBackPressed() {

        // Closes the top frame first: the eraser frame, then the crop frame, and only then the
        // activity. hideEraserFrame also hides the crop frame, so one press from the eraser frame
        // closes both.
        if (eraserFrame.getVisibility() == View.VISIBLE) {
            hideEraserFrame();
        } else if (cropFrame.getVisibility() == View.VISIBLE) {
            hideCropFrame();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Loads the banner, and prepares an interstitial ahead of time so it can be ready by the
        // time Next is tapped.
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        loadInterstitialAd();

        // Display size in pixels, stored in the static fields.
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        windowWidth = getWindowManager().getDefaultDisplay().getWidth();

        cropFrame = findViewById(R.id.cropFrame);
        eraserFrame = findViewById(R.id.eraserFrame);

        ImageButton galleryButton = findViewById(R.id.gallery);
        ImageButton cameraButton = findViewById(R.id.camera);
        canvasContainer = findViewById(R.id.canvasContainer);
        eraserContainer = findViewById(R.id.eraserContainer);

        confirmLayout = findViewById(R.id.confirmLayout);

        Log.d("checknull", "ok is" + confirmLayout + " gallery is   "
                + galleryButton + "  imageCropFrame is " + cropFrame
                + " camera is " + cameraButton + "  eraserFrame" + eraserFrame);
        // onclick listeners
        confirmLayout.setOnClickListener(clickListener);

        // The ClickHandler buttons: image sources, confirm, undo and redo, exit, next, close and
        // share.
        galleryButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);

        ImageButton undoButton = findViewById(R.id.undo);
        ImageButton redoButton = findViewById(R.id.redo);
        LinearLayout exitButton = findViewById(R.id.exit);
        ImageView nextButton = findViewById(R.id.next);

        undoButton.setOnClickListener(clickListener);
        redoButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        findViewById(R.id.closeEraser).setOnClickListener(clickListener);
        findViewById(R.id.shareApp).setOnClickListener(clickListener);

        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getWindowManager().getDefaultDisplay().getHeight();

        eraserButton = findViewById(R.id.eraserTool);
        autoButton = findViewById(R.id.autoTool);
        repairButton = findViewById(R.id.repairTool);
        zoomButton = findViewById(R.id.zoomTool);

        // The tool buttons and the background chooser use the activity's own onClick; every other
        // button goes through ClickHandler.
        eraserButton.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        findViewById(R.id.cutTool).setOnClickListener(this);
        findViewById(R.id.backgroundChooser).setOnClickListener(this);

        titleText = findViewById(R.id.titleText);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        // The ranges are 0 to 80 for brush width, 0 to 250 for offset and 0 to 100 for threshold;
        // each value goes to the eraser unscaled.
        widthSeekBar.setMax(80);
        offsetSeekBar.setMax(250);

        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        thresholdSeekBar.setMax(100);

        // One SeekHandler serves all three sliders and tells them apart by view id.
        thresholdSeekBar.setOnSeekBarChangeListener(seekListener);
        offsetSeekBar.setOnSeekBarChangeListener(seekListener);
        widthSeekBar.setOnSeekBarChangeListener(seekListener);

        offsetSeekBar.setThumbOffset(-1);
        widthSeekBar.setThumbOffset(-1);

        menuPanel = findViewById(R.id.menuPanel);
        extractPanel = findViewById(R.id.extractPanel);

        LinearLayout saveCutButton = findViewById(R.id.saveCut);
        // saveCut and extractBack belong to the extract panel and also go through ClickHandler.
        saveCutButton.setOnClickListener(clickListener);

        LinearLayout extractBackButton = findViewById(R.id.extractBack);
        extractBackButton.setOnClickListener(clickListener);

        /** progress dialog shown while cloning */
        cloneDialog = new ProgressDialog(this);
        // Spinner dialog; setCanceledOnTouchOutside(false) keeps a touch outside from closing it,
        // but back can still cancel it.
        cloneDialog.setMessage("Please Wait");
        cloneDialog.setTitle("Cloning");
        cloneDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cloneDialog.setIndeterminate(false);
        cloneDialog.setCanceledOnTouchOutside(false);
        /**
         * progress dialog shown while erasing
         */
        eraseDialog = new ProgressDialog(this);
        eraseDialog.setMessage("Please Wait");
        eraseDialog.setTitle("Erasing");
        eraseDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        eraseDialog.setIndeterminate(false);
        eraseDialog.setCanceledOnTouchOutside(false);
        // Unlike cloneDialog, this one cannot be cancelled with back either.
        eraseDialog.setCancelable(false);

        eraseDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A transparent background, so only the dialog's content is drawn.
        eraseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Looked up last, so setLoadingVisible and applyResultBitmap need onCreate to have
        // finished.
        loadingBar = findViewById(R.id.loadingBar);
    }

    /**
     * Returning true makes the inflated menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Handles every button except the tool buttons; most branches touch the current eraser, and
     * undo and redo check first that one exists.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // camera
                case R.id.camera:
                    takePicture();
                    break;
                // back to the menu panel
                case R.id.extractBack:
                    togglePanel(false);
                    break;
                // go on to the background screen
                case R.id.next:
                    // The result is stored in the static field before BackgroundScreen starts, so
                    // the bitmap is already in place when that screen opens.
                    sharedBitmap = eraser.transLayer.getResultBitmap();
                    startActivity(new Intent(MainActivity.this, BackgroundScreen.class));
                    // The interstitial appears only if it has finished loading; otherwise it is
                    // skipped.
                    showInterstitialAd();
                    break;
                // gallery
                case R.id.gallery:
                    // Request code 1 sends the picked image to the gallery branch of
                    // onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                    break;
                // exit
                case R.id.exit:
                    finish();
                    break;
                case R.id.closeEraser:
                    hideEraserFrame();
                    break;
                // confirm the cloned area
                case R.id.confirmLayout:

                    // Clears the current eraser's history, then asks the clone tool for its
                    // cropped area; an exception shows "Try Again", and a null bitmap ends the
                    // branch with the current eraser unchanged.
                    Bitmap croppedBitmap = null;

                    if (eraser != null) {

                        if (eraser.committedStrokes != null
                                || eraser.strokeHistory != null
                                || eraser.redoStrokes != null
                                || eraser.redoStack != null
                                || eraser.undoStack != null) {
                            eraser.committedStrokes.clear();
                            eraser.strokeHistory.clear();
                            eraser.redoStrokes.clear();
                            eraser.redoStack.clear();
                            eraser.undoStack.clear();
                        }
                    }
                    try {
                        croppedBitmap = cloneTool.getCroppedBitmap();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(MainActivity.this, "Try Again", Toast.LENGTH_LONG).show();
                    }

                    if (croppedBitmap == null) {
                        break;
                    }

                    // Builds the eraser in the same way as rebuildEraser, but from croppedBitmap;
                    // resultBitmap is not updated, so a later rebuildEraser would bring back the
                    // earlier crop.
                    MagnifierView magnifier = new MagnifierView(
                            Bitmap.createBitmap(croppedBitmap.getWidth(),
                                    croppedBitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888),
                            eraserContainer.getWidth() * 0.5f,
                            eraserContainer.getHeight() * 0.5f,
                            MainActivity.this);

                    eraser = new EraseView(MainActivity.this,
                            eraserContainer.getWidth(),
                            eraserContainer.getHeight(), magnifier,
                            croppedBitmap);

                    eraser.setSeekWidth(widthSeekBar.getProgress());
                    eraser.offsetY = offsetSeekBar.getProgress();

                    eraserContainer.removeAllViews();
                    eraserContainer.addView(eraser);

                    showEraserFrame();
                    break;

                case R.id.redo:
                    // Redo needs an eraser; without one the tap does nothing.
                    if (eraser != null) {
                        eraser.redo();
                    }
                    break;
                // cut out the selected part
                case R.id.saveCut:
                    // The preview dialog opens only when crop() returns true and cropToContent
                    // gives a bitmap; a null bitmap shows the toast, and a false crop() does
                    // nothing.
                    if (eraser.crop()) {
                        resultBitmap = eraser.cropToContent();

                        if (resultBitmap != null) {
                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            dialog.getWindow()
                                    .setBackgroundDrawable(
                                            new ColorDrawable(Color.TRANSPARENT));

                            dialog.setContentView(R.layout.dialog_cut_preview);

                            ImageView imageView = dialog
                                    .findViewById(R.id.cutImage);
                            imageView.setImageBitmap(resultBitmap);

                            Button cropButton = dialog
                                    .findViewById(R.id.saveCut);
                            cropButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Fits the cut-out to the full display width and 80% of the
                                    // display height, and may enlarge it. For example, on a
                                    // 1080x1920 display a 540x1200 cut-out gives min(2.0, 1.28) =
                                    // 1.28, so it becomes about 691x1536.
                                    float scale = Math.min(1.0f * displayWidth
                                                    / resultBitmap.getWidth(), 0.8f
                                                    * displayHeight
                                                    / resultBitmap.getHeight()
                                    );

                                    Matrix matrix = new Matrix();
                                    matrix.setScale(scale, scale);

                                    resultBitmap = Bitmap.createBitmap(
                                            resultBitmap, 0, 0,
                                            resultBitmap.getWidth(),
                                            resultBitmap.getHeight(), matrix,
                                            true);

                                    // The transparent layer, the base canvas and the overlay are
                                    // all recreated at the scaled size, so they match the new
                                    // working image.
                                    eraser.transLayer.layerBitmap = Bitmap
                                            .createBitmap(
                                                    resultBitmap.getWidth(),
                                                    resultBitmap.getHeight(),
                                                    Bitmap.Config.ARGB_8888);

                                    eraser.baseCanvas = eraser.transLayer.createCanvas();

                                    eraser.originalBitmap = resultBitmap;
                                    eraser.workingBitmap = resultBitmap;
                                    eraser.overlayBitmap = Bitmap
                                            .createBitmap(
                                                    resultBitmap.getWidth(),
                                                    resultBitmap.getHeight(),
                                                    Bitmap.Config.ARGB_8888);
                                    eraser.overlayCanvas = new Canvas(
                                            eraser.overlayBitmap);

                                    // The history is cleared and the selection path reset, because
                                    // they belong to the image before the cut.
                                    eraser.committedStrokes
                                            .clear();
                                    eraser.strokeHistory.clear();
                                    eraser.redoStrokes.clear();
                                    eraser.redoStack.clear();
                                    eraser.undoStack.clear();
                                    eraser.setPathSelect(null);

                                    // The eraser keeps its own references, so only this field is
                                    // released; System.gc() is only a request for the runtime.
                                    resultBitmap = null;
                                    System.gc();
                                    eraser.invalidate();
                                    dialog.dismiss();

                                }
                            });
                            // Closing only dismisses the preview, leaving the eraser as it was and
                            // keeping the cut-out in resultBitmap.
                            Button closeDialog = dialog.findViewById(R.id.extractBack);
                            closeDialog.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            // The break inside this block skips the "Please crop" toast below.
                            dialog.show();
                            break;
                        }
                        Toast.makeText(MainActivity.this,
                                "Please ,Crop some part of the image", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.shareApp:
                    shareApp();
                    break;
                case R.id.undo:
                    // Undo needs an eraser; without one the tap does nothing.
                    if (eraser != null) {
                        eraser.undo();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The banner is destroyed before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * The banner is paused before super.onPause, and resumed only after super.onResume.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Creates a new interstitial with the unit ID from resources and starts loading it; loading
     * happens in the background, so it may not be ready right away.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing when no ad has loaded yet.
     */
    public void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Forwards slider changes to the eraser, whether they come from the user or from code; while
     * there is no eraser, changes are ignored.
     */
    class SeekHandler implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.offsetSeekBar:
                    if (eraser != null) {
                        // Offset goes through setOffsetY here, while the eraser builders assign
                        // offsetY directly.
                        eraser.setOffsetY(progress);
                    }
                    break;
                case R.id.widthSeekBar:
                    if (eraser != null) {
                        eraser.setSeekWidth(progress);
                    }
                    break;
                case R.id.thresholdSeekBar:
                    if (eraser != null) {
                        // The threshold progress is written to both eraser.threshold and the
                        // activity's threshold field.
                        eraser.threshold = progress;
                        threshold = progress;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Tool selection: each branch turns one eraser mode on and the others off. Every branch except
     * the background chooser needs an eraser and does nothing without one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autoTool:
                if (eraser != null) {
                    titleText.setText("Color Threshold");
                    eraser.setAuto(true);
                    // autoMode is set directly as well as through setAuto(true).
                    eraser.autoMode = true;
                    eraser.setManual(false);
                    Log.d("isauto", "autoeraseclick");
                    eraser.setExtract(false);
                    eraser.setZoomEnable(false);
                    eraser.setRepair(false);
                    // Leaving cut mode closes the extract panel if it is open.
                    if (extractPanel.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                    }
                }
                break;
            // background chooser
            case R.id.backgroundChooser: {
                titleText.setText("Manual Size");
                // Opens a dialog that changes the container's background behind the eraser:
                // choice1 sets the light drawable and choice2 the dark one, and each redraws the
                // eraser and closes the dialog.
                final Dialog dialog = new Dialog(MainActivity.this, R.style.ChooserDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_background_chooser);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                ImageView choice = dialog
                        .findViewById(R.id.choice1);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eraserContainer.setBackgroundResource(R.drawable.background_light);
                        eraser.invalidate();
                        dialog.dismiss();
                    }

                });
                choice = dialog
                        .findViewById(R.id.choice2);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eraserContainer.setBackgroundResource(R.drawable.background_dark);
                        eraser.invalidate();
                        dialog.dismiss();
                    }

                });
                break;
            }
            // cut button
            case R.id.cutTool:
                // Cut mode opens the extract panel, which holds the saveCut and extractBack
                // buttons.
                if (eraser != null) {
                    titleText.setText("Manual Size");
                    eraser.setExtract(true);
                    eraser.setManual(false);
                    eraser.setAuto(false);
                    Log.d("isauto", " isauto " + eraser.autoMode);
                    Log.d("tag", "cut click");
                    eraser.setRepair(false);
                    eraser.setZoomEnable(false);
                    if (extractPanel.getVisibility() != View.VISIBLE) {
                        togglePanel(true);
                    }
                }
                break;
            case R.id.eraserTool:
                if (eraser != null) {
                    titleText.setText("Manual Size");
                    Log.d("tag", "mannual click");
                    eraser.setManual(true);
                    eraser.setAuto(false);
                    Log.d("isauto", " isauto " + eraser.autoMode);
                    eraser.setExtract(false);
                    eraser.setZoomEnable(false);
                    eraser.setRepair(false);
                    if (extractPanel.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                    }
                }
                break;
            case R.id.repairTool:

                // The repair tool leaves the title text as it is.
                if (eraser != null) {
                    eraser.setRepair(true);
                    eraser.setManual(false);
                    eraser.setAuto(false);
                    eraser.setExtract(false);
                    eraser.setZoomEnable(false);
                    if (extractPanel.getVisibility() == View.VISIBLE) {
                        togglePanel(false);
                    }
                }
                break;
            case R.id.zoomTool:

                // Zoom mode leaves the extract panel as it is.
                if (eraser != null) {
                    titleText.setText("Manual Size");
                    eraser.setZoomEnable(true);
                    eraser.setExtract(false);
                    eraser.setManual(false);
                    eraser.setAuto(false);
                    eraser.setRepair(false);
                }
                break;

            default:
                break;
        }
    }
}
