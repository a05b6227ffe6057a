/*
 * Application subclass that keeps the currently selected image, both as a Uri and as a path
 * string, through plain getters and setters with no checks. On the first call, getInstance builds
 * a FrameApp with its constructor, using double-checked locking on the class, and returns that
 * same object afterwards.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Application;
import android.net.Uri;

public class FrameApp extends Application {

    private static FrameApp instance;

    private Uri selectedUri;

    private String selectedPath;

    public static FrameApp getInstance() {
        if (instance == null) {
            synchronized (FrameApp.class) {
                if (instance == null) {
                    instance = new FrameApp();
                }
            }
        }
        return instance;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public void setSelectedUri(Uri uri) {
        selectedUri = uri;
    }

    public void setSelectedPath(String selectedPath) {
        this.selectedPath = selectedPath;
    }

    public Uri getSelectedUri() {
        return selectedUri;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
