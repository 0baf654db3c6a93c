/*
 * Lets the user trace a freehand outline over a bitmap drawn at the view's top-left, then cuts the
 * bitmap to that outline. Touches build one Path: ACTION_DOWN starts a new one, every other action
 * adds a line to the finger, and each event redraws. getCroppedBitmap fills the outline as a mask
 * in a bitmap the size of its bounds, then draws the picture through it with SRC_IN. cropDone
 * controls whether onDraw still shows the red outline.
 */
package com.dev.background_erase.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame's tool: shows a picture, takes an outline drawn on it, and gives the part inside
 * the outline. Nothing in the app opens the crop frame yet.
 */
public class CloneTool extends View {
    /**
     * Only ever set to false in this class, on each new outline; onDraw hides the outline while it
     * is true.
     */
    boolean cropDone;
    private final Bitmap bitmap;
    private final Path outline = new Path();
    private final Paint outlinePaint = new Paint();

    public CloneTool(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // UP and CANCEL fall into the else branch, so they also add a last point to the outline.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            outline.reset();
            outline.moveTo(event.getX(), event.getY());
            cropDone = false;
        } else {
            outline.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events that follow keep arriving
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!cropDone) {
            canvas.drawPath(outline, outlinePaint);
        }
    }

    /** The picture inside the outline, cut to the outline's bounds; null with no outline. */
    public Bitmap getCroppedBitmap() {
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // Clips the bounds to the picture, so outline drawn off the picture adds no size to the
        // cut.
        bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Casting truncates: bounds from 10.7 to 50.2 give a width of 39.
        int width = (int) bounds.width(), height = (int) bounds.height();
        // An empty path, or a shape less than one pixel across, yields null instead of an empty
        // bitmap.
        if (outline.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        // Shifts drawing so that the bounds' top-left corner lands on (0,0) of the cut.
        canvas.translate(-bounds.left, -bounds.top);
        // A default Paint fills with opaque black, and filling closes the path implicitly; this
        // makes the mask, alpha 255 inside the outline and 0 outside.
        canvas.drawPath(outline, new Paint());
        Paint paint = new Paint();
        // SRC_IN keeps source pixels only where the destination has alpha, so the picture shows
        // only inside the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return cut;
    }
}
