/*
 * Drives MainActivity end to end under Robolectric through the App helpers. Covered are picking
 * from the gallery or the camera and cropping, manual erase and repair strokes, the threaded auto
 * erase, zoom by pinch and drag, undo and redo, the cut outline with its preview dialog, the
 * background chooser, sharing and closing. Pixels are read from EraseView's composed picture
 * through App.shown, in picture coordinates. Unless a test passes its own picture, this is the
 * 100x80 one with a red left half and a blue right half.
 */
package com.dev.background_erase.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** MainActivity's jobs, driven through its buttons, its results and touches on the eraser. */
@RunWith(RobolectricTestRunner.class)
public class EraseScreenTest {

    @Test
    public void galleryPictureReachesTheEraser() throws Exception {
        MainActivity activity = App.startWithPicture();

        // The 100x80 picture reaches the eraser at width 100, with red at x 20 and blue at x 80.
        assertEquals(View.VISIBLE, activity.eraserFrame.getVisibility());
        Bitmap shown = App.shown(activity.eraser);
        assertEquals(100, shown.getWidth());
        assertEquals(App.RED, shown.getPixel(20, 40));
        assertEquals(App.BLUE, shown.getPixel(80, 40));
    }

    @Test
    public void cancelledPickOnlyShowsTheToast() {
        MainActivity activity = App.start();
        activity.findViewById(R.id.gallery).performClick();
        // A cancelled pick with no data only shows the toast: no crop request follows and no
        // eraser is created.
        App.answer(activity, Activity.RESULT_CANCELED, null);

        assertEquals("image not found,try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(activity.eraser);
    }

    @Test
    public void cameraPictureReachesTheEraser() throws Exception {
        MainActivity activity = App.start();
        activity.findViewById(R.id.camera).performClick();

        // peek leaves the capture request queued for App.answer to take.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is expected to write to the EXTRA_OUTPUT file, so the test writes the picture
        // there itself; the file sits in a .temp folder on external storage.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".temp"), photo.getParentFile());
        App.writePng(App.picture(), photo);
        // The camera's answer has no data intent, so the app must read back the file it named.
        App.answer(activity, Activity.RESULT_OK, null);
        App.crop(activity);

        assertEquals(View.VISIBLE, activity.eraserFrame.getVisibility());
        assertEquals(App.BLUE, App.shown(activity.eraser).getPixel(80, 40));
    }

    @Test
    public void manualStrokeErasesUnderTheBrushAndSlidersSetIt() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.eraserTool);
        // A stroke along row 40 from x 10 to 90 clears x 40 under the brush, while row 20 and x
        // 95, past the stroke's end, keep their colours.
        App.stroke(activity.eraser, 10, 40, 50, 40, 90, 40);

        Bitmap shown = App.shown(activity.eraser);
        assertEquals(Color.TRANSPARENT, shown.getPixel(40, 40));
        assertEquals(App.RED, shown.getPixel(40, 20));
        assertEquals(App.BLUE, shown.getPixel(95, 40));

