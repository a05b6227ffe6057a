/*
 * Shows a full-screen list of promoted apps, with one button that returns to LauncherActivity and
 * one that ends the process. onCreate wires the buttons and the list, then starts AppLoader.
 * AppLoader fetches JSON text from the URL held by CrossUrls on a background thread, turns each
 * entry of the "appgroup" array into a map with "id", "name", "image" and "link" keys, and appends
 * it to appList. onPostExecute then gives appList to ImageListAdapter on the UI thread. Tapping a
 * row opens that row's link through an ACTION_VIEW intent.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.milavia.happybirthday.photoframes.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackScreen extends android.support.v7.app.AppCompatActivity implements android.view.View.OnClickListener{

    private String logTag = "Crosspromotion" ;
    /**
     * Read once, when the activity object is constructed, from the CrossUrls singleton.
     */
    private String serverUrl = CrossUrls.getInstance().backScreenJsonUrl;
    Button cancelButton;
    Button exitButton;
    /**
     * Only AppLoader.doInBackground fills this list, and the adapter reads it only after
     * onPostExecute. Each row is one app keyed "id", "name", "image", "link".
     */
    ArrayList<HashMap<String, String>> appList;
    private ListView appListView;
    private Context appContext;
    private AppLoader appLoader;


    /**
     * Must run after setContentView, because findViewById looks the buttons up in the inflated
     * backscreen layout.
     */
    public void initButtons() {

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        exitButton = (Button) findViewById(R.id.btn_exit);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }


    /**
     * Back and cancel both start LauncherActivity and finish this screen, so it is not left on the
     * back stack.
     */
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),LauncherActivity.class));
        finish();
    }


    /**
     * Buttons are matched by reference against the fields that initButtons sets.
     */
    public void onClick(View v) {
        if (v == cancelButton) {
            startActivity(new Intent(getApplicationContext(),LauncherActivity.class));
            finish();
        } else if (v == exitButton) {
            // System.exit(0) ends the whole process, not just this activity.
            System.exit(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform throws if a feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.backscreen);
        initButtons();
        appList = new ArrayList<HashMap<String, String>>();

        appListView = (ListView) findViewById(R.id.list);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The adapter item is one of the maps built in doInBackground, so "link" holds
                // that app's link string from the JSON.
                HashMap appMap = (HashMap) appListView.getAdapter().getItem(position);
                String gamelink = (String) appMap.get("link");

                Uri uri = Uri.parse(gamelink);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(launchBrowser);



            }
        });


        // Kept so onPostExecute can pass the application context to ImageListAdapter.
        appContext=getApplication();

        // call AppLoader to show cross promotion games
        appLoader = new AppLoader();
        appLoader.execute();


    }

    /**
     * A list still loading is cancelled with its dialog, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no adapter is set on
        // a destroyed screen.
        appLoader.cancel(true);
        appLoader.progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Started with no arguments. Results go into the outer appList rather than a return value,
     * which is why Result is Void.
     */
    class AppLoader extends AsyncTask<String, Void, Void> {
        /**
         * Each AppLoader owns one dialog. onPreExecute shows it, and onPostExecute or the
         * activity's onDestroy dismisses it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(
                BackScreen.this);
        InputStream stream = null;
        String responseText = "";

        @Override
        protected Void doInBackground(String... arg0) {
            {
                UrlTextFetcher fetcher = new UrlTextFetcher();
                // A null result from fetchText is treated below as "no data".
                String response = fetcher.fetchText(serverUrl);



                Log.e(logTag, "Response from url: " + response);


                // On failure, appList keeps whatever was added so far and onPostExecute still
                // shows it. For example, if the third entry lacks "link", the first two apps are
                // listed.
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        // Getting JSON Array node
                        JSONArray appgroup = jsonObj.getJSONArray("appgroup");
                        // looping through all apps
                        for (int i = 0; i < appgroup.length(); i++) {
                            JSONObject appObj = appgroup.getJSONObject(i);

                            // getString throws JSONException when a key is missing, which ends the
                            // loop for all later entries.
                            String id = appObj.getString("id");
                            String name = appObj.getString("appname");
                            String image = appObj.getString("image");
                            String link = appObj.getString("link");

                            // tmp hash map for single app
                            HashMap<String, String> appdata = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            appdata.put("id", id);
                            appdata.put("name", name);
                            appdata.put("image", image);
                            appdata.put("link", link);


                            // adding app to app list
                            appList.add(appdata);

                        }


                    } catch (JSONException e) {
                        Log.e(logTag, "Json parsing error: " + e.getMessage());
                        BackScreen.this.runOnUiThread(new Runnable() {

                            public void run() {
                            }
                        });
                    }
                } else {
                    Log.e(logTag, "Couldn't get json from server.");
                    BackScreen.this.runOnUiThread(new Runnable() {

                        public void run() {
                        }
                    });
                }



            }

            return null;


        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            progressDialog.setMessage(getResources().getString(
                    R.string.loading_data));
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task, so onPostExecute is skipped and the
                    // list gets no adapter.
                    AppLoader.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the UI thread after doInBackground, and only if the task was not cancelled.
            progressDialog.dismiss();
            // Updating parsed JSON data into ListView
            ImageListAdapter adapter = new ImageListAdapter(
                    BackScreen.this, appList,
                    appContext);
            appListView.setAdapter(adapter);

        }
    }

}
