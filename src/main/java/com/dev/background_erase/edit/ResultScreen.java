/*
 * Shows the image whose file path arrives in the launching intent's "path" extra, lets the user
 * share it, and surrounds it with banner and interstitial ads. onCreate reads the path, starts a
 * media scan through the inner ScanClient, loads the ads, routes the button clicks to onClick and
 * bumps a stored counter. The scan's completion callback sets canShare, which gates the Facebook,
 * Instagram and WhatsApp branches, so those buttons do nothing until the scan finishes. The banner
 * ads are paused, resumed and destroyed along with the activity.
 */
package com.dev.background_erase.edit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ResultScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Starts false and becomes true only in onScanCompleted; platform share clicks before then are
     * silently ignored.
     */
    boolean canShare;
    ImageButton facebookButton;
    String fileName;
    ImageView resultImage;

    ImageButton instagramButton;
    ShareHelper shareHelper;
    ImageButton shareButton;
    ImageButton whatsAppButton;

    int resultCount;

    /**
     * The scan target is this storage root plus only the file's name, so a path like "<dir>/a.png"
     * is scanned as "<root>/a.png".
     */
    String storagePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";

    boolean active = true;

    private AdView topAdView;
    private AdView bottomAdView;

    /**
     * Constructing ScanClient is enough, because its constructor connects and the scanner
     * callbacks do the rest.
     */
    private void scanFile() {
        new ScanClient();
    }

    void closeResult() {
        finish();
    }

    /**
     * Shares through the system chooser as a file Uri built from the "path" extra, without
     * checking canShare.
     */
    void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getIntent().getStringExtra("path"))));
        share.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(share, "Choose"));
    }

    @Override
    public void onBackPressed() {
        closeResult();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each platform case needs both isAvailable for that platform and
        // canShare, otherwise the click does nothing, and unknown ids just return.
        switch (v.getId()) {
            case R.id.share:
                shareImage();
                return;

            case R.id.close:
                closeResult();
                return;

            case R.id.facebook:
                if (shareHelper.isAvailable(ShareHelper.SharePlatform.FACEBOOK)) {
                    if (canShare) {
                        shareHelper.share("Image", "From" + getResources().getString(R.string.app_name), new File(getIntent().getStringExtra("path")), ShareHelper.SharePlatform.FACEBOOK);
                    }
                }
                return;

            case R.id.instagram:
                if (shareHelper.isAvailable(ShareHelper.SharePlatform.INSTAGRAM)) {
                    if (canShare) {
                        shareHelper.share("Image", "From" + getResources().getString(R.string.app_name), new File(getIntent().getStringExtra("path")), ShareHelper.SharePlatform.INSTAGRAM);
                    }
                }
                return;

            case R.id.whatsapp:
                if (shareHelper.isAvailable(ShareHelper.SharePlatform.WHATS_APP)) {
                    if (canShare) {
                        shareHelper.share("Image", "From" + getResources().getString(R.string.app_name), new File(getIntent().getStringExtra("path")), ShareHelper.SharePlatform.WHATS_APP);
                    }
                }
                return;

            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_screen);


        // fileName must be set before scanFile, since onMediaScannerConnected reads it to build
        // the scan path.
        fileName = new File(getIntent().getStringExtra("path")).getName();
        scanFile();


        topAdView = findViewById(R.id.topAdView);
        topAdView.loadAd(new AdRequest.Builder().build());

        bottomAdView = findViewById(R.id.bottomAdView);
        bottomAdView.loadAd(new AdRequest.Builder().build());

        final InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.longinterstial_ad_unit_id));
        interstitial.loadAd(new AdRequest.Builder().build());
        // The listener shows the interstitial as soon as it finishes loading, with no other
        // condition.
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if(interstitial.isLoaded()){
                    interstitial.show();
                }

            }
        });



        shareHelper = new ShareHelper(this);
        resultImage = findViewById(R.id.resultImage);



        facebookButton = findViewById(R.id.facebook);
        instagramButton = findViewById(R.id.instagram);
        whatsAppButton = findViewById(R.id.whatsapp);
        shareButton = findViewById(R.id.share);


        facebookButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);


        // The raw path is parsed as a Uri for the image view, independently of the scan.
        this.resultImage.setImageURI(Uri.parse(getIntent().getStringExtra("path")));
        SharedPreferences sharedPref = getSharedPreferences("rate", Context.MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Reads the stored count, 0 if absent, and adds one, so the first visit stores 1; commit
        // writes synchronously, so the read just after sees the new value.
        editor.putInt("resultcount", sharedPref.getInt("resultcount", 0) + 1);
        editor.commit();
        resultCount = sharedPref.getInt("resultcount", 0);
        Log.d("check", "result count " + resultCount);
    }

    /**
     * Connects in its constructor, issues the scan only once connected, and disconnects after the
     * scan completes, so each instance handles exactly one file.
     */
    class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection scanner = new MediaScannerConnection(ResultScreen.this.getApplicationContext(), this);

        ScanClient() {
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The mime type is fixed as "image/jpg" whatever the file's actual format.
            this.scanner.scanFile(ResultScreen.this.storagePath + ResultScreen.this.fileName, "image/jpg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            canShare = true;
            this.scanner.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // Null checks cover an activity destroyed before onCreate reached the findViewById calls.
        if (this.topAdView != null) {
            this.topAdView.destroy();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Ads are paused before super.onPause here, while onResume resumes them after
        // super.onResume.
        if (this.topAdView != null) {
            this.topAdView.pause();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.topAdView != null) {
            this.topAdView.resume();
        }
        if (this.bottomAdView != null) {
            this.bottomAdView.resume();
        }
    }





}
