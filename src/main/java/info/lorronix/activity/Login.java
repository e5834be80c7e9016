/*
 * Reads an account and password, refuses an empty field, and runs SignInTask, which sends both to
 * the server off the UI thread. The sign-in button is disabled from the click until the task's
 * onPostExecute, so a second click cannot start another request while one is pending. A reply
 * whose "code" is "ok" has its nested "object" profile copied field by field into a
 * DataScienceUser, saved through DataBaseManager, and the activity finishes. Every other outcome,
 * including no response or unreadable JSON, re-enables the button and shows a toast.
 */
package info.lorronix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import info.lorronix.R;
import info.lorronix.entity.DataScienceUser;
import info.lorronix.manager.DataBaseManager;
import info.lorronix.manager.NetworkManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with an account and password, stores the returned profile as the current user and
 * goes back; a refused sign-in shows the server's message and stays.
 */
public class Login extends AppCompatActivity {

    private EditText mAccount;
    private EditText mPassword;
    private Button mSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle("Sign in");
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAccount = findViewById(R.id.login_account);
        mPassword = findViewById(R.id.login_password);
        mSignIn = findViewById(R.id.login_button);

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the account is trimmed: "  bob " is sent as "bob", while spaces typed in
                // the password are kept.
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString();
                // An empty field is marked on the field itself and no request is sent.
                if (TextUtils.isEmpty(account)) {
                    mAccount.setError("Please enter your account");
                    return;
                }
                // Checked only once the account passes, so one click shows at most one field
                // error.
                if (TextUtils.isEmpty(password)) {
                    mPassword.setError("Please enter your password");
                    return;
                }
                // Disabled before the task starts; onPostExecute turns it back on.
                mSignIn.setEnabled(false);
                new SignInTask(account, password).execute();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen and returns to the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the account and password to the server; on "ok" the profile in "object" is stored,
     * otherwise "msg" is shown.
     */
    public class SignInTask extends AsyncTask<Void, Void, String> {
        private String account;
        private String password;

        public SignInTask(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The URL is built on the background thread from the values captured when the task was
            // created.
            URL signInUrl = NetworkManager.buildUrlForSignInQuery(account, password);
            try {
                // The raw response text is returned; an IOException is printed and null is
                // returned, which onPostExecute treats as a failure.
                return NetworkManager.getResponseFromHttpUrl(signInUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Re-enabled before anything else, so every outcome below lets the user try again.
            mSignIn.setEnabled(true);
            // Kept when the response is null, is not valid JSON, or lacks "msg" or any profile
            // field.
            String message = "Sign in failed, please try again!";
            if (s != null) {
                try {
                    JSONObject result = new JSONObject(s);
                    // String.valueOf accepts any JSON type for "code"; only the exact text "ok"
                    // counts as success.
                    if (String.valueOf(result.get("code")).equals("ok")) {
                        // "object" is turned to text and parsed again, which works whether the
                        // server sends a nested object or a string holding JSON.
                        JSONObject profile = new JSONObject(String.valueOf(result.get("object")));
                        DataScienceUser user = new DataScienceUser();
                        // Each of these getters throws JSONException when its key is missing; the
                        // catch below then shows the default message and no user is stored.
                        user.setId(profile.getLong("id"));
                        user.setUserName(profile.getString("userAccount"));
                        user.setFirstName(profile.getString("firstName"));
                        user.setLastName(profile.getString("lastName"));
                        user.setAffiliation(profile.getString("affiliation"));
                        user.setDepartment(profile.getString("department"));
                        user.setOccupation(profile.getString("occupation"));
                        user.setPosition(profile.getString("position"));
                        user.setResearchField(profile.getString("researchField"));
                        user.setInterestCategory(profile.getString("interestCategory"));
                        user.setPhone(profile.getString("phone"));
                        user.setCity(profile.getString("city"));
                        user.setCountry(profile.getString("country"));
                        // The user is stored before the toast and finish, so the screen closes
                        // only after a complete profile was saved.
                        DataBaseManager.setUserInformation(user);
                        Toast.makeText(Login.this, "Successfully sign in!", Toast.LENGTH_LONG).show();
                        finish();
                        // Returning here skips the failure toast at the end.
                        return;
                    }
                    // Any code other than "ok" shows the server's own "msg" text.
                    message = result.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
        }
    }
}
