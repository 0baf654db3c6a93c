/*
 * Composes and saves the final picture. The cut-out bitmap, shared statically through
 * MainActivity, goes into the cutout view. A horizontal thumbnail list, whose adapter gets both
 * preview and container, sets the background in preview. The gallery pick that thumbnail 0 starts
 * returns through onActivityResult with request code 1. Save renders the whole container to a PNG
 * and hands its path to ResultScreen as the "path" extra.
 */
package com.dev.background_erase.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dev.background_erase.edit.thumbnail.ImageThumbnailAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Puts the cut-out from MainActivity.sharedBitmap on a background chosen from the thumbnails (the
 * first opens the gallery) and saves the two as one picture, which ResultScreen then shows.
 */
public class BackgroundScreen extends AppCompatActivity {
    /**
     * Background layer behind the cut-out; thumbnail clicks and the gallery result change its
     * picture.
     */
    AdjustableImageView preview;
    /**
     * Its size sets the saved picture's size, and its drawing, preview and cut-out together, is
     * what save writes.
     */
    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_screen);

        preview = findViewById(R.id.preview);
        container = findViewById(R.id.container);
        ((ImageView) findViewById(R.id.cutout)).setImageBitmap(MainActivity.sharedBitmap);

        // Position matters: the adapter receives these ids by index, and index 0, the gallery
        // icon, opens the gallery instead of setting a background.
        Integer[] images = {R.drawable.gallery_thumb, R.drawable.background_blue,
                R.drawable.background_green, R.drawable.background_orange};
        RecyclerView thumbnails = findViewById(R.id.thumbnails);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnails.setAdapter(new ImageThumbnailAdapter(this, images, preview, container));

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery answer that carries data changes the preview; a cancelled pick
        // keeps the current background.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            preview.setImageURI(data.getData());
        }
    }

    /** Writes the container as shown to external storage's root and opens ResultScreen on it. */
    void save() {
        // The container must already be laid out, because createBitmap throws for a width or
        // height of 0. ARGB_8888 keeps alpha, so the transparent parts of the container stay
        // transparent in the PNG.
        Bitmap picture = Bitmap.createBitmap(container.getWidth(), container.getHeight(),
                Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(picture));
        // The millisecond timestamp gives saves made at different moments different names, so an
        // earlier file is not overwritten.
        File file = new File(Environment.getExternalStorageDirectory(),
                "background_erase_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // When the write fails, the toast replaces the hand-off, and ResultScreen is not
            // opened.
            Toast.makeText(this, "Can't save the picture", Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, ResultScreen.class).putExtra("path", file.getAbsolutePath()));
    }
}
