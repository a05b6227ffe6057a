// Stand-in for Facebook app events: nothing is logged or sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    /**
     * Does nothing; the SDK records an app activation here.
     */
    public static void activateApp(Application application) {
    }
}
