/*
 * Entry screen where the user picks a photo from the camera or the gallery and then moves on to
 * FramesGrid. The camera writes to a fixed file in external storage, and the gallery returns a
 * content URI that ImageUtils turns into a path. Either way, onActivityResult stores the chosen
 * URI in the FrameApp singleton, where later screens read it. onCreate also loads a Facebook
 * banner, which falls back to an AdMob banner on error, and a Facebook native ad that is inflated
 * into its container once loaded. onDestroy releases whichever of the three ads exist.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.happybirthday.photoframes.FrameApp;
import com.milavia.happybirthday.photoframes.R;
import com.milavia.happybirthday.photoframes.images.ImageUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooserActivity extends Activity {

    /**
     * Created in loadBannerAd and null before then, hence the null check in onDestroy.
     */
    private AdView fbBannerAd;
    /**
     * Assigned only when the Facebook banner reports an error, so it may stay null.
     */
    private com.google.android.gms.ads.AdView adMobBanner;
    private final  String logTag = ImageChooserActivity.class.getSimpleName();
    private NativeAd nativeAd;
    private LinearLayout nativeAdView;
    private LinearLayout nativeAdContainer;
    /**
     * Set true just before leaving for the camera, the gallery or the store page, and reset to
     * false in onResume.
     */
    private boolean launchingExternal;
    // ImagePositioningActivity uses the same camera and gallery request codes.
    private static final int CAM_REQ_CODE = 98;
    private static final int GALLERY_REQ_CODE = 99;
    /**
     * Used only for the storage permission request, whose answer arrives in
     * onRequestPermissionsResult rather than onActivityResult.
     */
    private static final int PERMISSION_CODE = 100;

    /**
     * Both storage permissions are checked together, and only those not yet granted are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private void setupPlaceholder() {
    }
    /////  Native ADS ///////

    private void inflateNativeAd(NativeAd nativeAd) {
        // Detaches any views registered for this ad before new ones are registered below.
        nativeAd.unregisterView();

        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(ImageChooserActivity.this);
        // Inflating with attachToRoot false returns the ad layout's own root rather than the
        // container, and addView then attaches it.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);

        // Index 0 puts the AdChoices icon ahead of any existing children in its container.
        AdChoicesView adChoicesView = new AdChoicesView(ImageChooserActivity.this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button are clickable; the media and icon views are
        // passed so the ad can be drawn into them.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

/////// End Native Ads /////////////


    private void launchCamera(){
        launchingExternal = true;
        // The camera writes to a fixed "perfect_photo.jpg" at the external storage root, and
        // onActivityResult rebuilds the same path to find the picture.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "perfect_photo.jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        startActivityForResult(camera, CAM_REQ_CODE);
        checkPermissions();

    }


    private void launchGallery(){
        launchingExternal = true;
        Intent gallery = new Intent(
                Intent.ACTION_PICK,
                Uri.parse("content://media/external/images/media"));

        startActivityForResult(gallery, GALLERY_REQ_CODE);
        checkPermissions();
    }

    /**
     * Returns true when every listed permission is already granted. Otherwise it requests only the
     * missing ones and returns false at once, without waiting for the answer. For example, with
     * read granted and write denied, only write is requested.
     */
    private boolean checkPermissions(){
        List<String> permissionsNeeded = new ArrayList<>();

        for(String permission : permissions){
            if(android.support.v4.content.ContextCompat.checkSelfPermission(this,permission)!= PackageManager.PERMISSION_GRANTED){
                permissionsNeeded.add(permission);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]), PERMISSION_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The platform delivers empty result arrays when a request is interrupted, hence the
        // length check.
        if (requestCode == PERMISSION_CODE && grantResults.length > 0) {
            int permissionStatus = grantResults[0];
        }
    }

    private void loadBannerAd() {
        RelativeLayout rootAdLayout = (RelativeLayout) findViewById(R.id.adViewContainer);

        // Try to load FB banner first
        fbBannerAd = new AdView(this, getString(R.string.fb_banner_start),
                AdSize.BANNER_HEIGHT_50);
        rootAdLayout.addView(fbBannerAd);
        fbBannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // AdMob is tried only after the Facebook banner reports an error.
                loadAdMobBanner();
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
        });

        fbBannerAd.loadAd();

    }

    private void loadAdMobBanner() {
        // The AdMob view is taken from the layout rather than created, so image_chooser_activity
        // must contain it.
        adMobBanner = (com.google.android.gms.ads.AdView)
                findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

        });
        adMobBanner.loadAd(adRequest);
    }

    //Loading Native Facebook Ad
    private void loadNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, getString(R.string.fb_native));

        // Set a listener to get notified when the ad was loaded.
        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(logTag, "Native ad is loaded and ready to be displayed!");
                // Inflate Native Ad into Container
                inflateNativeAd(nativeAd);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(logTag, "Native ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(logTag, "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(logTag, "Native ad finished downloading all assets.");
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();
    }


    /**
     * The camera, gallery and more handlers take a View argument they do not use, which is the
     * form a click handler named from layout XML must have.
     */
    public void camera(View v) {
        launchCamera();
    }

    public void gallery(View v) {
        launchGallery();
    }

    public void more(View v) {
        launchingExternal = true;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://dev?id=" + getString(R.string.pubdev))));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/dev?id=" + getString(R.string.pubdev))));

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri chosenImageUri = null;

        // A cancelled or failed pick returns without changing the stored URI or leaving this
        // screen.
        if (resultCode != RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                case GALLERY_REQ_CODE:
                    // The gallery returns a content URI. getRealPathFromUri converts it to a path
                    // string, which is parsed back into a Uri.
                    chosenImageUri = Uri.parse(ImageUtils.getRealPathFromUri(this, data.getData()));
                    FrameApp.getInstance().setSelectedUri(chosenImageUri);
                    startActivity(new Intent(ImageChooserActivity.this, FramesGrid.class));
                    break;
                case CAM_REQ_CODE:
                    // Rebuilt from the same fixed path that launchCamera gave the camera, since
                    // the camera was told where to write.
                    chosenImageUri = Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), "perfect_photo.jpg"));
                    // Stored in the FrameApp singleton so FramesGrid and later screens can read it
                    // without intent extras.
                    FrameApp.getInstance().setSelectedUri(chosenImageUri);
                    startActivity(new Intent(ImageChooserActivity.this, FramesGrid.class));
                    break;
                default:
                    // Any other request code closes this screen.
                    finish();
                    return;
            }
        }


    }

    public void onBackPressed() {

        Intent i = new Intent(this, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the task before the launcher starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_chooser_activity);
        loadBannerAd();
        loadNativeAd();
        setupPlaceholder();
    }


    @Override
    protected void onDestroy() {
        // Each ad may be null; in particular, the AdMob banner exists only if the Facebook banner
        // failed.
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }


    @Override
    protected void onResume() {

        // Cleared every time the screen comes back to the front.
        launchingExternal = false;
        super.onResume();
    }
}
