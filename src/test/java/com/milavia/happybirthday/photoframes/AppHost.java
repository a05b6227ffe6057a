package com.milavia.happybirthday.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.milavia.happybirthday.photoframes.activities.CrossUrls;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the tests: the app-start provider, the cross-promotion host setting,
 * the main looper's clock.
 */
public final class AppHost {

    public static final String CROSS_HOST = "https://cross.promo.example";

    private AppHost() {
    }

    /** Creates the manifest's PicassoProvider, as Android does at app start. */
    public static void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.milavia.happybirthday.photoframes.com.squareup.picasso");
    }

    /** Points every CrossUrls address at base instead of the cross-promotion host. */
    public static void pointCrossUrlsAt(String base) throws IllegalAccessException {
        for (Field field : CrossUrls.class.getFields()) {
            String url = (String) field.get(CrossUrls.getInstance());
            int path = url.indexOf("/frames/");
            field.set(CrossUrls.getInstance(), base + url.substring(path));
        }
    }

    /** Runs the main looper on, in steps, for the given time. */
    public static void runFor(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Asserts the next activity started by any screen, and returns its intent. */
    public static Intent assertStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
