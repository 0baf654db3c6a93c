/*
 * A RecyclerView adapter that shows a row of drawable-resource thumbnails and shares one preview
 * view. Each bind decodes the resource for its position. Tapping position 0 opens the system
 * gallery picker through the hosting activity. Tapping any other position loads that thumbnail's
 * resource into the preview.
 */
package com.dev.background_erase.edit.thumbnail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dev.background_erase.R;
import com.dev.background_erase.edit.AdjustableImageView;

public class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ThumbnailHolder> {

    private final Context context;
    /**
     * Drawable resource ids, one per row, so the item count is this array's length.
     */
    private final Integer[] images;
    private final AdjustableImageView previewView;
    private final LinearLayout container;

    public ImageThumbnailAdapter(Context ctx, Integer[] images, AdjustableImageView image, LinearLayout container) {
        this.context = ctx;
        this.images = images;
        this.previewView = image;
        this.container = container;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View base = LayoutInflater.from(context).inflate(R.layout.image_viewholder, parent, false);
        return new ThumbnailHolder(base);
    }

    @Override
    public void onBindViewHolder(final ThumbnailHolder holder, final int pos) {
        // The resource is decoded again on every bind, and the scaled copy keeps the source's own
        // width and height.
        final Bitmap src = BitmapFactory.decodeResource(context.getResources(), images[pos]);
        holder.image.setImageBitmap(Bitmap.createScaledBitmap(src, src.getWidth(), src.getHeight(), true));

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first thumbnail opens the gallery picker, the others show their image in the preview.
                if (holder.getAdapterPosition() == 0) {
                    launchPicker();
                } else {
                    previewView.setImageResource(images[holder.getAdapterPosition()]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        private final ImageView image;

        public ThumbnailHolder(View base) {
            super(base);
            image = base.findViewById(R.id.image);
        }

    }

    /**
     * The context must be an Activity or this cast throws. The picked image comes back to that
     * activity's onActivityResult with request code 1.
     */
    public void launchPicker() {
        Intent launchIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity)context).startActivityForResult(launchIntent, 1);
    }
}
