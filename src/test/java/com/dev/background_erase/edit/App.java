package com.dev.background_erase.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Drives the app as a user does: starts it, feeds pictures through the pickers and the crop, touches. */
final class App {
    static final int RED = Color.rgb(220, 30, 30);
    static final int BLUE = Color.rgb(30, 30, 220);

    private App() {
    }

    /**
     * The host's media store, as far as the app reaches it: starting the camera with a file uri
     * (target SDK below 30) asks it to scan the file, and it hands back the file's uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static MainActivity start() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A 100x80 picture: red on the left half, blue on the right. */
    static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Paint red = new Paint();
        red.setColor(RED);
        new Canvas(bitmap).drawRect(0, 0, 50, 80, red);
        return bitmap;
    }

    static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the activity's last request for a result, as the app that served it would. */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
        return request.intent;
    }

    /** Runs the crop stand-in on the crop request that the activity just sent, and hands its result back. */
    static void crop(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        idle();
    }

    /** Gallery button, a picked picture, the crop: the picture stands in the eraser frame. */
    static MainActivity startWithPicture() throws IOException {
        return startWithPicture(picture());
    }

    static MainActivity startWithPicture(Bitmap picture) throws IOException {
        MainActivity activity = start();
        File file = new File(activity.getCacheDir(), "picked.png");
        writePng(picture, file);
        activity.findViewById(R.id.gallery).performClick();
        answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        crop(activity);
        return activity;
    }

    /** Touches the eraser at a point of the picture, where the cursor (offsetY above the finger) lands. */
    static void touch(EraseView eraser, int action, float pictureX, float pictureY) {
        MagnifierView layer = eraser.transLayer;
        float x = layer.centerX - layer.transImage.getWidth() * 0.5f + pictureX;
        float y = layer.centerY - layer.transImage.getHeight() * 0.5f + pictureY + eraser.offsetY;
        press(eraser, action, x, y);
    }

    /** One finger's event at a point of the view. */
    static void press(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke through the given picture points. */
    static void stroke(EraseView eraser, float... points) {
        touch(eraser, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(eraser, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(eraser, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    /** An auto-erase tap at a picture point, waited for (10 s at most) until its result is applied and drawn. */
    static void autoTap(EraseView eraser, float x, float y) throws InterruptedException {
        touch(eraser, MotionEvent.ACTION_DOWN, x, y);
        touch(eraser, MotionEvent.ACTION_UP, x, y);
        eraser.autoEraseTask.join(10000);
        assertFalse("the auto erase did not end", eraser.autoEraseTask.isAlive());
        idle();
        shown(eraser);
    }

    /** Draws a frame of the eraser, as the screen would, and returns the picture as it now is. */
    static Bitmap shown(EraseView eraser) {
        eraser.draw(new Canvas(Bitmap.createBitmap(Math.max(1, eraser.getWidth()),
                Math.max(1, eraser.getHeight()), Bitmap.Config.ARGB_8888)));
        return eraser.transLayer.getResultBitmap();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the 300 ms panel and frame animations run out. */
    static void wait300ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
