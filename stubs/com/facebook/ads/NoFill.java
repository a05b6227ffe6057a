// Stand-in for the Facebook Audience Network SDK: a device that reaches no ad network.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Reports a failed load to the listener on the main thread, after the load call has returned.
 */
final class NoFill {

    private NoFill() {
    }

    /**
     * Every load fails here with one fixed message, whether or not there is a network.
     */
    static void report(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError("Network Error"));
                }
            }
        });
    }
}
