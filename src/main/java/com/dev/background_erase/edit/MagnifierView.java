package com.dev.background_erase.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * EraseView's layer: the picture that the eraser composes into (layerBitmap, shown as transImage),
 * drawn centred on (centerX, centerY) at the pinch scale; a drag on it moves that centre.
 */
public class MagnifierView extends View {
    Bitmap layerBitmap;
    Bitmap transImage;
    float centerX, centerY;
    boolean extractMode;
    boolean manualMode;
    EraseStroke selection;
    List<EraseStroke> strokes;
    private Canvas drawCanvas;
    private float scale = 1.0f;
    private float lastTouchX, lastTouchY;
    private boolean dragging;

    public MagnifierView(Bitmap layer, float centerX, float centerY, Context context) {
        super(context);
        this.layerBitmap = layer;
        this.centerX = centerX;
        this.centerY = centerY;
        createCanvas();
    }

    public Canvas createCanvas() {
        drawCanvas = new Canvas(layerBitmap);
        transImage = layerBitmap;
        return drawCanvas;
    }

    public Canvas getDrawCanvas() {
        return drawCanvas;
    }

    public Bitmap getBitmap() {
        return layerBitmap;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isTouchOnImage(float x, float y) {
        float halfWidth = transImage.getWidth() * 0.5f * scale;
        float halfHeight = transImage.getHeight() * 0.5f * scale;
        return Math.abs(x - centerX) <= halfWidth && Math.abs(y - centerY) <= halfHeight;
    }

    /** The finger's position starts or goes on with a drag; a lift ends it. */
    public void updateTouchPoint(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
    }

    /** Moves the centre by the finger's movement since its last event of this drag. */
    public void moveImage(MotionEvent event) {
        if (dragging) {
            centerX += event.getX() - lastTouchX;
            centerY += event.getY() - lastTouchY;
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        dragging = event.getAction() != MotionEvent.ACTION_UP;
        invalidate();
    }

    public void setStrokes(List<EraseStroke> strokes) {
        this.strokes = strokes;
    }

    public void setSelectStroke(EraseStroke selectStroke) {
        this.selection = selectStroke;
    }

    /** A copy of the composed picture, so that later strokes don't change it. */
    public Bitmap getResultBitmap() {
        return transImage.copy(Bitmap.Config.ARGB_8888, false);
    }
}
