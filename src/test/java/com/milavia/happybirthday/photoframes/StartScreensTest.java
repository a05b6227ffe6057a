/*
 * Checks the start-up chain of screens on a device with no network: which screen the launcher
 * entry opens, what each screen starts from its buttons, taps and back key, and how the splash
 * animations run. The ad stubs report every load as failed on a later looper turn, so tests that
 * expect a fallback screen let the looper run briefly through AppHost before asserting. setUp
 * pauses Choreographer frames, so animations advance with the looper clock and the rotation test
 * can sample the image's animation at 50 ms steps. assertStarted from AppHost checks which
 * activity a screen started.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milavia.happybirthday.photoframes.activities.BackScreen;
import com.milavia.happybirthday.photoframes.activities.ImageChooserActivity;
import com.milavia.happybirthday.photoframes.activities.LauncherActivity;
import com.milavia.happybirthday.photoframes.activities.Splash;
import com.milavia.happybirthday.photoframes.activities.SplashScreenActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorLauncherActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorSplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.milavia.happybirthday.photoframes.AppHost.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Before
    public void setUp() throws Exception {
        // Frames come with the clock, as on a device, not all at once.
        ShadowChoreographer.setPaused(true);
        AppHost.startOffline();
    }

    @Test
    public void firstLauncherEntryStartsThroughTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FrameApp);
        // The package manager answers from the manifest, so this proves that both activities are
        // declared as launcher entries, not only that the classes exist.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            entries.add(entry.activityInfo.name);
        }
        assertTrue(entries.containsAll(Arrays.asList(SplashScreenActivity.class.getName(), Splash.class.getName())));

        // The resolved manifest entry is passed in as the intent, so the activity starts the way
        // the launcher would start it.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                main.setClassName(app, entries.get(entries.indexOf(SplashScreenActivity.class.getName())))).setup().get();
        assertNotNull(splash.findViewById(R.id.imageView));
    }

    @Test
    public void splashScreenOpensCrossScreenWhenBothInterstitialsFail() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 100 ms of looper time is enough for the posted failure callbacks of the stubbed
        // interstitials to run.
        AppHost.runFor(100);

        assertStarted(splash, crossErrorSplashScreen.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashScreenRotatesBackThenForwardThenFadesOut() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View image = splash.findViewById(R.id.imageView);
        List<Animation> played = new ArrayList<>();
        // Records each distinct animation on the image, sampling every 50 ms, until three are seen
        // or 400 steps (20 s of looper time) have passed.
        for (int step = 0; step < 400 && played.size() < 3; step++) {
            // Comparing by identity makes one animation that spans many samples count once.
            if (played.isEmpty() || played.get(played.size() - 1) != image.getAnimation()) {
                played.add(image.getAnimation());
            }
            AppHost.runFor(50);
        }

        // mToDegrees is RotateAnimation's private end angle, read by reflection because it has no
        // getter; -360 and then 360 means one full turn back, then one forward.
        assertEquals(-360f, (float) ReflectionHelpers.getField(played.get(0), "mToDegrees"), 0f);
        assertEquals(360f, (float) ReflectionHelpers.getField(played.get(1), "mToDegrees"), 0f);
        assertTrue(played.get(2) instanceof AlphaAnimation);
        // The fade is compared with the loaded fade_out resource, so the check follows that
        // resource rather than a fixed duration.
        assertEquals(AnimationUtils.loadAnimation(splash, R.anim.abc_fade_out).getDuration(), played.get(2).getDuration());
    }

    @Test
    public void splashScreenIgnoresBack() {
        // Only create() is run, so the screen is not yet resumed when back is pressed.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        splash.onBackPressed();

        assertFalse(splash.isFinishing());
        // Back does nothing at all: the screen does not finish and starts no other one.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void crossSplashScreenExitAndBackOpenLauncher() {
        crossErrorSplashScreen cross = Robolectric.buildActivity(crossErrorSplashScreen.class).setup().get();
        cross.findViewById(R.id.btnexit).performClick();
        assertStarted(cross, LauncherActivity.class);
        assertTrue(cross.isFinishing());

        // A fresh instance is needed because the first one is finishing.
        crossErrorSplashScreen again = Robolectric.buildActivity(crossErrorSplashScreen.class).setup().get();
        again.onBackPressed();
        assertStarted(again, LauncherActivity.class);
    }

    @Test
    public void splashShowsItsImageAfterThreeSecondsAndATapOpensLauncher() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ImageView image = splash.findViewById(R.id.imageView2);
        // The image starts out invisible.
        assertEquals(View.INVISIBLE, image.getVisibility());

        // 3000 ms of looper time is what makes it visible; the Choreographer paused in setUp keeps
        // this tied to the clock.
        AppHost.runFor(3000);
        assertEquals(View.VISIBLE, image.getVisibility());

        image.performClick();
        assertStarted(splash, LauncherActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashBackOpensExitScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.onBackPressed();

        assertStarted(splash, BackScreen.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherButtonOpensCrossScreenWhenTheFallbackInterstitialFailed() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppHost.runFor(100);
        // After the stubbed native ad fails, nothing has been added to its container.
        assertEquals(0, ((LinearLayout) launcher.findViewById(R.id.native_ad_container)).getChildCount());

        // The fallback interstitial failed, so the button leads to the cross screen instead of an
        // ad.
        launcher.findViewById(R.id.button3).performClick();
        assertStarted(launcher, crossErrorLauncherActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void crossLauncherScreenExitAndBackOpenPhotoChooser() {
        crossErrorLauncherActivity cross = Robolectric.buildActivity(crossErrorLauncherActivity.class).setup().get();
        cross.findViewById(R.id.btnexit).performClick();
        assertStarted(cross, ImageChooserActivity.class);
        assertTrue(cross.isFinishing());

        // A fresh instance is needed because the first one is finishing.
        crossErrorLauncherActivity again = Robolectric.buildActivity(crossErrorLauncherActivity.class).setup().get();
        again.onBackPressed();
        assertStarted(again, ImageChooserActivity.class);
    }

    @Test
    public void launcherBackOpensExitScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.onBackPressed();

        assertStarted(launcher, BackScreen.class);
    }
}
