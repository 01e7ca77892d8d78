// Stand-in for Google's AdMob SDK (an ad service, not served): a banner that shows a plain label.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Fixed text; AdMob's fetches an ad.
        setText("Ad");
    }
}
