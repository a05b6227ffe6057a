// Stand-in for Google Mobile Ads: a device that reaches no ad network.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** The code that a load with no network reports. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /**
     * Reports the failed load to the listener on the main thread, after the load call has
     * returned.
     */
    void reportNoFill(final AdListener listener) {
        // Every load made with a request fails this way, whereas the SDK tries a network fetch.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
