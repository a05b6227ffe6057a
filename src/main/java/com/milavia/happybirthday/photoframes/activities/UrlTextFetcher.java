/*
 * Downloads a text resource over HTTPS with a GET request and returns its body as one string.
 * fetchText opens the connection through ConnectionFactory, turns off caching and hands a buffered
 * stream to readStream, which collects the lines. Failures are logged and turn into a null result,
 * so callers must handle null.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.util.Log;

import secure.connection.util.ConnectionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UrlTextFetcher {
    private static final String TAG = "b";
    /**
     * readLine strips line endings and a '\n' is appended after each line. So "a\r\nb" comes back
     * as "a\nb\n", and an empty body comes back as an empty string. A read error partway through
     * returns the lines read so far.
     */
    private String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = null;
        StringBuilder buf=new StringBuilder();
        try {
            while ((line = reader.readLine()) != null) { buf.append(line).append('\n');}
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try{
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buf.toString();
    }

    public String fetchText(String addressStr) {
        try {
            URL url = new URL(addressStr);

            HttpsURLConnection urlConnection = ConnectionFactory.openConnection(url);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return readStream(in);
        }
        catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        }
        catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        // Reached only after one of the catches, so null means the request failed, while an empty
        // response gives an empty string.
        return null;
    }
}
