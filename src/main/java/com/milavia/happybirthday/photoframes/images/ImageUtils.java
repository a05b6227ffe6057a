/*
 * Static helpers for image files. They decode a file downsampled toward a target size, build a
 * timestamped PNG path in a Frames folder on external storage, map a content Uri to a file path
 * through MediaStore, load a Uri into an ImageView through ImageLoadTask, and render a view into a
 * PNG file. ImageLoadTask uses decodeSampledBitmap, and SaveImageTask uses saveViewAsPng.
 */
package com.milavia.happybirthday.photoframes.images;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.tasks.ImageLoadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {
    /**
     * Decodes in two passes. The first pass reads only the image bounds, with inJustDecodeBounds,
     * so no pixels are allocated. The second pass decodes with a sample size. The result is null
     * if the second decode fails.
     */
    public static Bitmap decodeSampledBitmap(File file, int targetWidth, int targetHeight) throws IOException {

        int inSampleSize = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream inputStream = new FileInputStream(file);
        Bitmap bitmap;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        if (options.outHeight > targetHeight || options.outWidth > targetWidth){

            // Counts halvings of the larger side needed to reach targetWidth; targetHeight only
            // decides whether to shrink. For example, 4000x3000 with targetWidth 720 gives
            // log(0.18)/log(0.5) ≈ 2.47, ceil 3, then 1.6^3 = 4.096, cast to sample size 4.
            final int halvings = (int) Math.ceil(Math.log((double) targetWidth / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5));
            inSampleSize = (int) Math.pow(1.6, halvings);
        }

        // A fresh Options object turns inJustDecodeBounds off again. The stream is reopened
        // because the first one was read and closed.
        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        inputStream = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        return bitmap;
    }


    /**
     * The name has one-second resolution, so two calls in the same second return the same path and
     * the second save overwrites the first. mkdir creates only the Frames level under the storage
     * root.
     */
    public static String newImageFilePath(){
        File dir=new File(Environment.getExternalStorageDirectory()+"/Frames");

        if(!dir.exists())dir.mkdir();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return dir.getAbsolutePath() + "/file" + name + ".png";
    }

    /**
     * loadInBackground runs the query on the calling thread, and the path comes from the DATA
     * column of the first row.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String[] proj={MediaStore.Images.Media.DATA};
        CursorLoader loader= new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor= loader.loadInBackground();
        int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    /**
     * Recycles the bitmap currently shown before clearing the view, so the view never draws a
     * recycled bitmap; the decode then runs asynchronously in ImageLoadTask.
     */
    public static void loadIntoView(Context context, Uri uri, ImageView imageView){
        Drawable drawable = imageView.getDrawable();
        if(drawable != null && drawable instanceof BitmapDrawable){
            if(((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
                ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
            }
        }

        imageView.setImageDrawable(null);
        (new ImageLoadTask(context, imageView)).execute(uri);
    }




    /**
     * The bitmap takes the view's current size, so the view must already be laid out. ARGB_8888
     * keeps transparency, and PNG ignores the quality value of 100. Write errors are only printed,
     * and the caller is not told.
     */
    public static void saveViewAsPng(View view,String filePath){

        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        view.draw(c);

        try {

            FileOutputStream fo = new FileOutputStream(filePath);

            b.compress(Bitmap.CompressFormat.PNG, 100, fo);
            fo.close();
        } catch (FileNotFoundException e1) {
        e1.printStackTrace();
        } catch (IOException e) {
        e.printStackTrace();
    }
    }
}
