/*
 * Shows the image names in the app's "frames" asset folder as a grid through FrameGridAdapter. The
 * adapter's boolean says whether this screen was started for a result, judged by
 * getCallingPackage. onResume clears the static FrameGridAdapter.pickedFrame each time the screen
 * returns to the front.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.milavia.happybirthday.photoframes.R;
import com.milavia.happybirthday.photoframes.adapters.FrameGridAdapter;

import java.io.IOException;

public class FramesGrid extends android.support.v7.app.AppCompatActivity {

    /**
     * AssetManager.list gives names relative to "frames", not full paths; an empty folder gives an
     * empty array.
     */
    private String[] listFrameNames() throws IOException {
        AssetManager assetManager = getAssets();
        return assetManager.list("frames");
    }

    public void onBackPressed() {

        Intent i = new Intent(this, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task before the
        // launcher starts.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.frames);

        GridView gridview = (GridView) findViewById(R.id.image_gallery);
        try {
            // getCallingPackage is non-null only when the screen was started with
            // startActivityForResult, as ImagePositioningActivity does with request 151.
            if(this.getCallingPackage() != null){
                gridview.setAdapter(new FrameGridAdapter(this,
                        listFrameNames(),true));
            }else{
                gridview.setAdapter(new FrameGridAdapter(this,
                        listFrameNames(),false));
            }

        } catch (IOException e) {
            // On IOException the grid gets no adapter and shows nothing.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        // pickedFrame is static, so it is shared by every adapter instance. It is reset on every
        // resume, before super.onResume.
        FrameGridAdapter.pickedFrame = false;
        super.onResume();
    }
}
