/*
 * Tests the erase internals directly on the EraseView that MainActivity holds once a picture is
 * picked and cropped. Covered are the FloodFill inner class, cropToContent, BitmapLoader's
 * scaling, and how undo and redo move manual strokes between committedStrokes, strokeHistory and
 * redoStrokes, and auto-erase snapshots between undoStack and redoStack. EraseView's fields are
 * read as package-private members, so these tests live in its package.
 */
package com.dev.background_erase.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The rules under the erase jobs: the colour fill, the cut's bounds, and the undo and redo stacks. */
@RunWith(RobolectricTestRunner.class)
public class EraseRulesTest {

    @Test
    public void floodFillTakesColoursWithinTheToleranceOnEachChannel() throws Exception {
        EraseView eraser = App.startWithPicture().eraser;
        // The fill reads from (1,1): row 0 and the last column stay out of it.
        Bitmap row = Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888);
        // Against the target (100,50,50) with tolerance 10: pixel 1 matches; pixel 2 differs by 10
        // on each channel and is still taken; pixel 3's red is 11 away and stops the fill. Pixel
        // 4, equal to the target, is therefore not reached.
        int[] colours = {Color.rgb(100, 50, 50), Color.rgb(110, 40, 60), Color.rgb(111, 50, 50),
                Color.rgb(100, 50, 50)};
        for (int i = 0; i < colours.length; i++) {
            row.setPixel(i + 1, 1, colours[i]);
        }

        // FloodFill is an inner class, so it is created through an EraseView instance.
        EraseView.FloodFill fill = eraser.new FloodFill(row, Color.rgb(100, 50, 50), 0);
        fill.setTolerance(10);
        fill.fill(0, 0);
        Bitmap out = fill.getResult();
        // Filled pixels become 0, which is fully transparent.
        assertEquals(0, out.getPixel(1, 1));
        assertEquals(0, out.getPixel(2, 1));
        assertEquals(colours[2], out.getPixel(3, 1));
        assertEquals(colours[3], out.getPixel(4, 1));

