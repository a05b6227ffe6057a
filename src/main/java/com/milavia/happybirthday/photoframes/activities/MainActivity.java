/*
 * Shows the photo stored at FrameApp's selected path and lets the user share it. onCreate caps the
 * decode size at two thirds of the screen, wires the share button and starts LoadImageTask. That
 * task shows a progress dialog, requests a Facebook interstitial, decodes the file in the
 * background and puts the bitmap in imageView. The interstitial is shown as soon as it loads; a
 * Facebook error requests an AdMob interstitial, whose own load failure opens
 * crossErrorMainActivity. Sharing copies the file into MediaStore and sends its content URI.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.milavia.happybirthday.photoframes.FrameApp;
import com.milavia.happybirthday.photoframes.R;
import com.milavia.happybirthday.photoframes.images.ImageUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The type Main activity.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
    /**
     * The Share button.
     */
    ImageButton shareButton;
   /**
    * The Image view.
    */
   ImageView imageView;
   /**
    * The Image container.
    */
   View imageContainer;
   /**
    * The Image uri.
    */
   Uri imageUri;
   /**
    * The Max width and height.
    */
   int maxWidth, maxHeight;
    /**
     * Requested by each LoadImageTask in onPreExecute and shown from its own onAdLoaded; destroyed
     * in onDestroy.
     */
    private InterstitialAd facebookInterstitial;
    /**
     * Created only after a Facebook interstitial error.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;


    /**
     * Builds an ACTION_SEND intent for the image file at the given path, or shows a toast and
     * returns null when MediaStore cannot take the file. insertImage adds the file to the media
     * store and returns the new entry's content URI as a string. That URI, not the file path, goes
     * into EXTRA_STREAM.
     */
    private Intent createShareIntent(String uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri screenshotUri;
        // NEW_DOCUMENT opens the share target as its own task in the recents list.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        shareIntent.setType("image/*");


        String path = null;
        try {
            path = MediaStore.Images.Media.insertImage(getContentResolver(), uri, null, null);
        } catch (FileNotFoundException e) {
            // A missing file leaves path null, which is handled just below.
            e.printStackTrace();
        }
        // Without a media store entry there is nothing to share.
        if (path == null) {
            Toast.makeText(this, "Failed to share image " + uri, Toast.LENGTH_SHORT).show();
            return null;
        }
        screenshotUri = Uri.parse(path);

        shareIntent.putExtra(Intent.EXTRA_STREAM,
                screenshotUri);
        return shareIntent;
    }

    /**
     * Shows the Facebook interstitial as soon as it loads; dismissal does nothing, so the user
     * stays on this screen.
     */
    private void loadFacebookInterstitial() {
        facebookInterstitial = new InterstitialAd(this, getString(R.string.fb_interstitial_id_save));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook error switches to AdMob, which also shows itself on load.
                loadAdMobInterstitial();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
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
     * Load image async.
     *
     * @param uri the uri
     */
    private void loadImageAsync(Uri uri) {
        // Frees the old bitmap, clears the view and imageUri, then starts a LoadImageTask;
        // imageUri stays null until displayBitmap succeeds.
        Log.i("PerfectPhoto", "loadAsync: " + uri);

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            // Recycling frees the old bitmap's pixel memory before the new image is decoded; the
            // view is cleared right after, so it no longer references the recycled bitmap.
            if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            }
        }
        imageView.setImageDrawable(null);
        imageUri = null;


        // execute takes Object varargs, so this Uri[] is passed as the params array itself, which
        // lets doInBackground cast it back to Uri[].
        new LoadImageTask().execute(new Uri[]{uri});
    }

    /**
     * Display bitmap boolean.
     *
     * @param uri          the uri
     * @param selectedBits the selected bits
     * @return the boolean
     */
    private boolean displayBitmap(final Uri uri, final Bitmap selectedBits) {
        // Shows the decoded bitmap, drops the view's background and records uri as the displayed
        // image; it returns true in every case.
        Log.d("PerfectPhoto", "image size: " + selectedBits.getWidth() + "x" + selectedBits.getHeight());
        imageView.setImageBitmap(selectedBits);
        imageView.setBackgroundDrawable(null);
        imageUri = uri;

        return true;
    }


    /**
     * Fallback interstitial from AdMob, requested right away and shown from onAdLoaded.
     */
    private void loadAdMobInterstitial() {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId(getString(R.string.admob_intersticial_id_save));
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAdMobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed AdMob load opens crossErrorMainActivity on top of this screen without
                // finishing it.
                Intent mIntent = new Intent(getBaseContext(), crossErrorMainActivity.class);
                startActivity(mIntent);
            }

            @Override
            public void onAdClosed() {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    private void showAdMobInterstitial() {
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        }
    }

    /**
     * More.
     *
     * @param v the v
     */
    public void more(View v) {
        Toast.makeText(this, "This feature is yet to be implemented", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {


        // Back restarts LauncherActivity as a fresh task (NEW_TASK with CLEAR_TASK clears the
        // existing one) before the default back handling finishes this screen.
        Intent mIntent = new Intent(this, LauncherActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);

        super.onBackPressed();
    }

    @Override
    public void onContentChanged() {
        // setContentView triggers this callback, so imageView and imageContainer are set before
        // onCreate goes on to load the image; LoadImageTask depends on both.
        super.onContentChanged();
        imageView = findViewById(R.id.image);
        imageContainer = findViewById(R.id.image_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full screen mode

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        // The decode bounds are the screen size divided by 1.5 and truncated: a 1080x1920 screen
        // gives maxWidth 720 and maxHeight 1280.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        maxWidth = (int) (metrics.widthPixels / 1.5);
        maxHeight = (int) (metrics.heightPixels / 1.5);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected path is read when the button is pressed, not when the screen
                // opened.
                String path = new File(FrameApp.getInstance().getSelectedPath()).getAbsolutePath();
                Intent shareIntent = createShareIntent(path);
                // createShareIntent has already shown its own failure toast when it returns null.
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

            }
        });

        // Uri.fromFile gives a file URI whose getPath is turned back into a File in loadBitmap.
        final String path = FrameApp.getInstance().getSelectedPath();
        Uri selectedImage = Uri.fromFile(new File(path));
        loadImageAsync(selectedImage);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 1 is supported, an alert saying external storage is unavailable; any
        // other id yields no dialog.
        if (id != 1) {
            return null;
        }
        return new AlertDialog.Builder(this).setTitle(R.string.external_storage_na_title).setMessage(
                R.string.external_storage_na_message).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about item opens a store search for the publisher string resource; every item then
        // falls through to the default handling.
        if (item.getItemId() == R.id.about) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.pubdev)));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rate this app.
     *
     * @param v the v
     */
    public void rateApp(View v) {
        // Opens the store page for this package; if no app handles the market scheme, the
        // ActivityNotFoundException branch opens the same page over https.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        }

    }


    /**
     * The type Load image task.
     */
    class LoadImageTask extends AsyncTask implements DialogInterface.OnCancelListener {
        /**
         * Raw AsyncTask over Object. The URI is kept from loadBitmap so onBitmapLoaded can display
         * or report the same URI on the UI thread.
         */
        private Uri uri;

        /**
         * Created in onPreExecute and dismissed in onBitmapLoaded.
         */
        ProgressDialog progressDialog;

        /**
         * Load bitmap bitmap.
         *
         * @param uris the uris
         * @return the bitmap
         */
        protected Bitmap loadBitmap(Uri... uris) {
            // Only the first URI is used; any further entries are ignored.
            uri = uris[0];

            // Wait for width is known
            while (imageContainer.getWidth() < 1) {
                // Busy-waits on the worker thread, polling every millisecond, until the container
                // has been laid out with a width of at least 1. The width is only logged; decoding
                // uses maxWidth and maxHeight.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("PerfectPhoto", "width: " + imageContainer.getWidth());

            Bitmap bitmap = null;
            try {
                // Any exception from decoding is logged and yields null, which onBitmapLoaded
                // turns into a failure toast.
                bitmap = ImageUtils.decodeSampledBitmap(new File(uri.getPath()), maxWidth, maxHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }


        /**
         * On bitmap loaded.
         *
         * @param bitmap the bitmap
         */
        protected void onBitmapLoaded(Bitmap bitmap) {
            // Runs on the UI thread through onPostExecute; the dialog is dismissed only while it
            // still has a window.
            super.onPostExecute(bitmap);

            if (progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }

            if (bitmap != null) {
                displayBitmap(uri, bitmap);
            } else {
                Toast.makeText(MainActivity.this, "Failed to load image " + uri, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params array is the Uri[] built in loadImageAsync, so the cast holds.
            return loadBitmap((Uri[]) params);
        }


        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i("PerfectPhoto", "onProgressCancel");
            // cancel(true) may interrupt the worker, and AsyncTask then calls onCancelled instead
            // of onPostExecute, so onBitmapLoaded does not run.
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i("PerfectPhoto", "onCancelled");
        }

        @Override
        protected void onPostExecute(Object o) {

            // Passes the worker's result to onBitmapLoaded; it is null when decoding failed.
            onBitmapLoaded((Bitmap) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. Each task creates its own dialog and a
            // new Facebook interstitial request, so every image load requests an ad.
            progressDialog = new ProgressDialog(MainActivity.this);
            loadFacebookInterstitial();
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog; it stays until onBitmapLoaded runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading image...");
            progressDialog.show();
        }
    }


}
