// Stand-in for Google Mobile Ads: a device that reaches no ad network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing; the SDK starts its ads service here.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
