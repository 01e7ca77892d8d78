// Stand-in for Google's AdMob SDK (an ad service, not served): told when an ad opens and closes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
