/*
 * Drives the app's promotion screens under Robolectric against a local PromoServer: the exit
 * screen, which lists other apps from a JSON feed, and the four cross screens, which read a link
 * from a text file and show an image. Each test first puts the paths it needs on the server, then
 * builds an activity, steps the main looper through AppHost until the asynchronous load settles,
 * and checks the views and the intents the screen starts. setUp has to run before any screen is
 * built, because it points CrossUrls at this test's server: the HTTP base goes through AppHost,
 * and the feed address is built from the HTTPS base. Some tests close the server early on purpose,
 * so that every later fetch fails.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milavia.happybirthday.photoframes.activities.BackScreen;
import com.milavia.happybirthday.photoframes.activities.CrossUrls;
import com.milavia.happybirthday.photoframes.activities.LauncherActivity;
import com.milavia.happybirthday.photoframes.activities.UrlTextFetcher;
import com.milavia.happybirthday.photoframes.activities.crossErrorImagePositioning;
import com.milavia.happybirthday.photoframes.activities.crossErrorLauncherActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorMainActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorSplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.milavia.happybirthday.photoframes.AppHost.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * Used both as the server path and in the feed URL, so JSON put at this path is what
     * BackScreen downloads.
     */
    private static final String JSON = "/frames/crossbackscreen.json";

    /**
     * Created anew for each test, so entries put by one test never reach the next.
     */
    private PromoServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        server = new PromoServer();
        AppHost.pointCrossUrlsAt(server.httpBase());
        // The feed address is written straight into the singleton's field, so BackScreen reads
        // this server's HTTPS path instead of whatever was there before.
        CrossUrls.getInstance().backScreenJsonUrl = server.httpsBase() + JSON;
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String app(int id) {
        return "{\"id\":\"" + id + "\",\"appname\":\"App " + id + "\",\"image\":\"" + server.httpBase() + "/img" + id
                + ".png\",\"link\":\"https://apps.example/" + id + "\"}";
    }

    /**
     * Opens a fresh exit screen and returns its list after checking that the loading dialog is
     * gone and the adapter holds exactly rows entries; callers get the BackScreen back through the
     * list's context.
     */
    private ListView loadedList(int rows) throws InterruptedException {
        BackScreen back = Robolectric.buildActivity(BackScreen.class).setup().get();
        final ListView list = back.findViewById(R.id.list);
        // The adapter is only set once the background fetch ends, so a null adapter means the
        // screen is still loading.
        AppHost.runUntil(() -> list.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    /**
     * The widths given to putImage differ from image to image, so a match proves which picture
     * landed in the view; width 32 means row 2 got img2, not img1.
     */
    private static void showsImage(final ImageView view, final int width) throws InterruptedException {
        AppHost.runUntil(() -> {
            // Each poll lets 200 ms of looper time pass so that the download and the decode can
            // finish.
            AppHost.runFor(200);
            Drawable drawable = view.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void exitScreenListsTheAppsAndOpensTheirLinks() throws Exception {
        server.put(JSON, "{\"appgroup\":[" + app(1) + "," + app(2) + "]}");
        server.putImage("/img1.png", 31);
        server.putImage("/img2.png", 32);
        ListView list = loadedList(2);
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a fresh row, so the text and image come
            // only from its data.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("App " + (i + 1), ((TextView) row.findViewById(R.id.name)).getText().toString());
            showsImage((ImageView) row.findViewById(R.id.img), 31 + i);
        }

        BackScreen back = (BackScreen) list.getContext();
        // Clicking position 1 has to open the second app's link, which the next lines check.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(back).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://apps.example/2"), open.getData());

        back.findViewById(R.id.btn_cancel).performClick();
        assertStarted(back, LauncherActivity.class);
        assertTrue(back.isFinishing());
        // A second instance is needed because the first is already finishing; back must lead to
        // the same place as cancel.
        BackScreen again = Robolectric.buildActivity(BackScreen.class).setup().get();
        again.onBackPressed();
        assertStarted(again, LauncherActivity.class);
    }

    @Test
    public void exitScreenKeepsTheAppsBeforeABrokenEntryAndNoneWhenTheFetchFails() throws Exception {
        // The middle entry has no image or link; the list keeps app 1 and drops both that entry
        // and app 3, which gives one row.
        server.put(JSON, "{\"appgroup\":[" + app(1) + ",{\"id\":\"2\",\"appname\":\"No link\"}," + app(3) + "]}");
        loadedList(1);

        // With the server gone the fetch fails, and the screen still has to dismiss its dialog and
        // set an empty adapter, not leave it null.
        server.close();
        loadedList(0);
    }

    @Test
    public void exitScreenLeftWhileLoadingTakesItsDialogAndLoaderWithIt() throws Exception {
        server.put(JSON, "{\"appgroup\":[" + app(1) + "]}");
        // Holding the server keeps the feed request unanswered, so the screen is still loading
        // when it is destroyed.
        server.hold();
        ActivityController<BackScreen> controller = Robolectric.buildActivity(BackScreen.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Destroying the screen has to dismiss its dialog; otherwise the dialog would outlive its
        // activity.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        server.release();
        // The test waits until the held feed is really served and then gives the looper 500 ms, so
        // a late loader result would have arrived by the time the adapter is checked.
        AppHost.runUntil(() -> server.answered().contains(JSON));
        AppHost.runFor(500);
        // A null adapter shows that a loader finishing after destroy never fills the destroyed
        // screen's list.
        assertNull(((ListView) controller.get().findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void fetcherGivesNullForABadAddress() {
        // A malformed address and a path the server has no entry for both have to give null
        // instead of throwing.
        assertNull(new UrlTextFetcher().fetchText("not a url"));
        assertNull(new UrlTextFetcher().fetchText(server.httpsBase() + "/missing.json"));
    }

    /**
     * The order matters: the placeholder array in the unreachable-server test is parallel to this
     * one.
     */
    private static final Class<?>[] CROSS_SCREENS = {crossErrorSplashScreen.class, crossErrorLauncherActivity.class,
            crossErrorMainActivity.class, crossErrorImagePositioning.class};

    private static Activity open(Class<?> screen) {
        return Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
    }

    @Test
    public void crossScreensShowBeforeTheLinkIsReadAndThenOpenItsTarget() throws Exception {
        // Pair i has a link file whose first line is the target and an image i pixels wider than
        // 40; the extra second line checks that only the first line is used.
        for (int i = 1; i <= 3; i++) {
            server.put("/frames/urlcross" + i + ".txt", "https://target.example/" + i + "\nignored");
            server.putImage("/frames/crossver" + i + ".jpg", 40 + i);
        }
        for (Class<?> screen : CROSS_SCREENS) {
            // While the server is held no link can be served, so setup returning shows that the
            // screen appears without waiting for its link.
            server.hold();
            final Activity cross = open(screen);
            assertFalse(screen.getSimpleName(), server.answered().stream().anyMatch(path -> path.endsWith(".txt")));
            server.release();

            final ImageView image = cross.findViewById(R.id.imageView);
            // Taps until a start is recorded, since a tap before the link arrives is ignored; peek
            // leaves the intent in place for the reads below.
            AppHost.runUntil(() -> {
                if (shadowOf(cross).peekNextStartedActivity() == null) {
                    image.performClick();
                }
                return shadowOf(cross).peekNextStartedActivity() != null;
            });
            Uri target = shadowOf(cross).getNextStartedActivity().getData();
            // Exactly one start was recorded, so the repeated taps did not each open the target.
            assertNull(shadowOf(cross).getNextStartedActivity());
            // The screen may use any of the three pairs; the last path segment tells which, so a
            // target ending in 2 means the splash image has to be 42 wide.
            int pair = Integer.parseInt(target.getLastPathSegment());
            assertEquals(Uri.parse("https://target.example/" + pair), target);
            if (screen == crossErrorSplashScreen.class) {
                showsImage(image, 40 + pair);
            }
        }
    }

    @Test
    public void crossScreensKeepTheirPlaceholderAndIgnoreATapWhenTheServerIsUnreachable() throws Exception {
        // The server is closed before any screen opens, so every link and image fetch fails.
        server.close();
        // Parallel to CROSS_SCREENS: the first two screens keep the portrait placeholder and the
        // last two the landscape one.
        int[] placeholders = {R.drawable.defaultcross, R.drawable.defaultcross, R.drawable.defaultcrosslandscape,
                R.drawable.defaultcrosslandscape};
        for (int i = 0; i < CROSS_SCREENS.length; i++) {
            Activity cross = open(CROSS_SCREENS[i]);
            ImageView image = cross.findViewById(R.id.imageView);
            // A full second of looper time lets the failed fetches finish, so the placeholder is
            // checked after the load gave up, not before it began.
            AppHost.runFor(1000);

            assertEquals(placeholders[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            image.performClick();
            // With no link ever read, a tap must start nothing.
            assertNull(shadowOf(cross).getNextStartedActivity());
        }
    }
}
