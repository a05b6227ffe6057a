/*
 * Shows one of three landscape promotion images, picked at random, with an exit button and a
 * tappable image. Picasso loads the chosen image over a placeholder, while a background thread
 * reads the first line of the matching link file into targetLink, which the image tap opens with
 * ACTION_VIEW once it is set. Exit only finishes this screen, while Back starts
 * ImagePositioningActivity before finishing. The three switch cases differ only in which numbered
 * image and link they use.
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

public class crossErrorMainActivity extends android.support.v7.app.AppCompatActivity  {
    /*** Cross -- promotion variables ***/
    String horizontalImage1Url = CrossUrls.getInstance().horizontalImage1Url;
    /**
     * Copied from the shared CrossUrls object at construction, so later edits there do not reach a
     * screen that already exists.
     */
    String horizontalLink1Url = CrossUrls.getInstance().horizontalLink1Url;

    String horizontalImage2Url = CrossUrls.getInstance().horizontalImage2Url;
    String horizontalLink2Url = CrossUrls.getInstance().horizontalLink2Url;

    String horizontalImage3Url = CrossUrls.getInstance().horizontalImage3Url;
    String horizontalLink3Url = CrossUrls.getInstance().horizontalLink3Url;

    /**
     * Set by the reader thread and read by the tap handler on the UI thread; volatile makes the
     * set value visible there. It stays null on an empty file or a failed read.
     */
    volatile String targetLink;

    @Override
    public void onBackPressed() {
        // Back leads to ImagePositioningActivity, while the exit button only closes this screen.
        Intent in = new Intent(getBaseContext(), ImagePositioningActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title request has to precede setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cross_landscape);
        Random rn = new Random();
        int max = 3;
        int min = 1;
        int range = max - min + 1;
        // nextInt(3) gives 0 to 2, so adding min gives 1 to 3; for example, 1 selects case 2.
        int randomnum = rn.nextInt(range) + min;

        switch (randomnum) {
            case 1:
                // The link file is read on a thread of its own, so the screen never waits on the
                // network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink1Url).openStream()))) {
                            // Keeps only the first line, and an empty file leaves targetLink null.
                            targetLink = in.readLine();
                        } catch (Exception e) {
                            // The failure is only printed, so the image stays on screen but a tap
                            // opens nothing.
                            e.printStackTrace();
                        }
                    }
                }).start();

                ImageView exitBT1 = (ImageView) findViewById(R.id.btnexit);
                exitBT1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing without starting anything returns to the screen below this
                        // one.
                        finish();
                    }
                });

                ImageView crossImage = (ImageView) findViewById(R.id.imageView);
                // The landscape placeholder shows until the image finishes loading.
                Picasso.get().load(horizontalImage1Url).placeholder(R.drawable.defaultcrosslandscape).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap before the link arrives is ignored rather than opening an empty
                        // address.
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
            case 2:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink2Url).openStream()))) {
                            // Same single-line read as case 1, taken from the second link file.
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

                ImageView crossImage2 = (ImageView) findViewById(R.id.imageView);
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
            case 3:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(horizontalLink3Url).openStream()))) {
                            // Only the chosen case starts a reader, so there is a single write to
                            // targetLink.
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

                ImageView crossImage3 = (ImageView) findViewById(R.id.imageView);
                Picasso.get().load(horizontalImage3Url).placeholder(R.drawable.defaultcrosslandscape).into(crossImage3);
                crossImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignored until the third link file's first line has been stored.
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
        }
    }
}
