/*
 * Shows HTML fetched from a server. The text passed in as EXTRA_TEXT is turned into a request URL
 * by NetworkManager, OtherInformationQueryTask downloads the reply off the UI thread, and the
 * reply's "msg" field is loaded into the WebView.
 */
package info.lorronix.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import info.lorronix.R;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDisplay extends AppCompatActivity {

    /**
     * Static so that the static nested task can reach the view set up in onCreate.
     */
    private static WebView mDisplayWeb;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_display);

        mDisplayWeb = findViewById(R.id.display_web);

        Intent intent = getIntent();
        // Without EXTRA_TEXT no request is made and the WebView stays empty.
        if(intent.hasExtra(Intent.EXTRA_TEXT)){
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            URL queryURL = NetworkManager.buildUrlForOtherInformationQuery(text);
            new OtherInformationQueryTask().execute(queryURL);
        }

    }


    public static class OtherInformationQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            URL queryUrl = params[0];
            // A single space marks a failed download; onPostExecute skips it, and null as well.
            String results = " ";
            try {
                results = NetworkManager.getResponseFromHttpUrl(queryUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null && !result.equals(" ")) {
                JSONObject reader = null;
                try {
                    reader = new JSONObject(result);
                    String source = reader.getString("msg");

                    // The msg string is rendered as UTF-8 HTML with no base URL.
                    mDisplayWeb.loadDataWithBaseURL(null, source, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
