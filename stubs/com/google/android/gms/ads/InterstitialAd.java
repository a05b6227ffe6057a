// Stand-in for Google Mobile Ads: a device that reaches no ad network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.reportNoFill(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, whereas the SDK displays a loaded ad full screen.
     */
    public void show() {
    }
}
