// Stand-in for Google Mobile Ads: a device that reaches no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Always fails with the network code, whereas the SDK fetches a banner.
     */
    public void loadAd(AdRequest request) {
        request.reportNoFill(listener);
    }

    public void destroy() {
    }
}
