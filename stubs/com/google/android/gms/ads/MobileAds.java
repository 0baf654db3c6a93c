// Stand-in for the ads SDK, which is not served here: ads are not rebuilt, and this serves none.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
