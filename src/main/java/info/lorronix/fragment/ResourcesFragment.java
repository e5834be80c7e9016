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

/**
 * Shows the resources page: the HTML that the server keeps under the page key "resources", fetched
 * once per view creation. ScientistsFragment shows its own page the same way under another key.
 */
public class ResourcesFragment extends Fragment {

    private WebView mResourcesWebView;

    public ResourcesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_resources, null);
        mResourcesWebView = fragmentView.findViewById(R.id.resources_web);
        new ResourcesQueryTask().execute(NetworkManager.buildUrlForOtherInformationQuery(pageKey()));
        return fragmentView;
    }

    /**
     * The server's key for this page.
     */
    protected String pageKey() {
        return "resources";
    }

    /**
     * Returns the raw body, or null when the request fails.
     */
    private class ResourcesQueryTask extends AsyncTask<URL, Void, String> {

        @Override
        protected String doInBackground(URL... params) {
            try {
                return NetworkManager.getResponseFromHttpUrl(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // A failed fetch leaves the WebView as it was.
            if (response != null) {
                try {
                    String content = new JSONObject(response).getString("msg");
                    mResourcesWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