        // The sliders write straight into the eraser: progress 40 becomes seekWidth 40, and offset
        // 0 becomes offsetY 0.
        activity.widthSeekBar.setProgress(40);
        activity.offsetSeekBar.setProgress(0);
        assertEquals(40, activity.eraser.seekWidth);
        assertEquals(0, activity.eraser.offsetY);
    }

    @Test
    public void autoEraseClearsTheTappedColourOffTheUiThread() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.autoTool);
        // Choosing the auto tool retitles the panel.
        assertEquals("Color Threshold", activity.titleText.getText().toString());

        App.touch(activity.eraser, MotionEvent.ACTION_DOWN, 20, 40);
        App.touch(activity.eraser, MotionEvent.ACTION_UP, 20, 40);
        // The tap starts autoEraseTask and shows loadingBar at once. join waits for the thread to
        // end, and idle runs the queued main-thread work, after which the bar is gone.
        assertEquals(View.VISIBLE, activity.loadingBar.getVisibility());
        activity.eraser.autoEraseTask.join();
        App.idle();

        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        Bitmap shown = App.shown(activity.eraser);
        // Points (20,40) and (45,70) both lie in the red half and are cleared, while blue at x 60
        // is kept.
        assertEquals(Color.TRANSPARENT, shown.getPixel(20, 40));
        assertEquals(Color.TRANSPARENT, shown.getPixel(45, 70));
        assertEquals(App.BLUE, shown.getPixel(60, 40));
    }

    @Test
    public void autoEraseEndsOnABlackBackground() throws Exception {
        // A black 120x90 picture with an orange disc of radius 25 at (60,45). A tap in the corner
        // must clear black in both far corners, leave the disc, and end within autoTap's 10 s
        // wait.
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        Paint orange = new Paint();
        orange.setColor(Color.rgb(255, 140, 0));
        new Canvas(picture).drawCircle(60, 45, 25, orange);
        MainActivity activity = App.startWithPicture(picture);
        App.click(activity, R.id.autoTool);
        App.autoTap(activity.eraser, 10, 10);

        assertEquals(View.GONE, activity.loadingBar.getVisibility());
        Bitmap shown = App.shown(activity.eraser);
        assertEquals(Color.TRANSPARENT, shown.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, shown.getPixel(110, 80));
        assertEquals(Color.rgb(255, 140, 0), shown.getPixel(60, 45));
    }

    @Test
    public void autoTapOffThePictureDoesNothingAndOnItsLastRowErases() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.autoTool);
        // x -30 lies left of the picture, so no task is created and nothing is erased.
        App.touch(activity.eraser, MotionEvent.ACTION_DOWN, -30, 40);
        App.touch(activity.eraser, MotionEvent.ACTION_UP, -30, 40);

        assertNull(activity.eraser.autoEraseTask);
        assertEquals(App.RED, App.shown(activity.eraser).getPixel(20, 40));

        // y 79.5 falls in the last row, rows being 0 to 79, and a tap there still clears the
        // connected red half.
        App.autoTap(activity.eraser, 20, 79.5f);
        assertEquals(Color.TRANSPARENT, App.shown(activity.eraser).getPixel(20, 40));
    }

    @Test
    public void repairBringsErasedPixelsBack() throws Exception {
        // An erase across row 40, then a repair from x 10 to 50: x 25 under the repair is red
        // again, while x 65, only erased, stays clear.
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.eraserTool);
        App.stroke(activity.eraser, 10, 40, 50, 40, 90, 40);
        App.click(activity, R.id.autoTool);
        App.click(activity, R.id.repairTool);
        App.stroke(activity.eraser, 10, 40, 30, 40, 50, 40);

        Bitmap shown = App.shown(activity.eraser);
        assertEquals(App.RED, shown.getPixel(25, 40));
        assertEquals(Color.TRANSPARENT, shown.getPixel(65, 40));
    }

    @Test
    public void zoomPinchScalesAndDragMovesThePicture() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.autoTool);
        // In zoom mode, one finger drags the layer. The drag goes down, moves by (+20,+10) and
        // lifts at (+30,+10), and the centre ends 30 and 10 further, so the lift's own movement
        // counts too.
        App.click(activity, R.id.zoomTool);
        EraseView eraser = activity.eraser;
        MagnifierView layer = eraser.transLayer;
        float centerX = layer.centerX, centerY = layer.centerY;

        App.press(eraser, MotionEvent.ACTION_DOWN, centerX, centerY);
        App.press(eraser, MotionEvent.ACTION_MOVE, centerX + 20, centerY + 10);
        App.press(eraser, MotionEvent.ACTION_UP, centerX + 30, centerY + 10);
        assertEquals(centerX + 30, layer.centerX, 0.01f);
        assertEquals(centerY + 10, layer.centerY, 0.01f);

        // Spreading from 100 to 300 apart must scale up; more than 1.5 is asserted rather than an
        // exact value, and EraseView's zoomScale must equal the layer's scale.
        pinch(eraser, layer.centerX, layer.centerY, 100, 300);
        assertTrue(layer.getScale() > 1.5f);
        assertEquals(layer.getScale(), eraser.zoomScale, 0.0001f);
    }

    @Test
    public void undoAndRedoStrokesAndAutoErase() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.eraserTool);
        App.stroke(activity.eraser, 10, 40, 50, 40, 90, 40);
        // The undo and redo buttons toggle first the manual stroke at x 40, then the auto erase at
        // (80,20) in the blue half; each check draws a fresh frame first.
        App.click(activity, R.id.undo);
        assertEquals(App.RED, App.shown(activity.eraser).getPixel(40, 40));
        App.click(activity, R.id.redo);
        assertEquals(Color.TRANSPARENT, App.shown(activity.eraser).getPixel(40, 40));

        App.click(activity, R.id.autoTool);
        App.autoTap(activity.eraser, 80, 20);
        assertEquals(Color.TRANSPARENT, App.shown(activity.eraser).getPixel(80, 20));
        App.click(activity, R.id.undo);
        assertEquals(App.BLUE, App.shown(activity.eraser).getPixel(80, 20));
        App.click(activity, R.id.redo);
        assertEquals(Color.TRANSPARENT, App.shown(activity.eraser).getPixel(80, 20));
    }

    @Test
    public void cutOutlineGivesThePreviewWhoseCropBecomesThePicture() throws Exception {
        MainActivity activity = App.startWithPicture();
        // The cut tool swaps in extractPanel for menuPanel through a 300 ms animation, which
        // wait300ms lets finish.
        App.click(activity, R.id.cutTool);
        App.wait300ms();
        assertEquals(View.VISIBLE, activity.extractPanel.getVisibility());
        assertEquals(View.GONE, activity.menuPanel.getVisibility());

        // A closed square outline from (30,20) to (70,60), its start point repeated; a frame is
        // drawn before saveCut, as it would be on screen.
        App.stroke(activity.eraser, 30, 20, 70, 20, 70, 60, 30, 60, 30, 20, 30, 20);
        App.shown(activity.eraser);
        App.click(activity, R.id.saveCut);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        Bitmap cut = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.cutImage)).getDrawable()).getBitmap();
        // The square spans x 30 to 70 across the colour border at 50, so the cut's left quarter is
        // red and its right quarter is blue; each side must be under 45.
        assertTrue(cut.getWidth() < 45 && cut.getHeight() < 45);
        assertEquals(App.RED, cut.getPixel(cut.getWidth() / 4, cut.getHeight() / 2));
        assertEquals(App.BLUE, cut.getPixel(cut.getWidth() * 3 / 4, cut.getHeight() / 2));

        // Saving from the dialog closes it and makes the cut the new originalBitmap at
        // displayWidth. Its aspect ratio is checked by cross-multiplying, within cut width x 8.
        preview.findViewById(R.id.saveCut).performClick();
        assertFalse(preview.isShowing());
        assertEquals(cut.getWidth() * activity.eraser.originalBitmap.getHeight(),
                cut.getHeight() * activity.eraser.originalBitmap.getWidth(), cut.getWidth() * 8f);
        assertEquals(activity.displayWidth, activity.eraser.originalBitmap.getWidth());
        // The red left quarter is still red after scaling.
        assertEquals(App.RED, App.shown(activity.eraser).getPixel(activity.eraser.originalBitmap.getWidth() / 4, activity.eraser.originalBitmap.getHeight() / 2));

        // extractBack brings menuPanel back after the 300 ms animation.
        App.click(activity, R.id.extractBack);
        App.wait300ms();
        assertEquals(View.VISIBLE, activity.menuPanel.getVisibility());
    }

    @Test
    public void cutWithoutOutlineAsksForOneAndPreviewCloses() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.cutTool);
        // saveCut with no outline only shows the toast and opens no dialog.
        App.click(activity, R.id.saveCut);
        assertEquals("First Select Portion to crop", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        App.stroke(activity.eraser, 30, 20, 70, 20, 70, 60, 30, 60, 30, 20, 30, 20);
        App.shown(activity.eraser);
        App.click(activity, R.id.saveCut);
        Dialog preview = ShadowDialog.getLatestDialog();
        // The dialog's extractBack closes it without changing the picture, so the width stays 100.
        preview.findViewById(R.id.extractBack).performClick();
        assertFalse(preview.isShowing());
        assertEquals(100, activity.eraser.originalBitmap.getWidth());
    }

    @Test
    public void chooserSetsTheEraserBackground() throws Exception {
        MainActivity activity = App.startWithPicture();
        App.click(activity, R.id.backgroundChooser);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // choice2 gives a dark grey background and choice1 a light grey one. Each choice closes
        // the chooser and sets a bitmap background on eraserContainer, read at its top-left pixel.
        chooser.findViewById(R.id.choice2).performClick();
        assertFalse(chooser.isShowing());
        assertEquals(Color.rgb(66, 66, 66), backgroundColour(activity));

        App.click(activity, R.id.backgroundChooser);
        ShadowDialog.getLatestDialog().findViewById(R.id.choice1).performClick();
        assertEquals(Color.rgb(224, 224, 224), backgroundColour(activity));
    }

    @Test
    public void shareAppSendsTheStoreLink() {
        MainActivity activity = App.start();
        App.click(activity, R.id.shareApp);
        // Share app wraps a text/plain send in a chooser, and its text is the app's store page
        // link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dev.background_erase",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheEraserFrameThenTheApp() throws Exception {
        MainActivity activity = App.startWithPicture();
        // The first back hides eraserFrame (INVISIBLE, not GONE) after 300 ms without finishing;
        // the second back finishes. closeEraser and exit do the same in the second run.
        activity.onBackPressed();
        App.wait300ms();
        assertEquals(View.INVISIBLE, activity.eraserFrame.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity closed = App.startWithPicture();
        App.click(closed, R.id.closeEraser);
        App.wait300ms();
        assertEquals(View.INVISIBLE, closed.eraserFrame.getVisibility());
        App.click(closed, R.id.exit);
        assertTrue(closed.isFinishing());
    }

    private static int backgroundColour(MainActivity activity) {
        return ((BitmapDrawable) activity.eraserContainer.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** Two fingers about (x, y), spreading from startSpan to endSpan apart. */
    private static void pinch(View view, float x, float y, float startSpan, float endSpan) {
        long down = android.os.SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down at the left end. Eleven two-finger events then step the span
        // evenly, 100, 120, ... up to 300 for the default call.
        App.press(view, MotionEvent.ACTION_DOWN, x - startSpan / 2, y);
        for (int step = 0; step <= 10; step++) {
            float span = startSpan + (endSpan - startSpan) * step / 10;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
                coords[i].y = y;
            }
            // Step 0 is the second finger going down, with pointer index 1 put into the action's
            // pointer-index bits; every later step is a move.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // Event times advance 10 ms per step from the shared down time, so all events belong
            // to one gesture started by that down.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * (step + 1), action, 2,
                    properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
