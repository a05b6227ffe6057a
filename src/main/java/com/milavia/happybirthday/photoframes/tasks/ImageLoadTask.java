/*
 * Decodes an image file named by a Uri's path off the main thread and shows it in an ImageView,
 * behind a progress dialog. onPreExecute opens the dialog. doInBackground calls decodeBitmap,
 * which sizes the target to the screen divided by 1.5 and calls ImageUtils.decodeSampledBitmap.
 * onPostExecute passes the result to showResult, which closes the dialog and shows either the
 * bitmap or a failure toast.
 */
package com.milavia.happybirthday.photoframes.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.milavia.happybirthday.photoframes.images.ImageUtils;

import java.io.File;

public class ImageLoadTask extends AsyncTask<Uri , Void , Bitmap> implements DialogInterface.OnCancelListener{
    ProgressDialog progressDialog;
    private ImageView imageView;
    private Context context;
    private Uri imageUri;
    public ImageLoadTask(Context context, ImageView imageView){
        this.context = context;
        this.imageView = imageView;
    }

    private boolean showBitmap(Uri uri, Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
        imageView.setBackgroundDrawable(null);
        return true;
    }

    @Override
    protected Bitmap doInBackground(Uri ... uri) {
        return decodeBitmap(uri);
    }

    protected Bitmap decodeBitmap(Uri... uri) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a 1080x1920 screen this gives a target of 720x1280.
        int targetWidth = (int)(dm.widthPixels / 1.5);
        int targetHeight = (int)(dm.heightPixels / 1.5);

        // Only the first Uri is used. It is stored here on the worker thread and read later in
        // showResult for the bitmap or the toast text.
        imageUri = uri[0];

        try {

            // Only the Uri's path is used, so a Uri whose path is not a readable file throws, and
            // the catch returns null, which leads to the toast.
            File file = new File(imageUri.getPath());
            return ImageUtils.decodeSampledBitmap(file, targetWidth, targetHeight);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

    protected void showResult(Bitmap result) {
        super.onPostExecute(result);
        // The dialog is dismissed only while it still has a window.
        if (progressDialog.getWindow() != null){ progressDialog.dismiss(); }

        if(result != null){
            showBitmap(imageUri, result);
        }else{
            Toast.makeText(context, "Failed to load image " + imageUri, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading image...");
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }
}
