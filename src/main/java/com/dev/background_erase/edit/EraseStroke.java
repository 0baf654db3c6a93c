package com.dev.background_erase.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * One brush stroke along a path that keeps growing while the finger moves. Type 1 erases (clears
 * what it covers), type 2 is the cut outline, type 3 repairs (paints opaque, so that EraseView's
 * SRC_IN pass brings the picture back under it).
 */
public class EraseStroke {
    private final Path path;
    private final int type;
    private final Paint paint = new Paint();

    public EraseStroke(Context context, Path path, int width, int type) {
        this.path = path;
        this.type = type;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        if (type == 1) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (type == 2) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(Color.BLACK);
        }
    }

    public int getType() {
        return type;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
