/*
 * Loads an "activities" page from the server on a background thread and shows it as HTML in a
 * WebView. onCreateView builds the URL and starts the task; the task fetches the body, parses it
 * as JSON and renders its "msg" field. The WebView lives in a static field so the static nested
 * task can reach it.
 */
package info.lorronix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import info.lorronix.R;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFragment extends Fragment {

    /**
     * Static and shared: each onCreateView overwrites it, so a task always renders into the most
     * recently created WebView.
     */
    private static WebView mActivitiesWebView;

    public ActivitiesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_activities, null);
        mActivitiesWebView = fragmentView.findViewById(R.id.activities_web);
        URL getActivitiesURL = NetworkManager.buildUrlForActivitiesQuery();
        // A new request is started on every view creation, including after a configuration change.
        new ActivitiesQueryTask().execute(getActivitiesURL);
        return fragmentView;
    }

    public static class ActivitiesQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            URL getActivitiesURL = params[0];
            String activitiesResponse;
            try {
                activitiesResponse = NetworkManager.getResponseFromHttpUrl(getActivitiesURL);
            } catch (IOException e) {
                e.printStackTrace();
                // A single space marks a failed request; onPostExecute checks for exactly this
                // value.
                activitiesResponse = " ";
            }
            return activitiesResponse;
        }

        @Override
        protected void onPostExecute(String activitiesResponse) {
            // On failure the WebView keeps whatever it already showed.
            if (activitiesResponse != null && !activitiesResponse.equals(" ")) {
                try {
                    JSONObject activitiesJSON = new JSONObject(activitiesResponse);
                    // getString throws JSONException when "msg" is absent, which the catch below
                    // absorbs, leaving the page unchanged.
                    String activitiesContent = activitiesJSON.getString("msg");
                    // No base URL is given, so relative links and resources in the HTML have
                    // nothing to resolve against.
                    mActivitiesWebView.loadDataWithBaseURL(null, activitiesContent, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
