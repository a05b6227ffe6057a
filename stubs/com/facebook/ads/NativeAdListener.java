// Stand-in for the Facebook Audience Network SDK: a device that reaches no ad network.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
