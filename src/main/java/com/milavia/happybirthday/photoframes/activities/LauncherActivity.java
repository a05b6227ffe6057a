/*
 * Start screen that fills itself with ads and sends the user on to ImageChooserActivity from its
 * launch button. onCreate requests a Facebook native ad, a Facebook interstitial and a Facebook
 * banner. A Facebook interstitial or banner error triggers the matching AdMob request, so the
 * AdMob fields stay null until that happens. The native ad is drawn into native_ad_container once
 * it loads. The launch button shows whichever interstitial is ready, and closing that ad is what
 * starts ImageChooserActivity and finishes this screen.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.happybirthday.photoframes.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Launcher activity.
 */
public class LauncherActivity extends Activity {
    /**
     * The Launch button.
     */
    Button launchButton;
    private AdView facebookBanner;
    /**
     * Looked up from the layout only after the Facebook banner fails, so it stays null otherwise;
     * onDestroy checks for that.
     */
    private com.google.android.gms.ads.AdView adMobBanner;
    private InterstitialAd facebookInterstitial;
    /**
     * Built only from the Facebook interstitial's onError; the launch button reads null as "no
     * fallback requested yet".
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Set before loadAd, handed to populateNativeAd once loaded, and destroyed in onDestroy.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    /**
     * Tag for the native ad log lines; it takes the simple name of ImageChooserActivity, not of
     * this class.
     */
    private final String logTag = ImageChooserActivity.class.getSimpleName();

    /**
     * The ad is unregistered first so it can be bound to the newly inflated view. Each call
     * inflates and appends another native_ad_layout. It also adds another AdChoices view at index
     * 0 of ad_choices_container, which is looked up on the activity rather than inside the
     * inflated layout.
     */
    private void populateNativeAd(NativeAd ad) {
        ad.unregisterView();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false, so the container's layout params apply but the view is attached
        // only by the explicit addView on the next line.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
        adChoicesContainer.addView(adChoicesView, 0);
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());
        // Only the title and the call-to-action button respond to clicks; the media and icon views
        // are passed to registerViewForInteraction separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Registration ties impressions and clicks to nativeAdView; the unregisterView call at the
        // top undoes it before any rebinding.
        ad.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * Adds a 50dp-high Facebook banner to adViewContainer and starts its load; the listener is set
     * before loadAd so an early error still reaches onError.
     */
    private void loadFacebookBanner() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adViewContainer);
        facebookBanner = new AdView(this, getString(R.string.fb_banner_start), AdSize.BANNER_HEIGHT_50);
        relativeLayout.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On any Facebook banner error the AdMob banner already declared in the layout is
                // loaded instead.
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
        facebookBanner.loadAd();
    }

    /**
     * Loads the layout's AdMob banner with a default request; a failure is ignored and leaves no
     * banner.
     */
    private void loadAdMobBanner() {
        adMobBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        adMobBanner.loadAd(adRequest);
    }

    /**
     * Creates the AdMob fallback interstitial and requests it at once. Because this runs only from
     * the Facebook interstitial's onError, assigning adMobInterstitial here is what lets the
     * launch button see a fallback.
     */
    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.admob_intersticial_id_start));
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClosed() {
                // On the AdMob path, navigation happens here; the launch button has already called
                // finish before show.
                Intent myIntent = new Intent(getBaseContext(),
                        ImageChooserActivity.class);
                startActivity(myIntent);
                finish();
            }
        });
        requestAdMobInterstitial();
    }

    /**
     * Sends a fresh default request; loadAdMobInterstitial calls this only after its listener is
     * set, so load results reach that listener.
     */
    private void requestAdMobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * Requested during onCreate; nothing is shown here, and the launch button calls show once
     * isAdLoaded is true.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial_id_start));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissing the Facebook ad moves the user on and ends this screen, matching the
                // AdMob onAdClosed path.
                Intent myIntent = new Intent(getBaseContext(),
                        ImageChooserActivity.class);
                startActivity(myIntent);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook load error switches to AdMob; the error details are not used.
                loadAdMobInterstitial();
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
        facebookInterstitial.loadAd();
    }

    /**
     * Load  native ad.
     */
    private void loadNativeAd() {
        // Only onAdLoaded does more than log: it passes the loaded ad to populateNativeAd.
        nativeAd = new NativeAd(this, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(logTag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(logTag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.d(logTag, "Native ad is loaded and ready to be displayed!");
                // Uses the field, which was assigned before loadAd, so it is non-null here.
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(logTag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(logTag, "Native ad impression logged!");
            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();

    }

    /**
     * Sets up launch button.
     */
    public void setUpLaunchButton() {
        // The click handler decides in this order. A loaded Facebook interstitial is shown, and
        // its dismissal navigates. If AdMob was never requested, ImageChooserActivity starts
        // directly. A loaded AdMob interstitial is shown after finish, and its onAdClosed
        // navigates. Otherwise crossErrorLauncherActivity starts. Any exception falls back to
        // ImageChooserActivity.
        launchButton = (Button) findViewById(R.id.button3);
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (facebookInterstitial.isAdLoaded()) {
                        // No finish here; onInterstitialDismissed starts the next screen and
                        // finishes.
                        facebookInterstitial.show();

                    } else {
                        // Null means the Facebook interstitial has not reported an error, for
                        // example because it is still loading, so the user goes straight on
                        // without an ad.
                        if (adMobInterstitial == null) {
                            Intent mIntent = new Intent(getBaseContext(), ImageChooserActivity.class);
                            startActivity(mIntent);
                        } else {
                            if (adMobInterstitial.isLoaded()) {
                                finish();
                                adMobInterstitial.show();
                                // The return skips the shared finish below; navigation is left to
                                // the AdMob onAdClosed listener.
                                return;
                            } else {
                                Intent myIntent = new Intent(getBaseContext(),
                                        crossErrorLauncherActivity.class);
                                startActivity(myIntent);
                            }
                        }
                        // Reached after either the direct ImageChooserActivity start or the
                        // crossErrorLauncherActivity start.
                        finish();
                    }
                } catch (Exception e) {
                    // An exception anywhere in the branch above, for example from an ad call,
                    // still moves the user on to the image chooser.
                    Intent mIntent = new Intent(getBaseContext(), ImageChooserActivity.class);
                    startActivity(mIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens BackScreen as a new task that replaces the current one (NEW_TASK with
        // CLEAR_TASK), then finishes this screen before the default back handling.
        Intent intent = new Intent(this, BackScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        super.onBackPressed();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full screen mode

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature and fullscreen flag are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Content must be set before the ad loaders and the button setup, since they look up views
        // by id.
        setContentView(R.layout.launcher_activity);

        //Load native ads
        loadNativeAd();

        // Only the Facebook interstitial is requested here; AdMob is requested solely when it
        // errors.
        loadFacebookInterstitial();

        loadFacebookBanner();

        setUpLaunchButton();

    }

    @Override
    protected void onDestroy() {
        // adMobBanner exists only after a Facebook banner error, so each release is guarded by a
        // null check.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

}
