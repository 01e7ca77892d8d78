// Stand-in for the Chartboost SDK (an ad service, not served): told when an ad is dismissed.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {

    public void didDismissInterstitial(String location) {
    }

    public void didDismissRewardedVideo(String location) {
    }
}
