/*
 * Feeds a grid with one ImageView per frame image stored under the asset folder frames/. Binding a
 * cell tags the view with its file name, shows a placeholder and starts a BitmapWorkerTask. The
 * task decodes a downsampled thumbnail off the main thread, stores it in an in-memory LRU cache
 * and sets it only if the view still carries that name. Tapping a cell copies the asset into the
 * app's external files directory if it is not there yet. The click then either returns the file's
 * absolute path to the calling FramesGrid or passes it on to ImagePositioningActivity, and
 * finishes the hosting activity.
 */
package com.milavia.happybirthday.photoframes.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.milavia.happybirthday.photoframes.R;
import com.milavia.happybirthday.photoframes.activities.FramesGrid;
import com.milavia.happybirthday.photoframes.activities.ImagePositioningActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class FrameGridAdapter extends BaseAdapter {

    /**
     * Every cell click sets this to true, and nothing in this class resets it. Being static, it is
     * shared by all adapter instances.
     */
    public static boolean pickedFrame = false;
    Context context;
    String[] fileNames;
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * When true, a click returns the frame path to the host as an activity result. When false, the
     * click opens the positioning screen.
     */
    private boolean returnResult = false;

    public FrameGridAdapter(Context c, String[] fileNames, boolean returnResult) {
        this.returnResult = returnResult;
        context = c;
        this.fileNames = fileNames;
        // The cache budget is one eighth of the maximum heap, in kilobytes. For example, a 256 MB
        // limit gives 262144 KB and a cache of 32768 KB. sizeOf must report in the same unit,
        // which is why bitmapSize divides the byte count by 1024.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int bitmapSize(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }
        };
    }

    /**
     * Returns the smaller of the rounded height and width ratios, so the decoded image stays near
     * or above the requested size on both sides. Example: 400x300 against 100x100 gives widthRatio
     * 4 and heightRatio 3, so 3 is returned and the decode is about 133x100. An image no larger
     * than the request on both sides gets 1. Rounding can return 0 when one side is far below the
     * request; a height of 40 gives round(0.4) = 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round(((float) height) / ((float) reqHeight));
            int widthRatio = Math.round(((float) width) / ((float) reqWidth));
            if (heightRatio < widthRatio) {
                return heightRatio;
            }
            return widthRatio;
        }
        return 1;
    }

    /**
     * Finds the task attached to a view through its drawable. Returns null for a null view, for
     * any drawable that is not an AsyncDrawable, or when the weak reference has been cleared.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    private File getFrameFile(String file) {
        return new File(context.getExternalFilesDir(null), file);
    }

    /**
     * Returns false when the view's task is already loading this name, so no second load starts.
     * Otherwise it cancels any older task and returns true, including when no task is attached.
     */
    public static boolean cancelPotentialWork(String fileName, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.fileName == fileName) {
                return false;
            }
            bitmapWorkerTask.cancel(true);
            return true;
        }
        return true;
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight. The asset is then opened again because the first stream was read through, and the
     * second pass decodes with the sample size for a 100x100 target. Any IOException leaves the
     * result null.
     */
    private Bitmap decodeSampledAssetBitmap(String iconName) {
        AssetManager assets = context.getAssets();
        Bitmap b = null;
        try {
            BufferedInputStream boundsStream = new BufferedInputStream(assets.open("frames/" + iconName));
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, option);
            boundsStream.close();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(assets.open("frames/" + iconName));
            option.inSampleSize = calculateInSampleSize(option, 100, 100);
            option.inJustDecodeBounds = false;
            b = BitmapFactory.decodeStream(bufferedInputStream, null, option);
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Errors are logged and swallowed; the caller gets no signal and carries on with the path. A
     * partial file is deleted, so the next tap copies again.
     */
    private void copyAssetToExternal(String inputName) {
        AssetManager assets = context.getAssets();
        // Same location that getFrameFile builds, so the click handler's exists() check and the
        // path it passes on both refer to this file.
        File file = new File(context.getExternalFilesDir(null), inputName);
        try {
            InputStream inputStream = assets.open("frames/" + inputName);
            OutputStream outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + inputName, e);
            file.delete();
        }
    }

    public Bitmap getCachedBitmap(String key) {
        return this.bitmapCache.get(key);
    }

    /**
     * Keeps the first bitmap stored under a key. Null keys and null bitmaps are skipped, since
     * LruCache.put throws on either, so a failed decode leaves nothing cached.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            if (key != null && bitmap != null) {
                this.bitmapCache.put(key, bitmap);
            }
        }
    }

    /**
     * FIT_XY here replaces the CENTER_CROP set in getView. When cancelPotentialWork reports that a
     * load for this name is already running, no new task starts and the background is left
     * unchanged.
     */
    public void loadBitmap(String name, ImageView imageView) {
        BitmapWorkerTask bitmapWorkerTask;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (cancelPotentialWork(name, imageView)) {
            bitmapWorkerTask = new BitmapWorkerTask(imageView);
            imageView.setBackgroundResource(R.drawable.empty_photo);
            bitmapWorkerTask.execute(name);
        }
    }

    @Override
    public int getCount() {
        return fileNames.length;
    }

    @Override
    public Object getItem(int i) {
        return fileNames[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // A recycled view keeps its old listener and tag, so both are replaced on every bind.
        // showBitmap compares against this tag to drop results meant for the view's previous file.
        if (view == null) {
            imageView = new ImageView(context);
            imageView.setTag(fileNames[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            imageView = (ImageView) view;
            imageView.setTag(fileNames[i]);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickedFrame = true;
                // The cast to Activity below, and to FramesGrid when returnResult is set, requires
                // the context to be that activity. The copy runs on the main thread, and a failed
                // copy still lets the path be passed on.
                File fileExternal = new File(context.getExternalFilesDir(null), fileNames[i]);
                if (!fileExternal.exists()) {
                    copyAssetToExternal(fileNames[i]);
                }
                if (returnResult) {
                    ((FramesGrid)context).setResult(Activity.RESULT_OK,new Intent()
                            .setData(Uri.parse(getFrameFile(fileNames[i]).getAbsolutePath())));
                    ((FramesGrid)context).finish();
                } else {
                    context.startActivity(new Intent(context, ImagePositioningActivity.class).putExtra("FILE_LOC", getFrameFile(fileNames[i]).getAbsolutePath()));
                }
                ((Activity) context).finish();
            }
        });
        loadBitmap(fileNames[i], imageView);
        // This placeholder cannot overwrite the thumbnail: onPostExecute is posted to the main
        // thread, so it runs only after this bind returns.
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_photo));
        return imageView;
    }

    /**
     * Holds its task through a weak reference, so the drawable does not keep a finished or
     * cancelled task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * An inner class, so it can call the adapter's decode and cache methods. fileName stays empty
     * until doInBackground starts and is set on the worker thread, while cancelPotentialWork and
     * showBitmap read it on the main thread.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        public String fileName = "";
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        protected Bitmap loadInBackground(String... names) {
            fileName = names[0];
            Bitmap bitmap = decodeSampledAssetBitmap(fileName);
            cacheBitmap(names[0], bitmap);
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            if (imageViewReference != null && bitmap != null) {
                ImageView imageView = imageViewReference.get();
                // The view may have been rebound during the decode. For example, a task started
                // for a.png that finishes after the view is tagged b.png finds a different tag and
                // leaves the image alone.
                if (imageView != null && imageView.getTag().equals(fileName)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        /**
         * Runs on AsyncTask's worker thread, so decoding and caching happen off the main thread.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return loadInBackground(params);
        }

        /**
         * Runs on the main thread. AsyncTask skips it for a cancelled task, so a bitmap from a
         * cancelled load is never shown.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
    }
}
