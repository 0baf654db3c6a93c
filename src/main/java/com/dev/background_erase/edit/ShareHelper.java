/*
 * Aims an image share at one app chosen from SharePlatform; each constant carries the package name
 * used both to test installation and to pin the send intent. isAvailable asks the package manager
 * for that package. share does not check installation itself and starts an ACTION_SEND limited to
 * that package, with no chooser.
 */
package com.dev.background_erase.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/** Sends a picture straight to one sharing app, when that app is installed. */
public class ShareHelper {

    public enum SharePlatform {
        FACEBOOK("com.facebook.katana"),
        INSTAGRAM("com.instagram.android"),
        WHATS_APP("com.whatsapp");

        /**
         * Application id passed to getPackageInfo and to setPackage.
         */
        final String packageName;

        SharePlatform(String packageName) {
            this.packageName = packageName;
        }
    }

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isAvailable(SharePlatform platform) {
        try {
            // Flags 0 ask for no extra details, since only existence matters; a missing package
            // throws NameNotFoundException, which is read as not installed.
            activity.getPackageManager().getPackageInfo(platform.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(String subject, String text, File file, SharePlatform platform) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // Pinning the package skips the system chooser and sends straight to that app.
        share.setPackage(platform.packageName);
        activity.startActivity(share);
    }
}
