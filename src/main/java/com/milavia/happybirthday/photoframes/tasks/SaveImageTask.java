/*
 * Saves a view as a PNG file off the main thread behind a progress dialog. Afterwards it asks the
 * media scanner to index the file, opens MainActivity and finishes the calling activity.
 * onPostExecute casts context to Activity, so the task must be created with an Activity.
 */
package com.milavia.happybirthday.photoframes.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.milavia.happybirthday.photoframes.activities.MainActivity;
import com.milavia.happybirthday.photoframes.images.ImageUtils;

import java.io.File;

public class SaveImageTask extends AsyncTask<Void,Void,Void> implements DialogInterface.OnCancelListener {
    ProgressDialog progressDialog;
    private View view;
    private String filePath;
    private Context context;

    public SaveImageTask(Context context, View view, String filePath) {
        this.context = context;
        this.view = view;
        this.filePath = filePath;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // saveViewAsPng only prints its errors, so onPostExecute runs the same steps after a
        // failed save.
        ImageUtils.saveViewAsPng(view, filePath);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (progressDialog.getWindow() != null){ progressDialog.dismiss(); }
        // The file exists now, so the media scanner can add it to the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        // The dialog is dismissed before finish, so it does not outlive the activity that owns its
        // window.
        Intent intent=new Intent(context,MainActivity.class);
        context.startActivity(intent);
        super.onPostExecute(aVoid);
        ((Activity)context).finish();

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
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Saving...");
        progressDialog.setOnCancelListener(this);
        progressDialog.show();
    }
}
