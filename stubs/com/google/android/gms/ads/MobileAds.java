// Stand-in for Google's AdMob SDK (an ad service, not served): no ads are fetched.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
