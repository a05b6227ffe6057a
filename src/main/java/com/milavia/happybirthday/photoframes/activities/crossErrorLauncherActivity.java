/*
 * Shows one of three portrait promotion images, picked at random, with an exit button and a
 * tappable image. Picasso loads the chosen image over a placeholder, while a background thread
 * stores the first line of the matching link file in targetLink for the image tap to open. Both
 * the exit button and Back start ImageChooserActivity and finish this screen, so the user always
 * lands on the chooser. The three switch cases differ only in which numbered image and link they
 * use.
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

public class crossErrorLauncherActivity extends android.support.v7.app.AppCompatActivity {
    /*** Cross -- promotion variables ***/
    String verticalImage1Url = CrossUrls.getInstance().verticalImage1Url;
    /**
     * These are copied from the shared CrossUrls object when the activity is constructed, so later
     * changes there miss a screen that already exists.
     */
    String verticalLink1Url = CrossUrls.getInstance().verticalLink1Url;

    String verticalImage2Url = CrossUrls.getInstance().verticalImage2Url;
    String verticalLink2Url = CrossUrls.getInstance().verticalLink2Url;

    String verticalImage3Url = CrossUrls.getInstance().verticalImage3Url;
    String verticalLink3Url = CrossUrls.getInstance().verticalLink3Url;

    /**
     * Written once by the reader thread and read on the UI thread by the tap handler; volatile
     * makes that write visible there. It stays null when the file is empty or the read fails.
     */
    volatile String targetLink;

    @Override
    public void onBackPressed() {
        // Back behaves the same as the exit button: it opens the chooser and closes this screen.
        Intent in = new Intent(getBaseContext(), ImageChooserActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title and full-screen
        // setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cross);

        Random rn = new Random();
        int max = 3;
        int min = 1;
        int range = max - min + 1;
        // nextInt(3) yields 0, 1 or 2, and adding min maps these onto cases 1, 2 and 3; a draw of
        // 0 picks case 1.
        int randomNum= rn.nextInt(range) + min;

        switch (randomNum) {
            case 1:
                // The link file is read on a thread of its own, so the screen never waits on the
                // network.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(verticalLink1Url).openStream()))) {
                            // Only the first line is used as the link; readLine returns null for
                            // an empty file, leaving taps inert.
                            targetLink = in.readLine();
                        } catch (Exception e) {
                            // The error is only printed; the screen still shows, and the image
                            // simply opens nothing.
                            e.printStackTrace();
                        }
                    }
                }).start();

                ImageView exitBT = (ImageView) findViewById(R.id.btnexit);
                exitBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starting the chooser before finish() keeps the user inside the app
                        // instead of dropping back to whatever was below.
                        Intent in1 = new Intent(getBaseContext(), ImageChooserActivity.class);
                        startActivity(in1);
                        finish();
                    }
                });

                ImageView crossImage = (ImageView) findViewById(R.id.imageView);
                // The portrait placeholder shows until Picasso finishes the download.
                Picasso.get().load(verticalImage1Url).placeholder(R.drawable.defaultcross).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // targetLink is read when the tap happens, so it holds whatever the fetch
                        // above stored, and a tap before a link is stored does nothing.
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
                        // Reads the second link file on its own thread, the same way case 1 does.
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(verticalLink2Url).openStream()))) {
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
                        Intent in1 = new Intent(getBaseContext(), ImageChooserActivity.class);
                        startActivity(in1);
                        finish();
                    }
                });

                ImageView crossImage2 = (ImageView) findViewById(R.id.imageView);
                // Same load as case 1 with the second vertical image.
                Picasso.get().load(verticalImage2Url).placeholder(R.drawable.defaultcross).into(crossImage2);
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
                        // Only this case's reader runs, so targetLink is written at most once.
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(verticalLink3Url).openStream()))) {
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
                        // Each case wires the exit button identically, so exit always leads to the
                        // chooser.
                        Intent in1 = new Intent(getBaseContext(), ImageChooserActivity.class);
                        startActivity(in1);
                        finish();
                    }
                });

                ImageView crossImage3 = (ImageView) findViewById(R.id.imageView);
                Picasso.get().load(verticalImage3Url).placeholder(R.drawable.defaultcross).into(crossImage3);
                crossImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps stay ignored until the reader thread has stored a non-null line.
                        if (targetLink != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetLink)));
                        }
                    }
                });
                break;
        }
    }
}
