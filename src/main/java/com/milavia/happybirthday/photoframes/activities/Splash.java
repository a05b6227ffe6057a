/*
 * Opening screen that starts the Facebook app-events and Mobile Ads SDKs, then requests a Facebook
 * and an AdMob interstitial in parallel plus a Facebook banner. After splashDelayMillis it reveals
 * the splash image. Tapping that image starts LauncherActivity, shows the Facebook interstitial if
 * it has loaded or else the AdMob one if it has, and finishes. The interstitial listeners here do
 * nothing, so the only fallback is the banner switching to AdMob when Facebook fails.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.happybirthday.photoframes.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class Splash extends AppCompatActivity {
    /**
     * The constant splashDelayMillis.
     */
    private static int splashDelayMillis = 3000;
    /**
     * The Splash image.
     */
    ImageView splashImage;
    /**
     * Both interstitial fields are assigned in onCreate; only the tap handler shows them.
     */
    private InterstitialAd facebookInterstitial;
    private AdView facebookBanner;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    private com.google.android.gms.ads.AdView adMobBanner;

    /**
     * Adds a Facebook banner to adViewContainer and falls back to the layout's AdMob banner on any
     * error.
     */
    private void loadFacebookBanner() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adViewContainer);
        facebookBanner = new AdView(this, getString(R.string.fb_banner_start), AdSize.BANNER_HEIGHT_50);
        relativeLayout.addView(facebookBanner);
        facebookBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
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
     * The AdMob banner comes from the layout; load failures are ignored.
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
     * Requested in onCreate; its listener does nothing, so this ad is shown only by the splash tap
     * handler.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial_id_splash));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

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
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Requested alongside the Facebook interstitial rather than after it fails, so either may be
     * ready at tap time.
     */
    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.admob_intersticial_splash));
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * Sets up the onClick listener for clicking the splash background
     */
    public void setUpSplashClickListener() {
        // The image view is looked up here, before the delayed task posted in onCreate reads it.
        splashImage = findViewById(R.id.imageView2);
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // LauncherActivity is started before any ad is shown, and this screen finishes
                // whether or not an ad is ready; with neither loaded the user simply moves on.
                Intent i = new Intent(Splash.this, LauncherActivity.class);
                startActivity(i);
                // Both interstitials are created in onCreate before this listener can fire, so
                // neither field is null here.
                if (facebookInterstitial.isAdLoaded()) {
                    facebookInterstitial.show();
                } else {
                    if (adMobInterstitial.isLoaded()) {
                        adMobInterstitial.show();
                    }
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back opens BackScreen and finishes without calling super, so the default back handling
        // is skipped.
        startActivity(new Intent(getApplicationContext(), BackScreen.class));
        finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK setup runs before any of the ad requests below.
        AppEventsLogger.activateApp(getApplication());
        MobileAds.initialize(this, getString(R.string.admob_id));
        //Full screen mode

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature and fullscreen flag precede setContentView; AppCompat's action bar
        // is hidden separately on the next line.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
        loadFacebookInterstitial();
        loadAdMobInterstitial();
        loadFacebookBanner();
        setUpSplashClickListener();
        // Posts to the main thread's looper. After splashDelayMillis (3000 ms) the splash image is
        // made visible, using the view that setUpSplashClickListener assigned just before.
        new Handler().postDelayed(new Runnable() {

            /*
             * Reveal the clickable splash image after the delay.
             */
            @Override
            public void run() {

                splashImage.setVisibility(View.VISIBLE);


            }
        }, splashDelayMillis);
    }

    @Override
    protected void onDestroy() {
        // adMobBanner exists only after a Facebook banner error, hence the null checks.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        if (facebookBanner != null) {
            facebookBanner.destroy();
        }
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
