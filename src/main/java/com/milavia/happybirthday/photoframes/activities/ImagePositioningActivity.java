/*
 * Lets the user place a photo under a frame overlay and save the result. Touching the photo drives
 * a small state machine in onTouch: one finger drags, and two fingers zoom around their midpoint
 * and rotate. Each move is applied to imageMatrix starting from savedMatrix, the copy taken when
 * the gesture began. The camera, gallery and frames buttons start pickers whose results return
 * through onActivityResult by request code (98, 99, 151) and reload the matching view. The gallery
 * and frames buttons also show a loaded Facebook or AdMob interstitial, or open a cross-promotion
 * screen when neither is loaded. Save passes a new file path and the frame layout view to
 * SaveImageTask.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.FrameApp;
import com.milavia.happybirthday.photoframes.R;
import com.milavia.happybirthday.photoframes.images.ImageUtils;
import com.milavia.happybirthday.photoframes.tasks.SaveImageTask;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;

public class ImagePositioningActivity extends android.support.v7.app.AppCompatActivity implements View.OnTouchListener {

    /**
     * Parsed from the "FILE_LOC" extra in onCreate; null when the extra is absent.
     */
    private Uri frameUri;
    private ImageView frameView, photoView;
    ImageButton cameraButton, galleryButton, framesButton, saveButton;
    /**
     * imageMatrix is the live transform shown on photoView. savedMatrix holds its value from the
     * start of the gesture, so each move is computed from that base and not stacked on the
     * previous move.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // Gallery ads
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    // Interstitial ads
    private InterstitialAd fbInterstitialAd;

    /**
     * 0 means no gesture, 1 means a one-finger drag, 2 means a two-finger zoom and rotate.
     */
    private int touchMode = 0;
    private static int adDelayMillis = 3000;
    private boolean adShown = false;
    private boolean returning;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the second finger went down; zoom mode starts only if it exceeds 10 px.
     */
    private float startSpacing = 1f;
    private float startRotation = 0f;
    private float currentRotation = 0f;
    /**
     * Non-null only while a two-finger gesture is active. It holds x0, x1, y0, y1, but the move
     * handler checks only whether it is null.
     */
    private float[] pointerCoords = null;

    /**
     * Needs two pointers, since getX(1) has no pointer to read with only one finger down. Gives
     * the straight-line distance between them; fingers at (0,0) and (30,40) give 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // figure out the midpoint twixt the two fingers
    private void computeMidPoint(PointF point, MotionEvent event) {
        // Averages the two pointers; fingers at (100,200) and (300,400) give (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);

        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in the range -180 to 180 from
     * atan2. For example, deltaX 10 and deltaY 10 give 45.
     */
    private float computeRotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }

    private void initImages() {
        frameView = (ImageView) findViewById(R.id.frameIV);
        photoView = (ImageView) findViewById(R.id.photoIV);
        photoView.setOnTouchListener(this);



        // Started without a frame, the frame stays empty until one is picked.
        if (frameUri != null) {
            ImageUtils.loadIntoView(this, frameUri, frameView);
        }

        // The photo is the URI that ImageChooserActivity stored in the FrameApp singleton.
        ImageUtils.loadIntoView(this,FrameApp.getInstance().getSelectedUri(),photoView);

    }

    private void initCameraButton() {
        cameraButton = (ImageButton) findViewById(R.id.camera_button);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                File photo = new File(Environment.getExternalStorageDirectory(),
                        "perfect_photo.jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                // 98 is handled by the case 98 branch of onActivityResult, which rebuilds this
                // same file path.
                startActivityForResult(camera, 98 );
            }
        });
    }

    // Inserstitials facebook ad call
    private void loadFbInterstitial() {
        fbInterstitialAd = new InterstitialAd(this,getString(R.string.fb_interstitial_id_selectpic));
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reload the ad the next time around
                fbInterstitialAd.loadAd();
            }
        });

        // Initiate a request to load an ad.
        fbInterstitialAd.loadAd();
    }

    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.admob_intersticial_id_selectpic));

        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            public void onAdClosed() {
                // Requests a fresh ad after each one is closed, so another may be ready for the
                // next button tap.
                adMobInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });

        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }




    public void initFramesButton() {
        framesButton = (ImageButton) findViewById(R.id.frames_button);

        framesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(ImagePositioningActivity.this,
                        FramesGrid.class);
                // The frame chosen in FramesGrid comes back as the intent data under 151.
                startActivityForResult(i, 151);

                // show an interstitial if one is loaded
                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else {
                    // no ad loaded, show the cross promotion screen instead
                    Intent intent = new Intent(getBaseContext(),crossErrorImagePositioning.class);
                    startActivity(intent);

                }




            }
        });
    }

    public void initGalleryButton() {
        galleryButton = (ImageButton) findViewById(R.id.gallery_button);



        galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        Uri.parse("content://media/external/images/media"));

                startActivityForResult(intent, 99);




                // auto call gallery ad

                if (fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else if (adMobInterstitial.isLoaded()) {
                    adMobInterstitial.show();
                } else {
                    // no ad loaded, show the cross promotion screen instead
                    Intent intent1 = new Intent(getBaseContext(),crossErrorImagePositioning.class);
                    startActivity(intent1);
                }
            }
        });
    }



    public void initSaveButton() {
        saveButton = (ImageButton) findViewById(R.id.saveBtn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new path is made on each save and stored in FrameApp before SaveImageTask
                // runs.
                String fileLoc = ImageUtils.newImageFilePath();

               FrameApp.getInstance().setSelectedPath(fileLoc);



                new SaveImageTask(
                        ImagePositioningActivity.this,
                        findViewById(R.id.frameLayout), fileLoc).execute();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri chosenImageUri = null;

        // A cancelled pick leaves both images as they were.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {

                case 151:
                    chosenImageUri = data.getData();
                    ImageUtils.loadIntoView(this, chosenImageUri, frameView);
                    break;
                case 99:
                    // Same conversion as in ImageChooserActivity: content URI to path string to
                    // Uri.
                    chosenImageUri = Uri.parse(ImageUtils.getRealPathFromUri(this, data.getData()));
                    ImageUtils.loadIntoView(this, chosenImageUri, photoView);
                    break;
                case 98:
                    chosenImageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "perfect_photo.jpg"));
                    ImageUtils.loadIntoView(this, chosenImageUri, photoView);

                    break;
                default:
                    // Any other request code closes this screen.
                    finish();
                    return;
            }
        }

    }

    public boolean onTouch(View view, MotionEvent event) {
        ImageView photoHolder = (ImageView) view;

        // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot taken at the first touch; every drag move starts again from it.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(event);
                // Fingers 10 px or closer are ignored for zoom, because a tiny start distance
                // makes the ratio jump. For example, a start of 5 px moved to 50 px would scale by
                // 10.
                if (startSpacing > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidPoint(midPoint, event);
                    touchMode = 2;
                }

                pointerCoords = new float[4];

                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);

                startRotation = computeRotation(event);

                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. A remaining finger does nothing until a new
            // ACTION_DOWN sets drag mode again.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    // The offset is measured from the first touch. A finger moved from (100,100)
                    // to (130,90) translates the saved matrix by (30,-10).
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) {
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Ratio of the current distance to the start distance; 100 px growing to
                        // 150 px gives 1.5, applied around the start midpoint.
                        float scale = newDistance / startSpacing;
                        imageMatrix.postScale(scale, scale, midPoint.x,
                                midPoint.y);
                    }

                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        currentRotation = computeRotation(event);
                        float angleInDegrees = currentRotation - startRotation;

                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        // values[2] and values[5] are the matrix translation, and values[0] is its
                        // x scale entry. The pivot is the translation plus half the view size
                        // times that entry. With translation (20,30), entry 2 and a 400x300 view,
                        // the pivot is (420,330).
                        float x = values[2];
                        float y = values[5];
                        float cscale = values[0];
                        float px = photoHolder.getWidth() / 2 * cscale;
                        float py = photoHolder.getHeight() / 2 * cscale;
                        imageMatrix.postRotate(angleInDegrees, x + px, y + py);
                    }
                }
                break;
            default:
                break;
        }

        // Returning true consumes the event, so the following MOVE and UP events keep coming to
        // this listener.
        photoHolder.setImageMatrix(imageMatrix);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.image_positioning_activity);

        // Both interstitial fields must be set before any tap, because the gallery and frames
        // click handlers use them without null checks.
        loadFbInterstitial();
        loadAdMobInterstitial();

        initGalleryButton();
        initFramesButton();
        initSaveButton();
        initCameraButton();

        // The "FILE_LOC" extra names the frame. Back from a cross-promotion screen starts this
        // screen without it.
        String fileLoc = getIntent().getStringExtra("FILE_LOC");
        frameUri = fileLoc == null ? null : Uri.parse(fileLoc);
        // Must follow the frameUri assignment, since initImages reads that field.
        initImages();

    }

    public void onBackPressed() {

        Intent i = new Intent(this, LauncherActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Only the Facebook interstitial is destroyed here.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reset each time the screen returns to the front.
        returning = false;
        super.onResume();
    }
}
