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
 * Shows the scientists page: the HTML that the server keeps under the page key "scientists", fetched
 * once per view creation.
 */
public class ScientistsFragment extends Fragment {

    private static final String TYPE_SCIENTISTS = "scientists";

    private WebView mScientistsWebView;

    public ScientistsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_left_scientists, null);
        mScientistsWebView = (WebView) fragmentView.findViewById(R.id.scientists_web);
        new ScientistsQueryTask().execute(NetworkManager.buildUrlForOtherInformationQuery(TYPE_SCIENTISTS));
        return fragmentView;
    }

    /**
     * Returns the raw body, or null when the request fails.
     */
    private class ScientistsQueryTask extends AsyncTask<URL, Void, String> {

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
                    mScientistsWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
