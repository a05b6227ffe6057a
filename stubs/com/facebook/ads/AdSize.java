// Stand-in for the Facebook Audience Network SDK: a device that reaches no ad network.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
