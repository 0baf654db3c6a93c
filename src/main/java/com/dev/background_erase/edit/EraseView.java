/*
 * A touch-driven Android view that removes parts of a bitmap in three ways: freehand strokes, a
 * colour flood fill seeded at a cursor point (auto mode), and a drawn selection path that can be
 * cropped out. Touch positions are mapped to image coordinates by undoing the zoom and centring
 * and by subtracting a vertical cursor offset. Strokes are kept as EraseStroke objects in lists
 * that onDraw replays onto the magnifier view's canvas on every frame, so stroke undo and redo
 * only move entries between lists. Auto mode runs FloodFill on an AutoEraseThread and passes the
 * result to the activity on the UI thread, and its undo and redo swap whole pixel arrays between
 * redoStack and undoStack. crop must run before cropToContent, which trims the cropBitmap that
 * crop builds.
 */
package com.dev.background_erase.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Registers itself as its own touch listener in the constructor, so onTouch receives the touch
 * events sent to this view.
 */
public class EraseView extends View implements View.OnTouchListener {
    /**
     * Fed from the end of onTouch and from the auto-mode ACTION_UP path, which returns early; its
     * ScaleListener updates zoomScale.
     */
    ScaleGestureDetector scaleDetector;

    /**
     * Makes two separate mutable ARGB_8888 copies of the input: originalBitmap is painted first in
     * onDraw and sampled by auto erase, while workingBitmap is masked through the strokes into
     * overlayBitmap. transLayer must already provide a draw canvas, because baseCanvas is taken
     * from it here. The context is cast to MainActivity, so any other context throws
     * ClassCastException.
     */
    public EraseView(Context context, int width, int height, MagnifierView view, Bitmap bitmap) {
        super(context);

        this.context = context;
        this.transLayer = view;
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Marks the copy as having an alpha channel, so pixels cleared to transparent can show as
        // see-through.
        originalBitmap.setHasAlpha(true);
        this.viewWidth = width;
        this.viewHeight = height;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.cursorBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cursor);

        workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // overlayBitmap matches workingBitmap's size, because onDraw composites workingBitmap onto
        // it at the origin.
        overlayBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        this.setOnTouchListener(this);

