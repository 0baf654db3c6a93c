/*
 * Tests BackgroundScreen under Robolectric on a real erase result. Each test starts MainActivity
 * with the picture that is red on the left and blue on the right, auto-erases the red half,
 * presses Next, and builds BackgroundScreen from the intent that was started. Helpers sample the
 * preview's centre pixel and click a thumbnail by adapter position. The checks cover a colour
 * thumbnail, the gallery pick with request code 1, and save's file, its pixels and the
 * ResultScreen it opens.
 */
package com.dev.background_erase.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Next from the eraser into BackgroundScreen: thumbnails, the gallery background, and save. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScreenTest {
    /**
     * Pixel colour expected from the background at thumbnail position 2.
     */
    private static final int GREEN = Color.rgb(76, 175, 80);

    /** The red half auto-erased, then Next. */
    private static BackgroundScreen next() throws Exception {
        // The auto tool and a tap at (20, 40) clear the red half; autoTap waits for the background
        // thread before Next is pressed.
        MainActivity main = App.startWithPicture();
        App.click(main, R.id.autoTool);
        App.autoTap(main.eraser, 20, 40);
        App.click(main, R.id.next);

        // Under Robolectric, Next only records the start, so the screen is built by hand from that
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackgroundScreen.class.getName(), intent.getComponent().getClassName());
        BackgroundScreen screen = Robolectric.buildActivity(BackgroundScreen.class, intent).setup().get();
        App.idle();
        return screen;
    }

    private static int previewColour(BackgroundScreen screen) {
        // Draws the preview into an offscreen bitmap and reads its middle; this needs the preview
        // laid out with a nonzero size.
        Bitmap shown = Bitmap.createBitmap(screen.preview.getWidth(), screen.preview.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.preview.draw(new Canvas(shown));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static void clickThumbnail(BackgroundScreen screen, int position) {
        RecyclerView thumbnails = screen.findViewById(R.id.thumbnails);
        // A view holder exists only for items that have been laid out, so the position must be
        // among the visible thumbnails.
        thumbnails.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.idle();
    }

    @Test
    public void thumbnailSetsTheBackground() throws Exception {
        BackgroundScreen screen = next();
        // Confirms that the erase reached the shared cut-out before the background is changed.
        assertEquals(Color.TRANSPARENT, MainActivity.sharedBitmap.getPixel(20, 40));

        clickThumbnail(screen, 2);
        assertEquals(GREEN, previewColour(screen));
    }

    @Test
    public void galleryThumbnailPicksTheBackground() throws Exception {
        BackgroundScreen screen = next();
        clickThumbnail(screen, 0);
        // peek leaves the request queued, so App.answer can still take it with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult pick = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(1, pick.requestCode);

        // A plain magenta picture, so the preview's centre pixel alone shows whether the picked
        // file is displayed.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.MAGENTA);
        File file = new File(screen.getCacheDir(), "background.png");
        App.writePng(picked, file);
        App.answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Color.MAGENTA, previewColour(screen));
    }

    @Test
    public void saveWritesTheBackgroundWithTheCutOutAndOpensTheResult() throws Exception {
        BackgroundScreen screen = next();
        clickThumbnail(screen, 2);
        // No App.idle is needed here: save writes the file and starts ResultScreen within the
        // click itself.
        screen.findViewById(R.id.save).performClick();

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultScreen.class.getName(), result.getComponent().getClassName());
        File file = new File(result.getStringExtra("path"));
        assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(saved);
        // The widths match because save renders the container at its own size.
        assertEquals(screen.container.getWidth(), saved.getWidth());
        int middle = saved.getHeight() / 2;
        // The corner and the left quarter sit over the erased red half, so the green background
        // shows through there; the right quarter keeps the cut-out's blue.
        assertEquals(GREEN, saved.getPixel(2, 2));
        assertEquals(GREEN, saved.getPixel(saved.getWidth() / 4, middle));
        assertEquals(App.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, middle));

        // ResultScreen, built from the same intent, must load the file named by the path extra
        // into resultImage.
        ResultScreen shown = Robolectric.buildActivity(ResultScreen.class, result).setup().get();
        assertTrue(((android.widget.ImageView) shown.findViewById(R.id.resultImage)).getDrawable() != null);
    }
}
