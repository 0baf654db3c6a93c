/*
 * Sizes the view to its drawable's aspect ratio. Width comes from the width spec and height
 * follows from the ratio; when the height spec sets a limit and that height is too tall, height is
 * clamped and width is recomputed from it.
 */
package com.dev.background_erase.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that takes its picture's proportions within the room it is given. */
public class AdjustableImageView extends ImageView {

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable, or with no intrinsic size, there is no ratio to keep, so the default
        // measurement applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For a 200x100 drawable and a 400 px width spec, 400 * 100 / 200 = 200; integer division
        // rounds down.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED means no height limit, so its size is ignored. With a 150 px limit, the 200
        // above becomes 150 and width becomes 150 * 200 / 100 = 300.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        setMeasuredDimension(width, height);
    }
}