        this.handleBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.handle);

        // The activity supplies the loading indicator, the tolerance threshold and
        // applyResultBitmap, which auto mode and auto undo/redo rely on.
        this.activity = (MainActivity) context;

        committedStrokes = new ArrayList<EraseStroke>();
        redoStrokes = new ArrayList<EraseStroke>();
        strokeHistory = new ArrayList<EraseStroke>();

        // invalidate only schedules a draw, so onDraw runs after the constructor has finished and
        // baseCanvas below is set.
        invalidate();

        baseCanvas = transLayer.getDrawCanvas();

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.TRANSPARENT);

        pickPaint.setStyle(Paint.Style.FILL);

        strokePaint.setStyle(Paint.Style.STROKE);

        cursorPaint.setColor(Color.RED);

        handlePaint.setColor(Color.RED);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4);

        brushOutlinePaint.setColor(Color.RED);
        // Set the Paint style to only show the brush outline
        brushOutlinePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(Color.BLACK);
        fillPaint.setAntiAlias(true);

        eraseClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraseClearPaint.setColor(Color.TRANSPARENT);

        transLayer.setStrokes(committedStrokes);

        // Set xfermode to fill all arround the selection shape with bitmap
        transPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillQueue = new LinkedList<Object>();

        visited = new boolean[workingBitmap.getWidth()][workingBitmap
                .getHeight()];


        // Used in onDraw to scale the auto-mode ring radius and the swatch's vertical offset.
        density = context.getResources().getDisplayMetrics().density;

        Log.d("screen", "screendensity  " + density);

        // Half sizes let onDraw centre cursorBitmap on (cursorX, cursorY).
        cursorHalfWidth = cursorBitmap.getWidth() / 2;
        cursorHalfHeight = cursorBitmap.getHeight() / 2;
    }


    /**
     * Type 2 stroke made on each extract-mode ACTION_DOWN and handed to transLayer as the
     * selection; it is never put in the undo lists.
     */
    EraseStroke selectStroke;
    /**
     * When true, a single-finger ACTION_DOWN on the image and the moves after it drag the image
     * through transLayer instead of drawing.
     */
    boolean zoomEnabled;
    int threshold;
    /**
     * Built by crop and read by cropToContent, which cannot run before crop because this stays
     * null until then.
     */
    public Bitmap cropBitmap;
    Context context;

    /**
     * Last accepted point in image coordinates; a new touch point is only taken once it has moved
     * 4 units or more on either axis.
     */
    private float lastX;
    private float lastY;
    int touchX;
    int touchY;
    int imageX;
    int imageY;
    /**
     * Shared Path of the current gesture. ACTION_DOWN creates a new one, crop uses the latest one
     * as the selection, and setExtract sets it to null.
     */
    Path currentPath;
    /**
     * cursorX and cursorDownY hold the raw finger position, and cursorY is offsetY above it;
     * onDraw draws a dot at the finger and the brush or cursor at cursorY.
     */
    private float cursorX;
    private float cursorDownY;
    private float cursorY;
    /**
     * Brush diameter in screen pixels; ACTION_DOWN divides it by zoomScale to get the stroke width
     * in image units.
     */
    int seekWidth = 10;
    /**
     * Each FloodFill.setBitmap pushes the image's pixels from before the fill here; undoBitmap
     * pops from this stack and redoBitmap pushes back onto it.
     */
    public ArrayList<int[]> redoStack = new ArrayList<>();
    /**
     * Holds the arrays undoBitmap has applied, with the image from before the first undo at the
     * bottom; setBitmap and every auto-mode ACTION_MOVE clear it.
     */
    public ArrayList<int[]> undoStack = new ArrayList<>();
    public Bitmap overlayBitmap;
    Canvas overlayCanvas;
    Bitmap originalBitmap;
    Bitmap workingBitmap;
    Bitmap cursorBitmap;
    /**
     * Type 1 (erase) strokes in creation order, which onDraw draws straight onto baseCanvas over
     * originalBitmap.
     */
    List<EraseStroke> committedStrokes;
    List<EraseStroke> redoStrokes;
    // List of all strokes
    List<EraseStroke> strokeHistory;
    MagnifierView transLayer;
    Canvas baseCanvas;
    boolean autoMode = false;
    /**
     * Manual is on by default; the modes are separate flags, so more than one can be on and a
     * single gesture then creates several strokes.
     */
    boolean manualMode = true;
    boolean extractMode;
    boolean repairMode;
    AutoEraseThread autoEraseTask;
    /**
     * When true, onDraw ends by clearing the whole view canvas, cursor marks included.
     */
    boolean clearOnDraw;
    boolean bitmapDirty = false;
    MainActivity activity;
    /**
     * Flipped on each auto-mode ACTION_UP that starts a fill.
     */
    boolean toggled = false;
    /**
     * Seed of the latest auto erase, in image coordinates.
     */
    Point touchPoint;
    int viewWidth;
    int viewHeight;
    int screenWidth;
    int screenHeight;
    int pixelColor;

    /**
     * Vertical screen distance between the finger and the drawing point; it is subtracted from
     * each touch Y before mapping, and setOffsetY changes it.
     */
    int offsetY = 100;

    boolean[][] visited;
    Queue<Object> fillQueue;
    Bitmap handleBitmap;

    /**
     * Black anti-aliased fill that crop uses to paint the selection mask.
     */
    Paint fillPaint = new Paint();


    /**
     * Outline paint of the auto-mode colour swatch; crop declares its own local paint with the
     * same name.
     */
    Paint strokePaint = new Paint();

    Paint clearPaint = new Paint();

    /**
     * Fill of the auto-mode swatch: the original pixel under the cursor, or blue when the cursor
     * point lies outside the image.
     */
    Paint pickPaint = new Paint();

    // Paint to use as the cursor
    Paint cursorPaint = new Paint();

    // Paint used for the handle circle
    Paint handlePaint = new Paint();

    // Paint used for the outline of the brush
    Paint brushOutlinePaint = new Paint();

    /**
     * SRC_IN keeps workingBitmap only where the strokes left non-transparent pixels on
     * overlayCanvas.
     */
    Paint transPaint = new Paint();

    Paint eraseClearPaint = new Paint();
    float density;
    int cursorHalfWidth;
    int cursorHalfHeight;

    /**
     * Extracts bits 16 to 23 of the colour; for 0xFF336699 this gives 0x33, which is 51.
     */
    int getRed(int color) {
        return (color & 0xff0000) >> 16;
    }

    /**
     * Extracts bits 8 to 15 of the colour; for 0xFF336699 this gives 0x66, which is 102.
     */
    int getGreen(int color) {
        return (color & 0xff00) >> 8;
    }

    /**
     * Keeps the low 8 bits; for 0xFF336699 this gives 0x99, which is 153.
     */
    int getBlue(int color) {
        return (color & 0xff);
    }

    /**
     * Applies the newest redoStack array to a mutable copy of copyBmp and moves that array onto
     * undoStack. The first call after undoStack was emptied also saves copyBmp's current pixels as
     * the bottom entry, so redoBitmap can return to them. Arrays are read and written over the
     * region that starts at (1,1) and spans width-1 by height-1, the same region FloodFill uses.
     * With redoStack empty, copyBmp is returned unchanged.
     */
    public Bitmap undoBitmap(Bitmap copyBmp) {
        if (redoStack.size() > 0) {
            Bitmap bitmap2 = copyBmp.copy(Bitmap.Config.ARGB_8888, true);
            int[] firstPixels = new int[copyBmp.getWidth() * copyBmp.getHeight()];


            bitmap2.getPixels(firstPixels, 0, bitmap2.getWidth(), 1, 1, bitmap2.getWidth() - 1, bitmap2.getHeight() - 1);
            Log.d("redo", " auto  undo is callled...aa...  " + undoStack.size());
            // The base state is stored only while undoStack is empty, so repeated undos do not
            // stack extra copies of it.
            if (undoStack.size() == 0)
                undoStack.add(firstPixels);


            // Sets the pixels before removing the array, because the same array object is then
            // moved whole onto undoStack.
            bitmap2.setPixels(redoStack.get(redoStack.size() - 1), 0, bitmap2.getWidth(), 1, 1, bitmap2.getWidth() - 1, bitmap2.getHeight() - 1);
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            Log.d("redoo", " redo and  undo size  "
                    + undoStack.size() + "  " + redoStack.size());
            copyBmp = bitmap2;
        } else {
            Log.d("redo", "  not............ autoundo  redo size is 0");
        }
        return copyBmp;
    }

    /**
     * Clears the entire magnifier draw canvas; the next onDraw paints it again from originalBitmap
     * and the strokes.
     */
    public void clearOverlay() {
        baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Reverses undoBitmap. With two or more entries, the top of undoStack goes back to redoStack
     * and the entry now on top is painted onto a copy. With a single entry, that entry is painted
     * and stays in place. For example, undoStack [base, A] and empty redoStack become [base] and
     * [A], and the image shows base. With undoStack empty, copyBmp is returned unchanged.
     */
    public Bitmap redoBitmap(Bitmap copyBmp) {
        if (undoStack.size() > 0) {
            Bitmap bitmap2 = copyBmp.copy(Bitmap.Config.ARGB_8888, true);

            Log.d("redo", "  autodo is callled  2");
            int totalPixels = (bitmap2.getWidth() - 1)
                    * (bitmap2.getHeight() - 1);

            int undoCount = undoStack.size();

            if (undoCount > 1) {
                Log.d("redo", " j======2");
                redoStack.add(undoStack.remove(undoStack.size() - 1));
                bitmap2.setPixels(undoStack.get(undoStack.size() - 1), 0,
                        bitmap2.getWidth(), 1, 1, bitmap2.getWidth() - 1,
                        bitmap2.getHeight() - 1);
            } else {
                Log.d("redo", " j=====1111");
                Log.d("null", "redo.get(j-1)  " + undoStack.get(undoCount - 1).length + "  " + totalPixels);
                bitmap2.setPixels(undoStack.get(undoStack.size() - 1), 0,
                        copyBmp.getWidth(), 1, 1, bitmap2.getWidth() - 1,
                        bitmap2.getHeight() - 1);
            }
            Log.d("redoo", " redo and  undo size  "
                    + undoStack.size() + "  " + redoStack.size());

            Log.d("redo", " redo and  undo size  "
                    + undoStack.size() + "  " + redoStack.size());
            copyBmp = bitmap2;
        } else {
            Log.d("redo", " nott........autor undo size is 0   ");
        }
        return copyBmp;
    }

    /**
     * Manual path: moves the newest strokeHistory entry to redoStrokes and also removes it from
     * committedStrokes only when it is that list's last element, which holds for a type 1 stroke
     * but not for a type 3 repair stroke. The branch runs only while committedStrokes is
     * non-empty. Auto path: hands the result of undoBitmap on transImage to the activity.
     */
    public void undo() {
        if (!autoMode) {
            Log.d("redo", " auto erase is false.....");
            if (committedStrokes.size() > 0) {
                // The stroke is pushed before removal because the same element is then removed
                // from one or both lists.
                redoStrokes.add(strokeHistory.get(strokeHistory.size() - 1));

                if (strokeHistory.get(strokeHistory.size() - 1) == committedStrokes
                        .get(committedStrokes.size() - 1)) {
                    strokeHistory.remove(strokeHistory.size() - 1);
                    committedStrokes.remove(committedStrokes.size() - 1);
                } else {
                    strokeHistory.remove(strokeHistory.size() - 1);
                }
            }
            invalidate();
        } else {
            if (redoStack.size() > 0) {
                Log.d("redo", " undo click");
                activity.applyResultBitmap(undoBitmap(transLayer.transImage), transLayer.transImage);
            }
        }
    }

    /**
     * Puts the most recently undone stroke back: type 1 returns to both lists, type 3 only to
     * strokeHistory, and any other type stays in redoStrokes. Auto path: hands the result of
     * redoBitmap to the activity.
     */
    public void redo() {
        if (!autoMode) {
            Log.d("redo", " auto erase is false.....");
            if (redoStrokes.size() > 0) {
                // If the last action was an erase action > add to commited list
                if (redoStrokes.get(redoStrokes.size() - 1).getType() == 1) {
                    committedStrokes.add(redoStrokes.get(redoStrokes.size() - 1));
                    strokeHistory.add(redoStrokes.get(redoStrokes.size() - 1));
                    redoStrokes.remove(redoStrokes.get(redoStrokes.size() - 1));
                }
                // If the last action was a repair action > add to history only
                else if (redoStrokes.get(redoStrokes.size() - 1).getType() == 3) {
                    strokeHistory.add(redoStrokes.get(redoStrokes.size() - 1));
                    redoStrokes.remove(redoStrokes.get(redoStrokes.size() - 1));
                }
            }
            invalidate();
        } else {
            if (undoStack.size() > 0) {
                Log.d("redo", " redo click");
                activity.applyResultBitmap(redoBitmap(transLayer.transImage), transLayer.transImage);
            }
        }
    }


    /**
     * return  True             on Select-crop successful
     * <p/>
     * False             on No Seleteced area.
     */
    boolean crop() {
        // Builds cropBitmap as a mask of the selection path with transImage composited into it,
        // and returns whether a path existed.
        Log.d("setpaint", "crop is called  ");
        Log.i("tag ", "cropimage start ");

        // A new, fully transparent bitmap the size of transLayer's bitmap replaces cropBitmap on
        // every call, even when nothing is selected.
        cropBitmap = Bitmap.createBitmap(transLayer.getBitmap().getWidth(), transLayer.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas g = new Canvas(cropBitmap);

        // currentPath is null after setExtract, so switching modes before drawing takes the toast
        // branch.
        if (currentPath != null && !currentPath.isEmpty()) {
            // First draw selected portion
            g.drawPath(currentPath, fillPaint);

            // Now clear a 5 px stroke along the outline.
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setDither(true);
            strokePaint.setStrokeWidth(5);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setColor(Color.WHITE);
            g.drawPath(currentPath, strokePaint);
            Paint p = new Paint();
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // SRC_IN keeps transImage's pixels only where the mask is non-transparent, so
            // everything outside the path, and the cleared band on its outline, stays transparent.
            g.drawBitmap(transLayer.transImage, 0, 0, p);

            invalidate();
            Log.i("tag ", "cropimage end ");
            return true;
        } else {
            // First select object to crop.
            Toast.makeText(context, "First Select Portion to crop", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * return   cropBitmap cut down to its non-transparent content, or null.
     */
    public Bitmap cropToContent() {

        Bitmap bmp = null;
        Log.i("tag ", "saveBitmap start ");

        // Each of the four scans below reads pixels one by one with getPixel; on an image with no
        // content, each scan visits all width by height pixels.
        int width = cropBitmap.getWidth();
        int height = cropBitmap.getHeight();
        int top = -1, bottom = -1, left = -1, right = -1;

        Log.i("size", "before transBitmap size is width " + cropBitmap.getWidth() + " height " + cropBitmap.getHeight());

        // Each scan stops at the first row or column that holds a pixel that is not fully
        // transparent. -1 serves as the "nothing found yet" value.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Color.TRANSPARENT is 0, so any pixel with any non-zero channel, alpha included,
                // counts as content.
                if (cropBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    top = y;
                    break;
                }
            }
            if (top != -1)
                break;
        }

        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                if (cropBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    bottom = y;
                    break;
                }
            }
            if (bottom != -1)
                break;
        }

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (cropBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    left = x;
                    break;
                }
            }
            if (left != -1)
                break;
        }

        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                if (cropBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    right = x;
                    break;
                }
            }
            if (right != -1)
                break;
        }

        // Example: content only in columns 10 to 19 and rows 5 to 7 gives left 10, right 19, top 5
        // and bottom 7, so the result is 10 by 3.
        int finalWidth = right - left + 1;
        int finalHeight = bottom - top + 1;
        // A fully transparent bitmap leaves left at -1, so null is returned.
        if (left != -1) {
            // With a null matrix, createBitmap returns just the given sub-rectangle of cropBitmap.
            bmp = Bitmap.createBitmap(cropBitmap, left, top, finalWidth, finalHeight, null, false);
        }

        return bmp;
    }


    protected int getOffsetY() {
        return offsetY;
    }


    protected int getSeekWidth() {
        return seekWidth;
    }

    /**
     * Each frame rebuilds the magnifier's draw canvas: originalBitmap, then the committed strokes,
     * then overlayBitmap rebuilt from strokeHistory with workingBitmap masked in, then the
     * selection in extract mode. transImage is then drawn onto this view, scaled by transLayer's
     * scale around its centre. The cursor marks come after restore, so they are drawn in unscaled
     * screen coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Strokes are replayed over originalBitmap every frame, so undo and redo only need to edit
        // the lists and invalidate.
        baseCanvas.drawBitmap(originalBitmap, 0, 0, null);
        Log.d("bitmap", "check  is  0");

        if (committedStrokes != null) {
            if (committedStrokes.size() > 0) {
                for (int i = 0; i < committedStrokes.size(); i++) {
                    Log.d("drawing", "drawing path");
                    committedStrokes.get(i).draw(baseCanvas);
                }
            }
        }


        canvas.save();
        // Scaling about the magnifier's centre keeps that point fixed on screen while zooming.
        canvas.scale(transLayer.getScale(), transLayer.getScale(), transLayer.centerX, transLayer.centerY);

        // Translate drawing - canvas is scaled from TransLayer/MagnifierView
        float transX = transLayer.centerX - transLayer.transImage.getWidth() * 0.5f;
        // Example: centre (540, 800) with a 400 by 600 image gives an offset of (340, 500), which
        // puts the image's middle on the centre before scaling.
        float transY = transLayer.centerY - transLayer.transImage.getHeight() * 0.5f;

        // The overlay is cleared each frame so strokes are not drawn over their own earlier
        // copies.
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (int i = 0; i < strokeHistory.size(); i++) {
            strokeHistory.get(i).draw(overlayCanvas);
        }

        // Must come after the strokes, because SRC_IN uses what they drew as the mask.
        overlayCanvas.drawBitmap(workingBitmap, 0, 0, transPaint);
        Log.d("bitmap", "check  is  1");
        baseCanvas.drawBitmap(overlayBitmap, 0, 0, null);
        if (extractMode && transLayer.selection != null) {
            transLayer.selection.draw(baseCanvas);
            Log.d("bitmap", "check  is  3");
        }

        canvas.drawBitmap(transLayer.transImage, transX, transY, null);
        canvas.restore();

        // Auto mode draws a small red dot at the finger, cursorBitmap centred on the pick point, a
        // red ring of radius 15 * density, and a colour swatch up and to the right of the cursor
        // filled with pickPaint and outlined with strokePaint.
        if (autoMode) {
            canvas.drawCircle(cursorX, cursorDownY, 10, cursorPaint);
            canvas.drawBitmap(cursorBitmap, cursorX - cursorHalfWidth, cursorY
                    - cursorHalfHeight, null);
            canvas.drawCircle(cursorX, cursorY, 15 * density, handlePaint);
            canvas.drawCircle(cursorX + 26, cursorY - 20 * density, 10, pickPaint);
            canvas.drawCircle(cursorX + 26, cursorY - 20 * density, 10, strokePaint);
        } else {

            // Drawing modes show a dot at the finger and a red circle of diameter seekWidth at the
            // point being drawn.
            canvas.drawCircle(cursorX, cursorDownY, 10, cursorPaint);
            canvas.drawCircle(cursorX, cursorY, .5f * seekWidth,
                    brushOutlinePaint);
        }
        if (clearOnDraw)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


    }

    /**
     * Touch event has five basic synthesized actions ACTION_DOWN - notifies the
     * start of finger touch. ACTION_MOVE - notifies the change during the
     * finger press. ACTION_UP - notifies the end of gesture. ACTION_POINTER_DOWN
     * - notifies when the non-primary finger has touched. ACTION_POINTER_UP -
     * notifies when the non-primary finger left the screen.
     */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Single-pointer events start, extend or finish a stroke, or drag the image when
        // zoomEnabled; events with more pointers only reach scaleDetector. ACTION_DOWN returns
        // true for drawing, and for zoom-mode touches on the image, which keeps the rest of the
        // gesture arriving at this listener.
        boolean handled = false;

        // Only single-finger touches draw or move the image.
        if (event.getPointerCount() == 1) {
            // Retrieve the touch state
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("tag", "touch down");
                    if (!zoomEnabled) {
                        // If the image is not being scaled down, it must be
                        // extract or erase

                        // Create a path for the drawing
                        currentPath = new Path();
                        // Every stroke created below shares this Path object, so points added
                        // during ACTION_MOVE extend each of them.
                        currentPath.reset();
                        // Stroke width in image units. For example, seekWidth 10 at zoom 2 gives
                        // 5, so the stroke keeps its on-screen width.
                        int imageWidth = (int) (seekWidth / zoomScale);

                        // A new stroke makes the undone strokes unreachable, so they are dropped.
                        if (manualMode) {
                            // Exces strokes left in RedoStack is useless
                            // because of new stroke
                            redoStrokes.clear();
                            // The same object is added to both lists; undo relies on this identity
                            // to decide whether to remove it from committedStrokes.
                            committedStrokes.add(new EraseStroke(context,
                                    currentPath, imageWidth, 1));
                            strokeHistory.add(committedStrokes.get(committedStrokes.size() - 1));

                        }
                        // The selection stroke uses the unscaled seekWidth and goes only to
                        // transLayer, not to the undo lists.
                        if (extractMode) {
                            selectStroke = new EraseStroke(context, currentPath, seekWidth,
                                    2);
                            Log.d("select", " touch down drawselect is called ");
                            setPathSelect(selectStroke);
                        }
                        // Repair strokes go only into strokeHistory, so they affect the overlay
                        // layer but not the strokes drawn over originalBitmap.
                        if (repairMode) {
                            strokeHistory.add(new EraseStroke(context, currentPath, imageWidth, 3));
                        }

                        // Left and top screen edges of the image at the current zoom, with the
                        // image centred on transLayer's centre.
                        float drawx = transLayer.centerX - transLayer.transImage.getWidth()
                                * 0.5f * zoomScale;
                        float drawy = transLayer.centerY - transLayer.transImage.getHeight()
                                * 0.5f * zoomScale;

                        // Fix the offset caused by drawing zoom
                        float scaledX = (event.getX() - drawx) / zoomScale;
                        // Example: centre x 540, image width 400 and zoom 2 give drawx 140, so a
                        // touch at x 340 maps to (340 - 140) / 2 = 100. Y also subtracts offsetY
                        // first.
                        float scaledY = (event.getY() - offsetY - drawy)
                                / zoomScale;

                        // Starts the path at the mapped point and sets it as the reference for the
                        // 4-unit movement threshold.
                        currentPath.moveTo(scaledX, scaledY);
                        lastX = scaledX;
                        lastY = scaledY;


                        cursorX = event.getX();
                        cursorDownY = event.getY();
                        // Where cursor move to
                        cursorY = event.getY() - offsetY;

                        Log.i("tag ", "width " + viewWidth
                                + "translayer width "
                                + transLayer.transImage.getWidth()
                                + "drawx" + drawx
                                + " drawy " + drawy);
                        Log.d("tag", "action down  " + autoMode);
                        invalidate();
                        return true;
                    } else {
                        // Does the touch lie on the image?
                        if (transLayer.isTouchOnImage(event.getX(), event.getY())) {
                            Log.i("tag ", "transimagetouched " + viewWidth);

                            // Get touch location, pass the event
                            transLayer.updateTouchPoint(event);
                            transLayer.moveImage(event);
                            handled = true;
                        }
                    }
                    return handled;
                // In auto mode, when lastX and lastY lie strictly inside originalBitmap, lifting
                // the finger starts a flood fill and returns. Otherwise control falls through to
                // the ACTION_MOVE code, which handles the final position the same way as a move.
                case MotionEvent.ACTION_UP:
                    // If cursor is inside the canvas
                    if (autoMode) {
                        // The bounds are strict, so a point at x 0 or y 0 does not start a fill.
                        if (lastX > 0 && lastX < originalBitmap.getWidth()
                                && lastY > 0 && lastY < originalBitmap.getHeight()) {

                            // The seed pixel's colour becomes the fill target, so the region of
                            // similar colour around the seed is replaced.
                            pixelColor = originalBitmap.getPixel((int) lastX, (int) lastY);
                            // Math.min keeps the row below inside the bitmap when the seed lies on
                            // the last row.
                            int belowColor = originalBitmap.getPixel((int) lastX,
                                    Math.min((int) lastY + 1, originalBitmap.getHeight() - 1));

                            int red = getRed(belowColor);
                            int green = getGreen(belowColor);
                            int blue = getBlue(belowColor);

                            Log.d("log", " ");
                            touchPoint = new Point((int) lastX, (int) lastY);
                            if (toggled) {
                                toggled = false;
                            } else {
                                toggled = true;
                            }

                            // The indicator is shown before the thread starts, on the UI thread.
                            activity.setLoadingVisible(true);

                            // The fill colour is transparent, so the matching region is
                            // erased. The fill runs off the UI thread, and the loading indicator
                            // is shown before the thread starts.
                            autoEraseTask = new AutoEraseThread(originalBitmap,
                                    touchPoint, pixelColor, Color.TRANSPARENT,
                                    context);
                            autoEraseTask.start();

                            // This return skips the detector call at the end of onTouch, so the
                            // event is passed to it here.
                            scaleDetector.onTouchEvent(event);
                            return handled;
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_MOVE:
                    Log.d("tag", "action move  " + autoMode);

                    if (autoMode) {
                        // Moving in auto mode empties undoStack, so redoBitmap has nothing to
                        // restore afterwards.
                        undoStack.clear();
                        float drawx = transLayer.centerX - transLayer.transImage.getWidth()
                                * 0.5f * zoomScale;
                        float drawy = transLayer.centerY - transLayer.transImage.getHeight()
                                * 0.5f * zoomScale;

                        // Fix the offset caused by drawing zoom
                        float scaledX = (event.getX() - drawx) / zoomScale;
                        float scaledY = (event.getY() - offsetY - drawy)
                                / zoomScale;

                        float dx = Math.abs(scaledX - lastX);
                        float dy = Math.abs(scaledY - lastY);

                        // Small jitter is ignored. For example, lastX 100 and a new x of 102.5
                        // with dy 1 keep the old point.
                        if (dx >= 4 || dy >= 4) {
                            lastX = scaledX;
                            lastY = scaledY;
                        }

                        // Cursor outside of region
                        if (lastX <= 0 || lastX >= originalBitmap.getWidth()
                                || lastY <= 0 || lastY >= originalBitmap.getHeight()) {
                            // Outside the image the swatch turns blue; inside, it shows the
                            // original pixel the fill would start from.
                            pickPaint.setColor(Color.BLUE);

                        } else {
                            touchX = (int) event.getX();
                            touchY = (int) event.getY() - offsetY;
                            imageX = (int) lastX;
                            imageY = (int) lastY;
                            cursorY = imageY - offsetY;
                            Log.d("tag", "on image touch   " + lastX + " "
                                    + lastY);

                            pixelColor = originalBitmap.getPixel(
                                    (int) lastX, (int) lastY);
                            pickPaint.setColor(pixelColor);

                        }
                        Log.d("tag", "on image touch   " + touchX + " "
                                + touchY);
                        Log.d("tag", "isAutoErase  " + touchX + "  " + touchY);
                        cursorX = event.getX();
                        cursorDownY = event.getY();
                        // Where cursor move to
                        cursorY = event.getY() - offsetY;
                    } else if (zoomEnabled) {
                        // Image is currently being dragged
                        // Don't bother storing the scaled location
                        Log.d("tag", "on touch transloating   ");
                        // Dragging is left to transLayer, which gets the new touch point and moves
                        // the image.
                        transLayer.updateTouchPoint(event);
                        transLayer.moveImage(event);
                    }
                    // If just drawing
                    else {
                        float drawx = transLayer.centerX - transLayer.transImage.getWidth()
                                * 0.5f * zoomScale;
                        float drawy = transLayer.centerY - transLayer.transImage.getHeight()
                                * 0.5f * zoomScale;

                        // Fix the offset caused by drawing zoom
                        float scaledX = (event.getX() - drawx) / zoomScale;
                        float scaledY = (event.getY() - offsetY - drawy)
                                / zoomScale;

                        float dx = Math.abs(scaledX - lastX);
                        float dy = Math.abs(scaledY - lastY);

                        if (dx >= 4 || dy >= 4) {
                            // The previous point serves as the control point and the midpoint to
                            // the new point as the end, which smooths the line. For example, last
                            // (100, 100) and new (110, 104) add a curve ending at (105, 102).
                            currentPath.quadTo(lastX, lastY,
                                    (scaledX + lastX) / 2, (scaledY + lastY)
                                            / 2);
                            lastX = scaledX;
                            lastY = scaledY;
                        }
                        Log.d("tag", "on touch moving");

                        cursorX = event.getX();
                        cursorDownY = event.getY();
                        // Where cursor move to
                        cursorY = event.getY() - offsetY;
                    }
                    invalidate();
                    break;
                default:
                    // ACTION_CANCEL - the input got hijacked by some other
                    // handler or a touch event like ACTION_OUTSIDE
                    break;

            }

        }

        // Every event reaches the detector, including multi-pointer ones that skip the switch
        // above.
        scaleDetector.onTouchEvent(event);

        return handled;
    }

    protected void setAuto(boolean autoErase) {
        this.autoMode = autoErase;
    }

    /**
     * Resetting currentPath makes crop report no selection until a new path is drawn.
     */
    protected void setExtract(boolean object) {
        extractMode = object;
        transLayer.extractMode = object;

        currentPath = null;
    }

    /**
     * The flag is mirrored to transLayer.
     */
    protected void setManual(boolean manual) {
        this.manualMode = manual;
        transLayer.manualMode = manual;
    }

    // The offset that translates the point an image is touched
    // to the cursor draw position.
    protected void setOffsetY(int offsetY) {
        // cursorY is recomputed from the last finger Y so the drawn cursor moves right away,
        // without waiting for a new touch.
        this.offsetY = offsetY;
        cursorY = cursorDownY - offsetY;
        invalidate();
    }

    void setPathSelect(EraseStroke selectStroke) {
        transLayer.setSelectStroke(selectStroke);
    }

    protected void setRepair(boolean repairing) {
        repairMode = repairing;
        invalidate();
    }

    protected void setSeekWidth(int seekWidth) {
        this.seekWidth = seekWidth;
        invalidate();
    }

    public void setTransImage(Bitmap bitmap) {
        transLayer.transImage = bitmap;
    }

    protected void setZoomEnable(boolean scale) {
        zoomEnabled = scale;
    }

    // Initial scale is 1.0
    float zoomScale = 1.0f;

    // ScaleListener extends SimpleOnScaleGestureListener
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale factors multiply; two gestures of 1.5 and 2 give a zoomScale of 3.
            zoomScale = zoomScale * detector.getScaleFactor();

            // Touch mapping divides by zoomScale, while onDraw scales by transLayer.getScale(), so
            // transLayer receives the same value.
            transLayer.setScale(zoomScale);

            invalidate();

            return true;
        }
    }


    /**
     * Scanline flood fill over an int pixel array. fillLine fills a horizontal run of matching
     * pixels and queues it as a Span, and fill then scans the rows above and below each queued
     * span for unvisited matches until the queue is empty. Constructing it copies the bitmap and
     * pushes a snapshot of its pixels onto the outer redoStack. The filled pixels are written into
     * resultBitmap, and the input bitmap is only read.
     */
    public class FloodFill {

        public int[] originalPixels;
        public Bitmap sourceCopy;
        public Bitmap output;

        /**
         * Colour written into every filled pixel; auto erase passes Color.TRANSPARENT.
         */
        protected int fillColor = 0;
        public int fillState = 0;
        public Bitmap resultBitmap;
        protected int[] pixels;
        protected boolean[] visitedPixels;
        protected Queue<Span> spanQueue;
        /**
         * RGB of the colour to replace; a red value of 0 makes fill use the seed pixel's colour
         * instead.
         */
        protected int[] targetRgb = {0, 0, 0};

        /**
         * Allowed distance per channel; matchesTarget checks each channel separately.
         */
        public int[] toleranceRgb = {10, 10, 10};
        protected int width;
        protected int height;

        /**
         * setBitmap must run first because it sets width, height and pixels, which fill depends
         * on.
         */
        public FloodFill(Bitmap bmp, int targetColor, int fillColor) {
            width = 0;
            resultBitmap = null;
            originalPixels = null;
            height = 0;
            setBitmap(bmp);
            setFillColor(fillColor);
            setTargetColor(targetColor);
        }

        /**
         * Returns the result of the flood fill.
         */
        public Bitmap getResult() {
            return resultBitmap;
        }

        /**
         * Sets the target color for the flood fill algorithm.
         */
        public void setTargetColor(int targetColor) {
            targetRgb[0] = Color.red(targetColor);
            targetRgb[1] = Color.green(targetColor);
            targetRgb[2] = Color.blue(targetColor);
        }

        /**
         * Fills the bitmap using a seed point and default fill method.
         */
        public void fill(int x, int y) {
            // resetState allocates fresh visited flags and a fresh queue, so each fill starts with
            // nothing marked.
            resetState();
            // Any target whose red channel is 0, black included, is replaced by the seed pixel's
            // colour. For example, a target of 0x003366 has red 0, so the seed colour is used.
            if (targetRgb[0] == 0) {
                // pixels is row-major with stride width, so the pixel (x, y) is at index width * y
                // + x.
                int seedColor = pixels[width * y + x];
                targetRgb[0] = ((seedColor >> 16) & 0xff);
                targetRgb[1] = ((seedColor >> 8) & 0xff);
                targetRgb[2] = (seedColor & 0xff);
            }

            fillLine(x, y);

            while (spanQueue.size() > 0) {
                Span nextSpan = spanQueue.remove();

                int belowOffset = width * (nextSpan.row + 1)
                        + (nextSpan.startX);
                int aboveOffset = width * (nextSpan.row - 1)
                        + (nextSpan.startX);
                int belowRow = nextSpan.row + 1;
                int aboveRow = nextSpan.row - 1;

                // For each queued span, the rows directly above and below are scanned. aboveOffset
                // and belowOffset follow i along those rows. The visited check keeps lines that were
                // already filled from being queued again.
                for (int i = nextSpan.startX; i <= nextSpan.endX; i++) {
                    // The row check keeps aboveOffset from pointing before the array on the first
                    // row.
                    if (nextSpan.row > 0) {
                        if (!this.visitedPixels[aboveOffset]) {
                            if (matchesTarget(aboveOffset)) {
                                fillLine(i, aboveRow);
                            }
                        }
                    }

                    // Likewise keeps belowOffset inside the array on the last row.
                    if (nextSpan.row < (height - 1)) {
                        if (!this.visitedPixels[belowOffset]) {
                            if (matchesTarget(belowOffset)) {
                                fillLine(i, belowRow);
                            }
                        }
                    }

                    belowOffset++;
                    aboveOffset++;
                }

            }
            Log.d("undo", "   redoo is added.........." + undoStack.size());
            // Writes the pixels back over the same region setBitmap read them from.
            resultBitmap.setPixels(pixels, 0, width, 1, 1, width - 1,
                    height - 1);

        }

        /**
         * Makes mutable copies and loads the region starting at (1,1) into pixels and
         * originalPixels. Pushing originalPixels onto redoStack stores the image from before the
         * fill, so undoBitmap can later restore it, and clearing undoStack starts a new undo
         * sequence.
         */
        public void setBitmap(Bitmap bmp) {
            width = bmp.getWidth();
            height = bmp.getHeight();
            resultBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
            sourceCopy = bmp.copy(Bitmap.Config.ARGB_8888, true);

            int pixelCount = width * height;
            pixels = new int[pixelCount];
            originalPixels = new int[pixelCount];
            resultBitmap.getPixels(pixels, 0, width, 1, 1, width - 1,
                    height - 1);
            bmp.getPixels(originalPixels, 0, width, 1, 1, width - 1,
                    height - 1);
            redoStack.add(originalPixels);
            undoStack.clear();
            bitmapDirty = false;
            Log.d("redo", " redo size    " + redoStack.size());

        }

        protected void resetState() {
            visitedPixels = new boolean[pixels.length];
            spanQueue = new LinkedList<Span>();
        }

        /**
         * Sets the color that will be used for a fill .
         */
        public void setFillColor(int fillColor) {
            Log.d("fillcolor", "00  "
                    + fillColor);
            this.fillColor = fillColor;
        }

        /**
         * Fills the seed pixel without checking it, then extends left and right while neighbours
         * are unvisited and match, marking each as visited. Example: matching pixels at x 3 to 7
         * and seed 5 — the left scan fills 5, 4 and 3 and stops at 2, the right scan fills 5, 6
         * and 7 and stops at 8, and Span(3, 7, y) is queued.
         */
        protected void fillLine(int x, int y) {

            int offSet = width * y + x;
            int initialX = x;

            // Move left until we find the border or scan is complete
            do {
                pixels[offSet] = fillColor;
                Log.d("fillcolor", "11  "
                        + fillColor);
                this.visitedPixels[offSet] = true;
                initialX--;
                offSet--;

                // Outside the bitmap or already filled: the scan stops here.
                if (initialX < 0 || this.visitedPixels[offSet]) {
                    break;
                }
                // Keep going until we find a pixel we don't need to match to
            }
            while (matchesTarget(offSet));
            // Steps back over the last decrement, so initialX is the leftmost filled x.
            initialX++;

            // Move right until we find the border or scan is complete
            offSet = width * y + x;
            do {
                pixels[offSet] = fillColor;
                Log.d("fillcolor", "22  "
                        + fillColor);
                this.visitedPixels[offSet] = true;
                x++;
                offSet++;

                // Outside the bitmap or already filled: the scan stops here.
                if (x >= width || this.visitedPixels[offSet]) {
                    break;
                }

            }
            // Keep going until we find a pixel we don't need to match to
            while (matchesTarget(offSet));

            // x is one past the rightmost filled pixel, hence x - 1 as the inclusive end.
            spanQueue.offer(new Span(initialX, x - 1, y));
        }


        /**
         * Falls back to resultBitmap while output is null.
         */
        public Bitmap getOutput() {
            return output == null ? resultBitmap : output;
        }

        /**
         * Sets the tolerance of pixels to fill in terms of how much an av(RGB)
         * value can be different from the targetColor.
         */
        public void setTolerance(int tolerance) {
            // Example: tolerance 10 with a target red of 100 accepts red values 90 to 110, and
            // likewise for green and blue.
            toleranceRgb = new int[]{tolerance, tolerance, tolerance};
        }

        protected boolean matchesTarget(int offSet) {
            // Strip values out of color integer.
            int r = ((pixels[offSet] >>> 16) & 0xff);
            // Alpha is ignored, so a pixel's match depends only on its RGB. Filled pixels hold
            // fillColor and can still match a near-black target; the visited checks in fill and
            // fillLine are what keep them from being filled again.
            int g = ((pixels[offSet] >>> 8) & 0xff);
            int b = (pixels[offSet] & 0xff);

            if (r >= (targetRgb[0] - toleranceRgb[0])
                    && r <= (targetRgb[0] + toleranceRgb[0])
                    && g >= (targetRgb[1] - toleranceRgb[1])
                    && g <= (targetRgb[1] + toleranceRgb[1])
                    && b >= (targetRgb[2] - toleranceRgb[2])
                    && b <= (targetRgb[2] + toleranceRgb[2])) {
                return true;
            }
            // No near match found.
            return false;
        }

        // A class storing a span of the flood fill algorithm.
        protected class Span {
            /**
             * Inclusive range of filled x values on a single row.
             */
            public int startX;
            public int endX;
            public int row;

            public Span(int x1, int x2, int y) {
                startX = x1;
                endX = x2;
                row = y;
            }
        }
    }

    /**
     * Runs a single flood fill off the UI thread and posts the result back to the activity.
     */
    public class AutoEraseThread extends Thread {
        FloodFill floodFill;
        Bitmap result;
        // Start from the bitmap at the moment the event starts
        Bitmap topBackground;
        // Seed point of the fill
        Point seed;
        // Colours similar in colour are also erased
        int selectColor;
        /**
         * Colour that matching pixels are changed to; onTouch passes Color.TRANSPARENT.
         */
        int replaceColour;
        Context context;
        MainActivity activity;

        public AutoEraseThread(Bitmap background, Point seed, int selectColor,
                               int fillColor, Context context) {

            // This is the view's originalBitmap itself; FloodFill only reads it and fills its own
            // copy.
            this.topBackground = background;

            this.seed = seed;
            this.selectColor = selectColor;
            this.context = context;
            replaceColour = fillColor;
            activity = (MainActivity) context;

        }

        @Override
        public void run() {
            // Built inside run, so its setBitmap, and the redoStack push it makes, happen on this
            // worker thread.
            floodFill = new FloodFill(topBackground, selectColor, replaceColour);
            Log.d("undo", "undo path   1");
            // The activity's threshold becomes the per-channel tolerance.
            floodFill.setTolerance(activity.threshold);
            Log.d("undo", "undo path   true");
            floodFill.fill(seed.x, seed.y);
            Log.d("task", "taske 1");
            result = floodFill.getResult();
            Log.d("undo", "undo path   false");
            // The result has to be applied on the UI thread
            activity.runOnUiThread(new ResultPoster());

        }

        // Take the result bitmap
        class ResultPoster implements Runnable {


            @Override
            public void run() {

                // getOutput returns resultBitmap while output is null, so the same bitmap can
                // arrive as both arguments.
                activity.applyResultBitmap(floodFill.getResult(), floodFill.getOutput());
                Log.d("task", "taske 1");
            }
        }
    }
}
