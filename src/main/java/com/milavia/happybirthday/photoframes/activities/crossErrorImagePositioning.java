/*
 * Shows one of three landscape promotion images, picked at random, with an exit button and a
 * tappable image. Picasso loads the chosen image over a placeholder. Meanwhile a background thread
 * reads the first line of the matching link file into targetLink, and a tap on the image opens
 * that line with ACTION_VIEW once it has arrived. Exit only finishes this screen, while Back
 * starts ImagePositioningActivity. The three switch cases differ only in which numbered image and
 * link they use.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;

public class crossErrorImagePositioning extends android.support.v7.app.AppCompatActivity {
    /**
     * Copied from the shared CrossUrls object when the activity is built, so later changes there
     * do not reach a screen that already exists.
     */
    String horizontalImage1Url = CrossUrls.getInstance().horizontalImage1Url;
    String horizontalLink1Url = CrossUrls.getInstance().horizontalLink1Url;

    String horizontalImage2Url = CrossUrls.getInstance().horizontalImage2Url;
    String horizontalLink2Url = CrossUrls.getInstance().horizontalLink2Url;

    String horizontalImage3Url = CrossUrls.getInstance().horizontalImage3Url;
    String horizontalLink3Url = CrossUrls.getInstance().horizontalLink3Url;

    /**
     * Written by the reader thread and read on the UI thread by the tap handler; volatile makes
     * the write visible there. It stays null if the link file is empty or the read fails.
     */
    volatile String targetLink;

    @Override
    public void onBackPressed() {
        // Back opens ImagePositioningActivity, while the exit button below only finishes.
        Intent in = new Intent(getBaseContext(), ImagePositioningActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cross_landscape);
        Random rn= new Random();
        int max=3;
        int min=1;
        int range= max - min +1;
        // nextInt(3) gives 0 to 2, and adding min gives 1 to 3, one value per case; for example, 2
        // selects case 3.
        int randomnum= rn.nextInt(range) + min;

        switch (randomnum) {
            case 1 :
                // The link file is read on a thread of its own, so the screen never waits on the
                // network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink1Url).openStream()))) {
                            // Only the first line is kept; an empty file makes readLine return
                            // null, so taps then do nothing.
                            targetLink = in.readLine();
                        } catch (Exception e) {
                            // A failed read is only printed, and targetLink stays null.
                            e.printStackTrace();
                        }
                    }
                }).start();

                ImageView exitBT1 = (ImageView) findViewById(R.id.btnexit);
                exitBT1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No new activity is started; finishing returns to whatever screen lies
                        // below this one.
                        finish();
                    }
                });

                ImageView crossImage =(ImageView) findViewById(R.id.imageView);
                // The placeholder shows until the download completes.
                Picasso.get().load(horizontalImage1Url).placeholder(R.drawable.defaultcrosslandscape).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap before the link arrives, or after the read failed, is ignored
                        // rather than opening an empty address.
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
            case 2 :
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink2Url).openStream()))) {
                            targetLink = in.readLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                ImageView exitBT2 = (ImageView) findViewById(R.id.btnexit);
                exitBT2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                ImageView crossImage2 =(ImageView) findViewById(R.id.imageView);
                // Same pattern with the second image, over the same landscape placeholder.
                Picasso.get().load(horizontalImage2Url).placeholder(R.drawable.defaultcrosslandscape).into(crossImage2);
                crossImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
            case 3 :
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink3Url).openStream()))) {
                            // Whichever case runs, only one reader thread is started, so
                            // targetLink gets at most one write.
                            targetLink = in.readLine();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                ImageView exitBT3 = (ImageView) findViewById(R.id.btnexit);
                exitBT3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                ImageView crossImage3 =(ImageView) findViewById(R.id.imageView);
                Picasso.get().load(horizontalImage3Url).placeholder(R.drawable.defaultcrosslandscape).into(crossImage3);
                crossImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As in the other cases, taps are ignored until the reader thread stores a
                        // line.
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
        }
    }
}
