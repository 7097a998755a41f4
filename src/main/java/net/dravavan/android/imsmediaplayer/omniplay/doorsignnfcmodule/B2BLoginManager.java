/*
 * Runs an interactive MSAL single-account sign-in and reports the result to an IB2BLogin listener.
 * The init method wipes app data and cookies. It writes an MSAL JSON configuration to the internal
 * configuration directory, with a redirect URI built from the app's signing certificate hash. It
 * then creates the client application from that file and loads the current account. With no cached
 * account it opens sign-in; with one it signs out first and reopens sign-in. A successful sign-in
 * is followed by a silent token request for the default Graph scope, whose result reaches
 * onB2BLoginSuccess. Every callback reuses the activity and listener stored by init.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;

import net.dravavan.android.imsmediaplayer.common.model.AzureB2BOffice365LoginConfig;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * Process-wide singleton holding the MSAL client, the activity that hosts the sign-in UI, and the
 * listener that receives every outcome.
 */
public class B2BLoginManager {
    private static B2BLoginManager sInstance;
    private ISingleAccountPublicClientApplication mOffice365App;
    private IAccount mAccount;
    private IB2BLogin ib2BLogin;
    private Activity activity;
    /**
     * Requested at interactive sign-in only; the silent token request that follows uses
     * office365DefaultScope instead.
     */
    private String[] office365Scopes = {"user.read"};
    /**
     * Authority passed to acquireTokenSilentAsync; it is the same value written as the single
     * authority in the configuration file.
     */
    private String officeAuthority = "https://login.microsoftonline.com/common";
    private String[] office365DefaultScope = {"https://graph.microsoft.com/.default"};
    private String office365Token;

