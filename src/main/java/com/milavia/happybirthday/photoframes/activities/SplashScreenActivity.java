/*
 * Shows a spinning splash image while an AdMob interstitial loads, then moves on to
 * LauncherActivity, showing an ad first when one is ready. onCreate starts the ad load and a chain
 * of animations: anti-rotation, then rotation, then fade-out. The end of the rotation is where the
 * ad check happens. If AdMob fails to load, a Facebook interstitial is requested as the second
 * choice, and a Facebook error sends the user to crossErrorSplashScreen instead. Closing either ad
 * leads to LauncherActivity, and each exit path calls finish() so the splash does not stay on the
 * back stack.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashScreenActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Created only from the AdMob load-failure callback, so it stays null while AdMob has not
     * failed.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitialAd;
    private InterstitialAd adMobInterstitial;

    // Set up AdMob interstitial; falls back to Facebook if it fails to load
    private void setupAdMobInterstitial() {
        adMobInterstitial = new InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.admob_intersticial_splash));
        // Closing the ad is what moves on to the launcher; the animation path only shows the ad
        // and returns.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent in = new Intent(getBaseContext(), LauncherActivity.class);
                startActivity(in);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                setupFacebookInterstitial();
            }
        });
        loadAdMobRequest();
    }

    // Load request for AdMob
    private void loadAdMobRequest() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adMobInterstitial.loadAd(adRequest);
    }

    // Set up Facebook interstitial
    private void setupFacebookInterstitial() {
        // Its listener ignores clicks, loading, display and impressions; only an error or a
        // dismissal changes the screen.
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.fb_interstitial_id_splash));
        facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // This runs as soon as the error arrives, even while the splash animations are
                // still playing.
                Intent in1 = new Intent(getBaseContext(), crossErrorSplashScreen.class);
                startActivity(in1);
                finish();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Intent in = new Intent(getBaseContext(), LauncherActivity.class);
                startActivity(in);
                finish();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitialAd.loadAd();
    }

    /**
     * Left empty so Back cannot leave the splash; the screen ends only through the animation path
     * or an ad callback.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the title and full-screen
        // setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.splashscreenmaker);

        // init the ads and Facebook app events
        MobileAds.initialize(this, getString(R.string.admob_id));
        AppEventsLogger.activateApp(getApplication());
        // Started before the animations so that the ad has their whole running time to load.
        setupAdMobInterstitial();

        final ImageView splashImage = (ImageView) findViewById(R.id.imageView);
        final Animation rotation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate);
        final Animation antiRotation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.antirotate);
        final Animation fadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_fade_out);

        // Each animation's listener starts the next one, so only this first animation is started
        // directly.
        splashImage.startAnimation(antiRotation);

        antiRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashImage.startAnimation(rotation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The screen change below does not wait for this fade-out to finish.
                splashImage.startAnimation(fadeOut);

                try {
                    if (adMobInterstitial == null) {
                        Intent in1 = new Intent(getBaseContext(), LauncherActivity.class);
                        startActivity(in1);
                    } else {
                        // AdMob comes first. Facebook is tried only when AdMob has no loaded ad,
                        // and with neither loaded the user goes straight to the launcher.
                        if (adMobInterstitial.isLoaded()) {
                            finish();
                            // The early return skips the trailing finish() and the launcher start;
                            // the ad's close callback starts LauncherActivity instead.
                            adMobInterstitial.show();
                            return;
                        } else {
                            // When AdMob's load has not failed, facebookInterstitialAd is still
                            // null, so this line throws and control passes to the catch block
                            // below.
                            if (facebookInterstitialAd.isAdLoaded()) {
                                facebookInterstitialAd.show();
                                return;
                            } else {
                                Intent in1 = new Intent(getBaseContext(), LauncherActivity.class);
                                startActivity(in1);
                            }
                        }
                    }
                    finish();
                } catch (Exception e) {
                    // Any exception thrown while checking or showing either ad ends here, and the
                    // user still moves on to the launcher.
                    Intent in1 = new Intent(getBaseContext(), LauncherActivity.class);
                    startActivity(in1);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The Facebook ad exists only after an AdMob load failure, so the null check guards the
        // release.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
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
