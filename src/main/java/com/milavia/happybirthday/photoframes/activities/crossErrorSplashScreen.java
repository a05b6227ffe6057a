/*
 * Shows a full-screen promotional image chosen at random from three image and link pairs, with an
 * exit button back to LauncherActivity. onCreate picks one pair, starts a background thread that
 * reads the first line of that pair's link file into targetUrl, loads the image into the ImageView
 * with Picasso, and makes a tap on the image open targetUrl with ACTION_VIEW. The reader thread
 * writes targetUrl and the click handler reads it on the main thread, so a tap only works after
 * the read has finished. The back key and the exit button both start LauncherActivity and finish
 * this activity.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class crossErrorSplashScreen extends AppCompatActivity {
    /**
     * These URLs are copied from the CrossUrls singleton when the activity object is constructed,
     * so later changes to CrossUrls do not reach an instance that already exists.
     */
    String imageUrl1 = CrossUrls.getInstance().verticalImage1Url;
    String linkUrl1 = CrossUrls.getInstance().verticalLink1Url;
    String imageUrl2 = CrossUrls.getInstance().verticalImage2Url;
    String linkUrl2 = CrossUrls.getInstance().verticalLink2Url;
    String imageUrl3 = CrossUrls.getInstance().verticalImage3Url;
    String linkUrl3 = CrossUrls.getInstance().verticalLink3Url;
    /**
     * Written by the reader thread and read by the click handler on the main thread; volatile
     * makes the write visible there. It stays null until a read succeeds, and also stays null if
     * the read throws or the file is empty, since readLine then returns null.
     */
    volatile String targetUrl;
    /**
     * Back goes to LauncherActivity rather than the previous screen, and finish keeps this screen
     * off the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getBaseContext(), LauncherActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // make fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cross);
        ImageView exitimage,crossImage;
        // nextInt(3) yields 0 to 2, and the +1 maps it onto the case labels 1 to 3, so for example
        // 0 selects case 1 and the first image and link pair.
        int index = new Random().nextInt(3) + 1;
        switch (index) {
            case 1:
                // The link file is read on a thread of its own, so the screen never waits on the
                // network.
                new Thread(new Runnable() {
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(linkUrl1).openStream())))
                        {
                            // Only the first line of the link file is kept; any later lines are
                            // ignored. If the URL is malformed or the network fails, the exception
                            // is printed and targetUrl keeps its previous value.
                            targetUrl = in.readLine();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
                exitimage = (ImageView) findViewById(R.id.btnexit);
                exitimage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Same exit path as onBackPressed, so leaving by the button or by the back
                        // key ends in the same state.
                        Intent i = new Intent(getBaseContext(), LauncherActivity.class);
                        startActivity(i);
                        finish();

                    }
                });
                crossImage = (ImageView)findViewById(R.id.imageView);
                // The defaultcross drawable shows while the download is still pending.
                Picasso.get().load(imageUrl1).placeholder(R.drawable.defaultcross).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // A tap before the reader thread finishes, or after it failed, does
                        // nothing; a later tap works once targetUrl is set.
                        if (targetUrl != null) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetUrl));
                            startActivity(myIntent);
                        }

                    }
                });
                break;

            // Same steps as case 1, using the second image and link pair.
            case 2:
                new Thread(new Runnable() {
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(linkUrl2).openStream())))
                        {
                            targetUrl = in.readLine();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
                exitimage = (ImageView) findViewById(R.id.btnexit);
                exitimage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent i = new Intent(getBaseContext(), LauncherActivity.class);
                        startActivity(i);
                        finish();

                    }
                });
                crossImage = (ImageView)findViewById(R.id.imageView);
                Picasso.get().load(imageUrl2).placeholder(R.drawable.defaultcross).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        if (targetUrl != null) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                            startActivity(myIntent);
                        }

                    }
                });
                break;

            // Same steps as case 1, using the third image and link pair.
            case 3:
                new Thread(new Runnable() {
                    public void run() {
                        try (BufferedReader in = new BufferedReader(
                                new InputStreamReader(new URL(linkUrl3).openStream())))
                        {
                            targetUrl = in.readLine();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
                exitimage = (ImageView) findViewById(R.id.btnexit);
                exitimage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        Intent i = new Intent(getBaseContext(), LauncherActivity.class);
                        startActivity(i);
                        finish();

                    }
                });
                crossImage = (ImageView)findViewById(R.id.imageView);
                Picasso.get().load(imageUrl3).placeholder(R.drawable.defaultcross).into(crossImage);
                crossImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {

                        if (targetUrl != null) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetUrl));
                            startActivity(myIntent);
                        }

                    }
                });
                break;

        }

    }
}
