/*
 * Launches the app under Robolectric from one of its launcher activities. It then runs the main
 * looper in 100 ms steps and follows each activity that the current screen starts inside the app.
 * When time runs out, it prints the top activity and its visible view tree. Activities started
 * outside the package are only logged. The cross-promotion addresses and providers are set up
 * before the first activity is created, because that screen may use them at once.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, as the launcher would: not a test, run only by name (see the
 * README). The property start.activity picks a launcher entry; the first one is the default;
 * start.seconds is how long the main looper runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Frames come with the clock, as on a device, not all at once.
        ShadowChoreographer.setPaused(true);
        // The cross-promotion host exists nowhere here: by default its addresses lead to a closed
        // port on this machine, or to the server that start.cross names.
        AppHost.pointCrossUrlsAt(System.getProperty("start.cross", AppHost.UNREACHABLE));
        PackageManager pm = app.getPackageManager();
        // What Android does at app start: create the manifest's content providers.
        AppHost.startProviders();
        // The intent is limited to this package, so the query lists only the app's own launcher
        // activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : pm.queryIntentActivities(main, 0)) {
            entries.add(entry.activityInfo.name);
        }
        String wanted = System.getProperty("start.activity", "");
        String name = null;
        // In the manifest's order.
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (!entries.contains(info.name)) {
                continue;
            }
            System.out.println("launcher entry: " + info.name);
            // The loop never breaks, so every entry is printed, but only the first match is kept.
            // Matching on "." plus the name means "Main" finds "x.Main" but not "x.NotMain".
            if (name == null && (wanted.isEmpty() || info.name.endsWith("." + wanted) || info.name.equals(wanted))) {
                name = info.name;
            }
        }
        // This also fires when start.activity is empty and the app has no launcher entries.
        if (name == null) {
            throw new IllegalArgumentException("no launcher entry " + wanted);
        }
        Activity activity = launch(new Intent(main).setClassName(app, name));
        // The default of 6 seconds gives 60 steps of 100 ms.
        long seconds = Long.getLong("start.seconds", 6);
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only one started activity is taken per step. Any others wait in the list for later
            // steps.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                // The new screen becomes the tracked one; the old one is neither finished nor
                // destroyed here.
                activity = launch(next);
            } else if (next != null) {
                System.out.println("started outside the app: " + next);
            }
        }
        System.out.println("on top: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("starting " + intent.getComponent().getClassName());
        // The intent must carry an explicit component whose class extends Activity; asSubclass
        // throws otherwise.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        // GONE and INVISIBLE views are skipped together with their whole subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // Ids created at runtime have no resource entry; that lookup throws a
                // RuntimeException, so the raw number is printed instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        // Buttons and edit fields are TextView subclasses, so their text is printed too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