        // A target whose red is 0 counts as unset: the seed's colour is taken.
        EraseView.FloodFill seeded = eraser.new FloodFill(row, Color.rgb(0, 200, 200), 0);
        // With tolerance 0, only the seed's own colour (100,50,50) is taken, so (110,40,60) next
        // to it stays.
        seeded.setTolerance(0);
        seeded.fill(0, 0);
        assertEquals(0, seeded.getResult().getPixel(1, 1));
        assertEquals(colours[1], seeded.getResult().getPixel(2, 1));
    }

    @Test
    public void cropToContentCutsToTheOpaqueBounds() throws Exception {
        EraseView eraser = App.startWithPicture().eraser;
        // A transparent 20x20 bitmap with one opaque block covering x 5 to 9 and y 6 to 11; the
        // cut must hold only blue, starting at that block's corner.
        eraser.cropBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(App.BLUE);
        new android.graphics.Canvas(eraser.cropBitmap).drawRect(5, 6, 10, 12, paint);

        Bitmap content = eraser.cropToContent();
        for (int x = 0; x < content.getWidth(); x++) {
            for (int y = 0; y < content.getHeight(); y++) {
                assertEquals(App.BLUE, content.getPixel(x, y));
            }
        }
        assertEquals(content.getPixel(0, 0), eraser.cropBitmap.getPixel(5, 6));

        // A fully transparent bitmap has no content bounds, so the result is null.
        eraser.cropBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        assertNull(eraser.cropToContent());
    }

    @Test
    public void loadedPicturesAreScaledDownToFitKeepingTheirProportions() throws Exception {
        MainActivity activity = App.start();
        File big = new File(activity.getCacheDir(), "big.png");
        App.writePng(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), big);
        // For 800x400 fitted into 320x470, the scale is min(0.4, 1.175) = 0.4, which gives
        // 320x160.
        Bitmap loaded = BitmapLoader.loadScaledBitmap(activity, Uri.fromFile(big), 320, 470);
        assertEquals(320, loaded.getWidth());
        assertEquals(160, loaded.getHeight());

        File small = new File(activity.getCacheDir(), "small.png");
        App.writePng(App.picture(), small);
        // The 100x80 picture already fits, so it comes back unscaled with width 100.
        assertEquals(100, BitmapLoader.loadScaledBitmap(activity, Uri.fromFile(small), 320, 470).getWidth());
        File missing = new File(activity.getCacheDir(), "missing.png");
        // An unreadable file gives null instead of an exception.
        assertNull(BitmapLoader.loadScaledBitmap(activity, Uri.fromFile(missing), 320, 470));
    }

    @Test
    public void manualUndoAndRedoMoveStrokesBetweenTheLists() throws Exception {
        MainActivity activity = App.startWithPicture();
        EraseView eraser = activity.eraser;
        // The undo after the first repair stroke still leaves one entry in strokeHistory, so the
        // later repair sits at index 2, after erase1.
        App.click(activity, R.id.repairTool);
        App.stroke(eraser, 10, 10, 30, 10);
        eraser.undo();
        assertEquals(1, eraser.strokeHistory.size());

        App.click(activity, R.id.eraserTool);
        App.stroke(eraser, 10, 20, 30, 20);
        // Erase strokes also land in committedStrokes; the repair is reached only through
        // strokeHistory, so committedStrokes index 1 is erase2.
        EraseStroke erase1 = eraser.committedStrokes.get(0);
        App.click(activity, R.id.repairTool);
        App.stroke(eraser, 10, 30, 30, 30);
        EraseStroke repair = eraser.strokeHistory.get(2);
        App.click(activity, R.id.eraserTool);
        App.stroke(eraser, 10, 40, 30, 40);
        EraseStroke erase2 = eraser.committedStrokes.get(1);

        // Two undos take back the last two strokes, newest first, so redoStrokes holds erase2 and
        // then repair.
        eraser.undo();
        eraser.undo();
        assertEquals(Arrays.asList(erase1), eraser.committedStrokes);
        assertEquals(Arrays.asList(erase2, repair), eraser.redoStrokes);
        // Redo takes from the end of redoStrokes: repair returns first, to strokeHistory only,
        // then erase2 returns to committedStrokes.
        eraser.redo();
        assertSame(repair, last(eraser.strokeHistory));
        assertEquals(Arrays.asList(erase1), eraser.committedStrokes);
        eraser.redo();
        assertSame(erase2, last(eraser.committedStrokes));

        // A new stroke after an undo empties redoStrokes.
        eraser.undo();
        App.stroke(eraser, 10, 50, 30, 50);
        assertEquals(0, eraser.redoStrokes.size());
    }

    @Test
    public void autoUndoAndRedoMoveSnapshotsBetweenTheStacks() throws Exception {
        MainActivity activity = App.startWithPicture();
        EraseView eraser = activity.eraser;
        App.click(activity, R.id.autoTool);
        // Each finished auto erase pushes a snapshot to redoStack, and undoStack stays empty until
        // an undo.
        App.autoTap(eraser, 20, 40);
        App.autoTap(eraser, 80, 40);
        assertEquals(2, eraser.redoStack.size());
        assertEquals(0, eraser.undoStack.size());

        // Traced counts, redo then undo: 2 and 0 after the taps, 1 and 2 after undo, 2 and 1 after
        // redo.
        eraser.undo();
        assertEquals(1, eraser.redoStack.size());
        assertEquals(2, eraser.undoStack.size());
        eraser.redo();
        assertEquals(2, eraser.redoStack.size());
        assertEquals(1, eraser.undoStack.size());
        // The last snapshot is applied and kept.
        eraser.redo();
        assertEquals(1, eraser.undoStack.size());

        // In auto mode, a touch after an undo empties undoStack.
        eraser.undo();
        App.touch(eraser, MotionEvent.ACTION_MOVE, 50, 50);
        assertEquals(0, eraser.undoStack.size());
    }

    private static EraseStroke last(List<EraseStroke> strokes) {
        return strokes.get(strokes.size() - 1);
    }
}
