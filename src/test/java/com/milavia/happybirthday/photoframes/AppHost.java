/*
 * Test helpers that set up the app the way a device would before a test runs. They create the
 * manifest's content providers, redirect every cross-promotion address, and make the main looper
 * advance in fixed steps. They also write real PNG files and pick out the activities a screen
 * started. Call startProviders, or startOffline, before building any activity, so that the
 * providers and addresses are ready when screens first use them.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.milavia.happybirthday.photoframes.activities.CrossUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the tests: the app-start providers, the cross-promotion host setting,
 * the main looper's clock.
 */
public final class AppHost {

    /** A closed port on this machine: every fetch from it fails at once. */
    public static final String UNREACHABLE = "https://127.0.0.1:1";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppHost() {
    }

    /** Creates the manifest's content providers, as Android does at app start. */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills in the providers array; it stays null when the manifest declares
        // none, which the next check handles.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                // Each provider name must be a class on the test classpath, or Class.forName
                // throws. Registering it under its manifest authority lets content URIs with that
                // authority reach it.
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
    }

    /** App start with the cross-promotion host out of reach. */
    public static void startOffline() throws Exception {
        startProviders();
        // Providers are created first so that the redirect applies to an app whose start-up has
        // already run.
        pointCrossUrlsAt(UNREACHABLE);
    }

    /** Points every CrossUrls address at base instead of the cross-promotion host. */
    public static void pointCrossUrlsAt(String base) throws IllegalAccessException {
        for (Field field : CrossUrls.class.getFields()) {
            // Every public field of CrossUrls must hold a String, or the cast throws.
            String url = (String) field.get(CrossUrls.getInstance());
            // Each value must contain "/frames/"; otherwise indexOf returns -1 and substring(-1)
            // throws.
            int path = url.indexOf("/frames/");
            // Only the host part is swapped: a value ending in "/frames/a.png" becomes base +
            // "/frames/a.png".
            field.set(CrossUrls.getInstance(), base + url.substring(path));
        }
    }

    /**
     * Makes startActivity fail, as on a device, for intents that no installed app takes, and
     * installs one that takes this intent.
     */
    public static void installAppFor(Intent intent) {
        // Once this is on, an intent with no registered handler makes startActivity throw instead
        // of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "installed.app";
        app.activityInfo.name = "Viewer";
        // The handler is registered for this exact intent, so other intents still find no app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Runs the main looper on, in steps, for the given time. */
    public static void runFor(long millis) {
        // The time is rounded up to whole 50 ms steps, so 120 runs three steps (150 ms). Zero or a
        // negative value runs nothing.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop allows at most 500 rounds, each one running the queued main-looper work.
        for (int step = 0; step < 500 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The real sleep gives background threads time to post their results, so the wait
            // lasts at least about 5 s before giving up.
            Thread.sleep(10);
        }
        // The condition is checked once more here, so a timeout fails the test rather than
        // returning quietly.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Writes a real PNG of one colour, made outside Android. */
    public static File writePng(File file, int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so only the low 24 bits of rgb count.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        // The file must have a parent directory; getParentFile would otherwise be null.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * The latest activity started for a result with this action or class name; empties the list
     * of started ones.
     */
    public static ShadowActivity.IntentForResult startedForResult(Activity from, String action) {
        // Drains the plain started-activity list. A caller that needs assertStarted must call it
        // before this method.
        while (shadowOf(from).getNextStartedActivity() != null) {
            continue;
        }
        ShadowActivity.IntentForResult next;
        do {
            // Entries that match neither the action nor the component class name are popped and
            // lost.
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction())
                && !(next.intent.getComponent() != null && action.equals(next.intent.getComponent().getClassName())));
        // Fails if no for-result start matched.
        assertNotNull("nothing started for " + action, next);
        return next;
    }

    /** Asserts the next activity started by any screen, and returns its intent. */
    public static Intent assertStarted(Activity from, Class<?> expected) {
        // Takes the next entry off the started list, so each call sees a different start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        // The intent must name an explicit component; getComponent is null otherwise and this line
        // throws.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
