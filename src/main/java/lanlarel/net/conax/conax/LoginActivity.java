/*
 * Shows a login screen that signs the user into the portal and then registers this device with the
 * account. A button click reads the two text fields and calls login. Only the login success
 * callback starts the device registration, so the two portal calls always run in that order. Each
 * failure path logs, shows a long toast and hides the progress view. The progress view stays
 * visible from the click until either the add-device success or any failure ends the chain.
 */
package lanlarel.net.conax.conax;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lanlarel.net.conax.R;
import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.connect.ConnectPortal;

public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    /**
     * Set in onCreate, before the button listener can ever fire, so attemptLogin can use it
     * without a null check.
     */
    private Portal portal;
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private View mProgressView;
    /**
     * Built once from this Activity and passed to both login and addDevice, so both calls describe
     * the same device object.
     */
    private DrmDeviceInformation drmDeviceInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mProgressView = findViewById(R.id.login_progress);
        mUsernameEditText = (EditText) findViewById(R.id.username);
        mPasswordEditText = (EditText) findViewById(R.id.password);

        // The fields start filled in, so the button works without typing, and any edit replaces
        // these values before attemptLogin reads them.
        mUsernameEditText.setText("demo_portal_user");
        mPasswordEditText.setText("PASSWORD_PLACEHOLDER");
        portal = ConnectPortal.getInstance();
        drmDeviceInformation = new DrmDeviceInformation(this);
    }

    private void attemptLogin() {
        // Progress is shown before the asynchronous call. Each callback below hides it again,
        // except login success, which passes that duty to addCurrentDeviceToAccount.
        showProgress(true);
        // Read at click time; empty fields are passed on as empty strings with no check.
        final String username = mUsernameEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();
        portal.login(username, password, drmDeviceInformation, new Portal.PortalCallback<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                Log.i(TAG, "Login to Portal was successful");
                addCurrentDeviceToAccount();
            }

            @Override
            public void onServiceError(int httpCode, String message) {
                // For example, HTTP 401 with message "denied" becomes "Portal login failure (http
                // 401) - denied".
                final String formattedMessage = String.format("Portal login failure (http %d) - %s", httpCode, message);
                Log.e(TAG, formattedMessage);
                // The toast and showProgress touch UI, so these callbacks must arrive on a thread
                // allowed to do that.
                Toast.makeText(getBaseContext(), formattedMessage, Toast.LENGTH_LONG).show();
                showProgress(false);

            }

            @Override
            public void onNetworkError(Throwable t) {
                Log.e(TAG, "Network error during portal login", t);
                Toast.makeText(getBaseContext(), "Failure, network error " + t.getMessage(), Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });
    }

    /**
     * Runs only after login has reported success, and it ends the progress shown by attemptLogin.
     */
    private void addCurrentDeviceToAccount() {
        portal.addDevice(drmDeviceInformation, new Portal.PortalCallback<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                Log.i(TAG, "Device added successfully to OTT account");
                showProgress(false);
            }

            @Override
            public void onServiceError(int httpCode, String message) {
                final String formattedMessage = String.format("Cannot add device to Portal (http %d) - %s", httpCode, message);
                Log.e(TAG, formattedMessage);
                Toast.makeText(getBaseContext(), formattedMessage, Toast.LENGTH_LONG).show();
                showProgress(false);
            }

            @Override
            public void onNetworkError(Throwable t) {
                Log.e(TAG, "Network error during add device", t);
                Toast.makeText(getBaseContext(), "Failure, network error " + t.getMessage(), Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });
    }

    private void showProgress(final boolean show) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
