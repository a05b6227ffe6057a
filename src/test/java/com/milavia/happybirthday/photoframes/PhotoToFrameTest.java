package com.milavia.happybirthday.photoframes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.activities.FramesGrid;
import com.milavia.happybirthday.photoframes.activities.ImageChooserActivity;
import com.milavia.happybirthday.photoframes.activities.ImagePositioningActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;

import static com.milavia.happybirthday.photoframes.AppHost.assertStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs against a fresh 200×150 photo in the cache directory.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoToFrameTest {

    /** The device's media provider: answers the DATA column with the file path it was given. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The fields are static so the provider instance that Robolectric creates and the test see
         * the same values. setUp resets path before each test.
         */
        static String path;
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, projection and selection are ignored: every query returns exactly one row
            // holding path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // A scan of a file: it becomes an entry of the provider.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns the same entry uri, whatever values were given.
            return Uri.parse("content://media/external/images/media/2");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps an entry to a cache file by its last path segment, so ".../media/2" opens
            // cache/2.jpg.
            File entry = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg");
            // In a read mode, a missing file makes open throw FileNotFoundException; "w" creates
            // the file.
            return ParcelFileDescriptor.open(entry, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File photo;

    @Before
    public void setUp() throws Exception {
        // Providers and the offline addresses must be in place before any activity is built.
        AppHost.startOffline();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        photo = AppHost.writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 200, 150, 0x3366cc);
        // Gallery picks resolve to this file, whatever entry id the picked uri names.
        MediaProvider.path = photo.getAbsolutePath();
    }

    @Test
    public void cameraAsksForThePhotoAndStorageThenOpensTheFrames() {
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class).setup().get();
        // Only reading is granted, so the chooser has to ask for write permission before it uses
        // the camera.
        shadowOf(chooser).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooser.camera(null);

        ShadowActivity.IntentForResult camera = AppHost.startedForResult(chooser, MediaStore.ACTION_IMAGE_CAPTURE);
        // The result only comes back to the chooser under the request code it used, so the test
        // pins that code.
        assertEquals(98, camera.requestCode);
        // Android hands the file to the media provider and the camera app gets its entry.
        String expected = new File(Environment.getExternalStorageDirectory(), "perfect_photo.jpg").getAbsolutePath();
        assertEquals(expected, MediaProvider.scanned);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(chooser).getLastRequestedPermission().requestedPermissions);

        // The camera result carries no data intent, so the chooser must rely on the file it
        // prepared before the capture.
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(expected, FrameApp.getInstance().getSelectedUri().getPath());
        assertStarted(chooser, FramesGrid.class);
    }

    @Test
    public void galleryStoresThePickedFilePathAndACancelDoesNothing() {
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class).setup().get();
        shadowOf(chooser).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the selection first lets the cancel check prove that nothing was stored.
        FrameApp.getInstance().setSelectedUri(null);
        chooser.gallery(null);
        ShadowActivity.IntentForResult pick = AppHost.startedForResult(chooser, Intent.ACTION_PICK);
        assertEquals(99, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // With both permissions granted, the gallery opens without any permission request.
        assertNull(shadowOf(chooser).getLastRequestedPermission());

        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(FrameApp.getInstance().getSelectedUri());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(photo.getAbsolutePath(), FrameApp.getInstance().getSelectedUri().getPath());
        assertStarted(chooser, FramesGrid.class);
    }

    @Test
    public void moreOpensTheStoreOrTheWebPage() {
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class).setup().get();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id="
                + chooser.getString(R.string.pubdev)));
        // Only the web address resolves here, so the started intent must carry it.
        AppHost.installAppFor(web);
        chooser.more(null);
        assertEquals(web.getData(), shadowOf(chooser).getNextStartedActivity().getData());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + chooser.getString(R.string.pubdev)));
        // Once the store address also resolves, it is opened rather than the web page.
        AppHost.installAppFor(store);
        chooser.more(null);
        assertEquals(store.getData(), shadowOf(chooser).getNextStartedActivity().getData());
    }

    private static GridView shownGrid(ActivityController<FramesGrid> controller) throws InterruptedException {
        final GridView grid = controller.setup().get().findViewById(R.id.image_gallery);
        // Waits until all three frames are laid out and the third child shows a decoded bitmap
        // narrower than 300 px.
        AppHost.runUntil(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(2)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) grid.getChildAt(2)).getDrawable()).getBitmap().getWidth() < 300);
        return grid;
    }

    @Test
    public void framesGridShowsEveryFrameAndATapOpensPositioningWithItsCopy() throws Exception {
        String[] frames = RuntimeEnvironment.getApplication().getAssets().list("frames");
        // The grid checks below rely on there being exactly three frame assets.
        assertEquals(3, frames.length);
        ActivityController<FramesGrid> controller = Robolectric.buildActivity(FramesGrid.class);
        GridView grid = shownGrid(controller);
        for (int i = 0; i < 3; i++) {
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
            // Each thumbnail must be smaller than the 300×400 bound the test checks.
            assertTrue(thumbnail.getWidth() < 300 && thumbnail.getHeight() < 400);
        }

        // The grid order is assumed to match the asset list order, so child 1 is frames[1].
        grid.getChildAt(1).performClick();
        File copy = new File(controller.get().getExternalFilesDir(null), frames[1]);
        // The tap copies the asset into the app's external files directory before the next screen
        // opens.
        assertTrue(copy.exists());
        Intent next = assertStarted(controller.get(), ImagePositioningActivity.class);
        assertEquals(copy.getAbsolutePath(), next.getStringExtra("FILE_LOC"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void framesGridStartedForAResultReturnsTheChosenFrame() throws Exception {
        ActivityController<FramesGrid> controller = Robolectric.buildActivity(FramesGrid.class);
        // A calling package is set as startActivityForResult would, and this switches the grid to
        // returning its choice.
        shadowOf(controller.get()).setCallingPackage("com.milavia.happybirthday.photoframes");
        GridView grid = shownGrid(controller);

        grid.getChildAt(0).performClick();
        File copy = new File(controller.get().getExternalFilesDir(null), RuntimeEnvironment.getApplication().getAssets().list("frames")[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertEquals(copy.getAbsolutePath(), shadowOf(controller.get()).getResultIntent().getData().getPath());
        // Nothing is started in this mode: the choice goes back only through the result.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }
}
