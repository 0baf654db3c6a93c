/*
 * Drives ResultScreen under Robolectric on a written PNG whose path goes in the "path" extra, and
 * checks the visit counter in the "rate" preferences, the share chooser, a direct share to an
 * installed package once the media scan has finished, and that back finishes the screen.
 */
package com.dev.background_erase.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.android.internal.os.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** ResultScreen on a saved picture: the visit count, the media scan and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /**
     * Each call rewrites the same result.png and builds a fresh activity through setup, which runs
     * onCreate to onResume, so two calls count as two visits.
     */
    private static ResultScreen open() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "result.png");
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.CYAN);
        App.writePng(picture, file);
        Intent intent = new Intent().putExtra("path", file.getAbsolutePath());
        return Robolectric.buildActivity(ResultScreen.class, intent).setup().get();
    }

    /** Lets the media scan, which runs on the host's background thread, complete. */
    private static void scanCompletes() {
        // Idle runs the tasks already queued on that looper, so the scan's callback has run before
        // canShare is checked.
        shadowOf(BackgroundThread.get().getLooper()).idle();
    }

    @Test
    public void eachVisitCountsOnce() throws Exception {
        open();
        ResultScreen second = open();
        // Robolectric gives each test fresh preferences, so the two opens go 0 to 1 to 2, seen
        // both in the field and in the stored "resultcount".
        assertEquals(2, second.resultCount);
        assertEquals(2, second.getSharedPreferences("rate", Context.MODE_PRIVATE).getInt("resultcount", 0));
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        ResultScreen screen = open();
        screen.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and its stream must be the
        // file uri of the path extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(screen.getIntent().getStringExtra("path"))),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void platformShareSendsToTheInstalledAppOnceScanned() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        ResultScreen screen = open();
        // Installed after open, so the package manager lists com.whatsapp by the time the buttons
        // are clicked.
        shadowOf(screen.getPackageManager()).installPackage(whatsApp);
        assertEquals("result.png", screen.fileName);

        scanCompletes();
        assertTrue(screen.canShare);
        screen.findViewById(R.id.facebook).performClick();
        // Only com.whatsapp is installed, so the facebook button starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.whatsapp).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(Uri.fromFile(new File(screen.getIntent().getStringExtra("path"))),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ResultScreen screen = open();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
