/*
 * Covers the screen that shows a finished framed picture, and the two landscape cross screens.
 * Before each test a 600 by 400 PNG is written under the app's Frames folder and set as the
 * selected path. MainActivity is expected to load it in the background at a reduced sample size,
 * share it through a media content URI, and route its menu items and back key. The media provider
 * from PhotoToFrameTest is registered under the authority "media", so that sharing can turn the
 * saved file into a content URI.
 */
package com.milavia.happybirthday.photoframes;

import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.activities.ImagePositioningActivity;
import com.milavia.happybirthday.photoframes.activities.LauncherActivity;
import com.milavia.happybirthday.photoframes.activities.MainActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorImagePositioning;
import com.milavia.happybirthday.photoframes.activities.crossErrorMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import static com.milavia.happybirthday.photoframes.AppHost.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewAndShareTest.FileImageDecoder.class)
public class ViewAndShareTest {

    /** Robolectric's legacy ImageDecoder lacks the file entry point of SDK 35; the host's part. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * The descriptor is read as a stream and passed to ShadowImageDecoder's stream entry;
         * length is ignored, and the 16 KiB array is the read buffer that entry takes.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source src) throws IOException {
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
        }
    }

    /**
     * The picture every test starts from; one test deletes it to check the failure path.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        AppHost.startOffline();
        Robolectric.setupContentProvider(PhotoToFrameTest.MediaProvider.class, "media");
        // MainActivity is expected to show this 600-pixel-wide picture at 300 pixels.
        saved = AppHost.writePng(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Frames/file20261216_101500.png"),
                600, 400, 0xe91e63);
        FrameApp.getInstance().setSelectedPath(saved.getAbsolutePath());
    }

    private MainActivity shown() throws InterruptedException {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView image = main.findViewById(R.id.image);
        // The picture is decoded in the background, so the test waits until the view holds a
        // bitmap.
        AppHost.runUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return main;
    }

    @Test
    public void mainShowsTheSavedPictureSampledAndOpensTheCrossScreen() throws Exception {
        MainActivity main = shown();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int width = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth();
        // 300 from 600 means the picture was sampled down by a factor of 2 rather than shown at
        // full size.
        assertEquals(300, width);

        // Once the picture is shown, the stubbed interstitial's failure arrives within 100 ms and
        // leads to the cross screen.
        AppHost.runFor(100);
        assertStarted(main, crossErrorMainActivity.class);
    }

    @Test
    public void shareSendsTheSavedPictureThroughItsMediaEntry() throws Exception {
        MainActivity main = shown();
        main.findViewById(R.id.share_button).performClick();

        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream is the media provider's content URI with id 2, not a file URI, and a
        // non-empty copy named after that id is written to the cache.
        assertEquals(Uri.parse("content://media/external/images/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(main.getCacheDir(), "2.jpg").length() > 0);
    }

    @Test
    public void menuRateMoreAndBackLeadWhereTheySay() throws Exception {
        MainActivity main = shown();
        shadowOf(main).clickMenuItem(R.id.about);
        assertEquals(Uri.parse("market://search?q=pub:" + main.getString(R.string.pubdev)), shadowOf(main).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()));
        // An app that handles this web address is installed first so the intent can resolve;
        // rateApp is then expected to open exactly this address.
        AppHost.installAppFor(web);
        main.rateApp(null);
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

        main.more(null);
        assertEquals("This feature is yet to be implemented", ShadowToast.getTextOfLatestToast());

        // Turns off Robolectric's check that a started activity can be resolved, so the back press
        // is judged only by the intent it starts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        main.onBackPressed();
        assertStarted(main, LauncherActivity.class);
    }

    @Test
    public void aMissingFileGivesAMessage() throws Exception {
        // The delete has to succeed, or the test would not cover a missing file.
        assertTrue(saved.delete());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The failure is reported from the background load, so the test waits for the toast.
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load image"));
        assertNull(((ImageView) main.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void landscapeCrossScreensFinishOnExitAndGoBackToAWorkingPositioningScreen() throws Exception {
        // The positioning screen reached by back needs a selected URI, set here to the saved file.
        FrameApp.getInstance().setSelectedUri(Uri.fromFile(saved));
        Class<?>[] screens = {crossErrorImagePositioning.class, crossErrorMainActivity.class};
        for (Class<?> screen : screens) {
            android.app.Activity cross = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().get();
            cross.findViewById(R.id.btnexit).performClick();
            assertTrue(cross.isFinishing());
            // Exit only finishes the screen and starts nothing.
            assertNull(shadowOf(cross).getNextStartedActivity());

            android.app.Activity again = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class)).setup().get();
            again.onBackPressed();
            // The intent that back started is used to build the positioning screen, which has to
            // load the photo into its view.
            Intent back = assertStarted(again, ImagePositioningActivity.class);
            final ImageView photo = Robolectric.buildActivity(ImagePositioningActivity.class, back).setup().get().findViewById(R.id.photoIV);
            AppHost.runUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        }
    }
}
