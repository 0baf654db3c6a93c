/*
 * Starts the Mobile Ads SDK with the app ID from resources when the app process starts.
 */
package com.dev.background_erase.edit;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, getString(R.string.ads_app_id));
	}

}
