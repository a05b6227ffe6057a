/*
 * Tests the positioning screen: swapping the photo and the frame, saving the framed picture, and
 * the touch gestures that move, scale and rotate the photo. The tests read the photo's image
 * matrix after each gesture. setUp selects a 200×150 photo, opens the screen with a 300×400 frame,
 * and waits until both images are shown. The media provider from PhotoToFrameTest answers gallery
 * picks, and the last test checks the sample-size helpers on their own.
 */
package com.milavia.happybirthday.photoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.activities.FramesGrid;
import com.milavia.happybirthday.photoframes.activities.ImagePositioningActivity;
import com.milavia.happybirthday.photoframes.activities.MainActivity;
import com.milavia.happybirthday.photoframes.activities.crossErrorImagePositioning;
import com.milavia.happybirthday.photoframes.adapters.FrameGridAdapter;
import com.milavia.happybirthday.photoframes.images.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static com.milavia.happybirthday.photoframes.AppHost.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PositionAndSaveTest {

    private File dir;
    private ImagePositioningActivity positioning;
    private ImageView frameView;
    private ImageView photoView;

    @Before
    public void setUp() throws Exception {
        // Providers and the offline addresses must be in place before the activity is built.
        AppHost.startOffline();
        Robolectric.setupContentProvider(PhotoToFrameTest.MediaProvider.class, "media");
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        File frame = AppHost.writePng(new File(dir, "frame.png"), 300, 400, 0xe91e63);
        FrameApp.getInstance().setSelectedUri(Uri.fromFile(AppHost.writePng(new File(dir, "photo.png"), 200, 150, 0x3366cc)));
        positioning = Robolectric.buildActivity(ImagePositioningActivity.class,
                new Intent().putExtra("FILE_LOC", frame.getAbsolutePath())).setup().get();
        frameView = positioning.findViewById(R.id.frameIV);
        photoView = positioning.findViewById(R.id.photoIV);
        // The waits check exact widths, so the screen must show these images at full size.
        shows(frameView, 300);
        shows(photoView, 200);
    }

    /**
     * The check is repeated until the view holds a bitmap of exactly this width, or runUntil fails
     * the test.
     */
    private static void shows(final ImageView view, final int width) throws InterruptedException {
        AppHost.runUntil(() -> {
            Drawable drawable = view.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void buttonsReplaceThePhotoAndTheFrame() throws Exception {
        // The camera result is read from this external-storage file, so it is written before the
        // capture.
        File camera = AppHost.writePng(new File(Environment.getExternalStorageDirectory(), "perfect_photo.jpg"), 100, 80, 0x00ff00);
        positioning.findViewById(R.id.camera_button).performClick();
        ShadowActivity.IntentForResult capture = AppHost.startedForResult(positioning, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(98, capture.requestCode);
        shadowOf(positioning).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shows(photoView, 100);
        assertTrue(camera.exists());

        PhotoToFrameTest.MediaProvider.path = AppHost.writePng(new File(dir, "picked.png"), 120, 90, 0x0000ff).getAbsolutePath();
        positioning.findViewById(R.id.gallery_button).performClick();
        // The plain start is checked before startedForResult, which would otherwise drain it.
        assertStarted(positioning, crossErrorImagePositioning.class);
        ShadowActivity.IntentForResult pick = AppHost.startedForResult(positioning, Intent.ACTION_PICK);
        assertEquals(99, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(positioning).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        shows(photoView, 120);

        File other = AppHost.writePng(new File(dir, "other.png"), 240, 320, 0xffc107);
        positioning.findViewById(R.id.frames_button).performClick();
        assertStarted(positioning, crossErrorImagePositioning.class);
        // The frames grid is started by explicit class, so it is matched by class name rather than
        // by action.
        ShadowActivity.IntentForResult frames = AppHost.startedForResult(positioning, FramesGrid.class.getName());
        assertEquals(151, frames.requestCode);
        shadowOf(positioning).receiveResult(frames.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(other.getAbsolutePath())));
        shows(frameView, 240);
    }

    @Test
    public void saveWritesTheFramedPictureAndOpensIt() throws Exception {
        View frameLayout = positioning.findViewById(R.id.frameLayout);
        positioning.findViewById(R.id.saveBtn).performClick();
        // The start is only peeked, so assertStarted can still take it off the list below.
        AppHost.runUntil(() -> shadowOf(positioning).peekNextStartedActivity() != null);

        String path = FrameApp.getInstance().getSelectedPath();
        // The file is expected as Frames/file, then eight digits, an underscore, six digits and
        // .png.
        assertTrue(path, path.matches(new File(Environment.getExternalStorageDirectory(), "Frames").getAbsolutePath()
                + "/file\\d{8}_\\d{6}\\.png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image size is decoded, not the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertTrue(bounds.outWidth > 0);
        // The saved image must be exactly the size of the laid-out frame layout.
        assertEquals(frameLayout.getWidth(), bounds.outWidth);
        assertEquals(frameLayout.getHeight(), bounds.outHeight);
        // The save must send the media-scanner broadcast as the first broadcast of the test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        assertStarted(positioning, MainActivity.class);
        assertTrue(positioning.isFinishing());
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x,y pairs, one pair per pointer, so (100, 100, 250, 100) makes two
        // pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the photo view, bypassing the window, with precision 1 and
        // every flag zero.
        photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float[] matrix() {
        float[] values = new float[9];
        // The nine values are row-major, so 0 is scale x, 2 is the x translation, 3 is the y skew
        // and 5 is the y translation.
        photoView.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Puts pointer index 1 into the action's index bits, as Android reports a second finger
     * touching down or lifting.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void oneFingerDragsThePhoto() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move of (30, 40) from the down point translates the photo by the same amount.
        touch(MotionEvent.ACTION_MOVE, 130, 140);
        assertEquals(30f, matrix()[2], 0.01f);
        assertEquals(40f, matrix()[5], 0.01f);

        // A new drag starts from where the last one left the photo.
        touch(MotionEvent.ACTION_UP, 130, 140);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Moving 10 px to the right adds to the previous 30, giving 40.
        touch(MotionEvent.ACTION_MOVE, 20, 10);
        assertEquals(40f, matrix()[2], 0.01f);
    }

    @Test
    public void twoFingersScaleByTheirSpacingAroundTheirMidpoint() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(SECOND_DOWN, 100, 100, 200, 100);
        // The spacing grows from 100 to 150, a scale of 1.5 about the starting midpoint (150,
        // 100). That gives translations of 150 - 225 = -75 and 100 - 150 = -50.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 250, 100);
        float[] values = matrix();
        assertEquals(1.5f, values[0], 0.01f);
        assertEquals(150f - 1.5f * 150f, values[2], 0.01f);
        assertEquals(100f - 1.5f * 100f, values[5], 0.01f);
    }

    @Test
    public void twoFingersRotateByTheirChangeOfAngle() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(SECOND_DOWN, 100, 100, 200, 100);
        // The vector between the fingers turns from (100, 0) to about (70.71, 70.71): the same
        // length, so no scaling, and 45 degrees, so cos and sin are both about 0.7071.
        touch(MotionEvent.ACTION_MOVE, 100, 100, 170.7107f, 170.7107f);
        float[] values = matrix();
        assertEquals(0.7071f, values[0], 0.001f);
        assertEquals(0.7071f, values[3], 0.001f);
    }

    @Test
    public void aCloseSecondFingerKeepsDraggingAndALiftedFingerEndsTheGesture() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The fingers are only 5 px apart, so this pair must not start a scale or rotate gesture.
        touch(SECOND_DOWN, 100, 100, 105, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 100, 180, 100);
        float[] values = matrix();
        assertEquals(1f, values[0], 0.001f);
        // The scale stays 1 and the photo follows the first finger's 30 px, even though the second
        // finger moved 75 px.
        assertEquals(30f, values[2], 0.01f);

        touch(SECOND_UP, 130, 100, 180, 100);
        // After a finger lifts, further moves do not change the matrix until a new gesture starts.
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        assertEquals(30f, matrix()[2], 0.01f);
        assertEquals(0f, matrix()[5], 0.01f);
    }

    @Test
    public void sampleSizesShrinkLargeImagesOnly() throws Exception {
        BitmapFactory.Options wide = new BitmapFactory.Options();
        wide.outWidth = 1000;
        wide.outHeight = 400;
        // Both orientations of a 1000×400 image give 4 for a 100×100 target, so the larger side
        // does not decide the result alone.
        assertEquals(4, FrameGridAdapter.calculateInSampleSize(wide, 100, 100));
        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 400;
        tall.outHeight = 1000;
        assertEquals(4, FrameGridAdapter.calculateInSampleSize(tall, 100, 100));
        BitmapFactory.Options small = new BitmapFactory.Options();
        small.outWidth = 80;
        small.outHeight = 60;
        // An image already inside the target is never sampled down, so the result is 1.
        assertEquals(1, FrameGridAdapter.calculateInSampleSize(small, 100, 100));

        File large = AppHost.writePng(new File(dir, "large.png"), 2880, 1000, 0x123456);
        // The 2880 px image comes back at half width; the image that fits keeps its 300 px.
        assertEquals(1440, ImageUtils.decodeSampledBitmap(large, 720, 1280).getWidth());
        File fits = AppHost.writePng(new File(dir, "fits.png"), 300, 200, 0x123456);
        assertEquals(300, ImageUtils.decodeSampledBitmap(fits, 720, 1280).getWidth());
    }
}