    /**
     * Lazily creates the shared instance. After dispose clears it, the next call builds a fresh
     * instance with no client application.
     */
    public static B2BLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new B2BLoginManager();
        }
        return sInstance;
    }

    /**
     * Must be called with the activity that will host the sign-in UI. Failures end in
     * onB2BLoginError rather than an exception, including anything thrown synchronously, which the
     * outer catch turns into a message.
     */
    public void initB2BPublicClientApplicationAndLoadOffice365Account(Activity activity, IB2BLogin ib2BLogin) {
        try {
            this.activity = activity;
            this.ib2BLogin = ib2BLogin;

            // Runs on every call, also when the client application already exists and is reused.
            Utils.clearApplicationData(activity);
            Utils.clearCookies(activity);

            // The client application is built once per instance; later calls go straight to
            // loading the account.
            if (mOffice365App == null) {
                AzureB2BOffice365LoginConfig azureB2BOffice365LoginConfig = new AzureB2BOffice365LoginConfig();
                // Gson serializes these fields into the MSAL configuration file below, so the JSON
                // key names come from AzureB2BOffice365LoginConfig.
                azureB2BOffice365LoginConfig.setClientID("YOUR_AZURE_CLIENT_ID");
                azureB2BOffice365LoginConfig.setAuthorizationUserAgent("WEBVIEW");
                azureB2BOffice365LoginConfig.setAccountMode("SINGLE");
                azureB2BOffice365LoginConfig.setBrokerRedirectURIRegistered(true);

                AzureB2BOffice365LoginConfig.Authorities authorities = new AzureB2BOffice365LoginConfig.Authorities();
                authorities.setAuthorityURL("https://login.microsoftonline.com/common");
                authorities.setType("AAD");
                ArrayList<AzureB2BOffice365LoginConfig.Authorities> authoritiesArrayList = new ArrayList<>();
                authoritiesArrayList.add(authorities);
                azureB2BOffice365LoginConfig.setAuthorities(authoritiesArrayList);

                // An empty result means the certificate hash could not be computed, and the client
                // is then never created.
                String redirectURI = buildRedirectURIWithAppSignature();
                if (TextUtils.isEmpty(redirectURI)) {
                    L.i("initB2BPublicClientApplicationAndLoadOffice365Account:: Error in building redirect uri ");
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginError("Error in building redirect uri");
                    }
                } else {
                    azureB2BOffice365LoginConfig.setRedirectURI(redirectURI);

                    File azureB2BOffice365ConfigFile = null;
                    FileWriter writer;
                    try {
                        // MSAL reads its configuration from a file, so the object is written as
                        // JSON to a fixed file name that each init overwrites.
                        azureB2BOffice365ConfigFile = new File(FileUtils.getInternalConfigurationDirectory(), "azure_b2b_office_365_config.json");
                        writer = new FileWriter(azureB2BOffice365ConfigFile);
                        writer.write(new Gson().toJson(azureB2BOffice365LoginConfig));
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        L.i("initB2BPublicClientApplicationAndLoadOffice365Account:: Error in writing redirect uri in file");
                        if (ib2BLogin != null) {
                            ib2BLogin.onB2BLoginError("Error in writing redirect uri in file: " + e.getMessage());
                        }
                        // Without the file the client application cannot be created, so the flow
                        // stops after reporting.
                        return;
                    }
                    // Creation is asynchronous. On success the client is stored and account
                    // loading continues; a null application or an MsalException is reported to the
                    // listener.
                    PublicClientApplication.createSingleAccountPublicClientApplication(activity, azureB2BOffice365ConfigFile, new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            if (application != null) {
                                mOffice365App = application;
                                loadOffice365Account();
                            } else {
                                L.i("Error:: getting B2B application object");
                                if (ib2BLogin != null) {
                                    ib2BLogin.onB2BLoginError("Error in getting B2B application object");
                                }
                            }
                        }

                        @Override
                        public void onError(MsalException e) {
                            L.i("Error:: createSingleAccountPublicClientApplication:: " + e.getMessage());
                            if (ib2BLogin != null) {
                                ib2BLogin.onB2BLoginError("Error in create SingleAccountPublicClientApplication: " + e.getMessage());
                            }
                        }
                    });
                }
            } else {
                loadOffice365Account();
            }
        } catch (Exception ex) {
            L.i("Error in initializing SSO Objects " + ex.getMessage());
            if (ib2BLogin != null) {
                ib2BLogin.onB2BLoginError("Error in initializing SSO Objects: " + ex.getMessage());
            }
        }
    }

    /*
     * Load the current Office 365 account,
     * if there is no account perform interactive login flow, otherwise sign out and reopen the login
     */
    private void loadOffice365Account() {
        // The current-account lookup ends in one of three callbacks, and each one opens sign-in,
        // signs out, or reports an error.
        mOffice365App.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                try {
                    L.d("Success");
                    if (activeAccount == null) {
                        mOffice365App.signIn(Objects.requireNonNull(activity), null, office365Scopes, getAuthInteractiveOffice365Callback());
                    } else {
                        // Signing out with reopen set to true means a cached account is never
                        // reused. The user always ends at a fresh interactive sign-in.
                        signOutOffice365User(true);
                    }
                } catch (Exception e) {
                    L.d("1: Error in loading office365 account + " + e.getMessage());
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginError("1: Error in loading office365 account. " + e.getMessage());
                    }
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                try {
                    L.d("Success");
                    // Only a change to no account opens sign-in; a switch to another account does
                    // nothing here.
                    if(currentAccount == null) {
                        mOffice365App.signIn(Objects.requireNonNull(activity), null, office365Scopes, getAuthInteractiveOffice365Callback());
                    }
                } catch (Exception e) {
                    L.d("2: Error in loading office365 account + " + e.getMessage());
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginError("2: Error in loading office365 account. " + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(MsalException exception) {
                // A failure to read the current account still falls back to interactive sign-in,
                // and the listener is not told about the error.
                mOffice365App.signIn(Objects.requireNonNull(activity), null, office365Scopes, getAuthInteractiveOffice365Callback());
                L.d("3: Error in loading office365 account + " + exception.getMessage());
            }
        });
    }

    /*
     * Callback used for Interactive login.
     * If login succeeded then do acquireTokenSilent
     */
    private AuthenticationCallback getAuthInteractiveOffice365Callback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                L.d("Success");
                if (authenticationResult != null) {
                    // Interactive success does not deliver a token itself. A silent request for
                    // the default scope follows, and its callback reports the token.
                    mOffice365App.acquireTokenSilentAsync(office365DefaultScope, officeAuthority, getAuthSilentCallback(mAccount));
                } else {
                    L.i("Error in getting social sign in authorization. Please try again. Please make sure you have a SignageSuite account.OK");
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginError("1: Error in getting social sign in authorization.");
                    }
                }
            }

            @Override
            public void onError(MsalException exception) {
                L.i("Error in getting social sign in authorization. Please try again. Please make sure you have a SignageSuite account.");
                if (ib2BLogin != null) {
                    ib2BLogin.onB2BLoginError("2: Error in getting social sign in authorization." + exception.getMessage());
                }
            }

            @Override
            public void onCancel() {
                L.d("User cancelled the login");
                if (ib2BLogin != null) {
                    // The two-argument overload flags user cancellation so the listener can tell
                    // it apart from a real failure.
                    ib2BLogin.onB2BLoginError("User cancelled the login", true);
                }
            }
        };
    }

    /**
     * Last step of the login chain. A non-null result gives onB2BLoginSuccess with the access
     * token and account username; a null result or an MsalException gives onB2BLoginError.
     */
    private SilentAuthenticationCallback getAuthSilentCallback(IAccount account) {
        return new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                L.d("Successfully authenticated");
                if (authenticationResult == null) {
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginError("User not found in 365");
                    }
                } else {
                    if (ib2BLogin != null) {
                        ib2BLogin.onB2BLoginSuccess(authenticationResult.getAccessToken(), authenticationResult.getAccount().getUsername());
                    }
                }
            }

            @Override
            public void onError(MsalException exception) {
                L.d("Authentication failed: " + exception.toString());
                if (ib2BLogin != null) {
                    ib2BLogin.onB2BLoginError("Authentication failed! " + exception.getMessage());
                }
            }
        };
    }

    /*
     * Builds the msauth redirect URI from the base64 encoded SHA hash of the app signature
     */
    private String buildRedirectURIWithAppSignature() {
        // Stays empty when the package has no signatures or any step throws; the caller treats
        // empty as failure.
        String url = "";
        try {
            PackageInfo info;
            String packageName = PlayerApp.getInstance().getPackageName();
            // GET_SIGNATURES fills info.signatures, and only the first signature is hashed.
            info = PlayerApp.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures.length > 0) {
                final Signature signature = info.signatures[0];
                final MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final String signatureHash = Base64.encodeToString(md.digest(),
                        Base64.NO_WRAP);
                L.i("signatureHash: " + signatureHash);
                url = new Uri.Builder().scheme("msauth").authority(packageName).appendPath(signatureHash).build().toString();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            L.e("Unexpected error in verifyRedirectUriWithAppSignature()", e);
        } catch (Exception e) {
            L.e("error in verifyRedirectUriWithAppSignature()", e);
        }
        return url;
    }

    /**
     * Plain sign-out that does not reopen the sign-in window.
     */
    public void signOutOffice365User() {
        signOutOffice365User(false);
    }

    /*
     * Removes the signed-in account and cached tokens from this app
    */
    public void signOutOffice365User(final boolean isReOpenLoginWindow) {
        // Without a client application there is nothing to sign out, so the listener gets an error
        // instead.
        if (mOffice365App == null) {
            if (ib2BLogin != null) {
                ib2BLogin.onB2BLoginError("Account not found!");
            }
            return;
        }

        mOffice365App.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                // Clears the cached account. With the reopen flag set, as loadOffice365Account
                // does, interactive sign-in restarts on the stored activity.
                mAccount = null;
                if (isReOpenLoginWindow) {
                    mOffice365App.signIn(Objects.requireNonNull(activity), null, office365Scopes, getAuthInteractiveOffice365Callback());
                }
            }

            @Override
            public void onError(MsalException exception) {
                // Sign-out errors are only logged. A reopen requested by loadOffice365Account then
                // does not happen, and the listener hears nothing.
                L.d("Error in sigining out user." + exception.getMessage());
            }
        });

    }

    /**
     * Drops only the static reference. This object keeps its client, activity and listener, so
     * callbacks still pending can reach them.
     */
    public void dispose() {
        sInstance = null;
    }
}
