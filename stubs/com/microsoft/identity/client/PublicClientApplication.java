// Stand-in for MSAL PublicClientApplication: a sign-in service stand-in that contacts nothing. Interactive
// sign-in is refused (onCancel: nobody completed it) unless a test has called setStandInAccount(username);
// then it succeeds as that user, who becomes the signed-in account. getCurrentAccountAsync reports the
// signed-in account, signOut clears it, and a silent token request needs it. The signed-in account is
// process-wide, like MSAL's on-device cache. Callbacks run on the caller's thread before the call returns.
// The config file is neither required nor read.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

import java.io.File;

public class PublicClientApplication implements IPublicClientApplication {
    private static String standInUser;
    private static IAccount signedIn;

    PublicClientApplication() {
    }

    // Test-only: the user who completes interactive sign-in; null refuses sign-in and clears the signed-in account.
    public static synchronized void setStandInAccount(String username) {
        standInUser = username;
        if (username == null)
            signedIn = null;
    }

    // Test-only: username of the signed-in account, or null.
    public static synchronized String standInSignedInAccount() {
        return signedIn == null ? null : signedIn.getUsername();
    }

    public static void createSingleAccountPublicClientApplication(Context context, File configFile,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        listener.onCreated(new SingleAccount());
    }

    private static class SingleAccount extends PublicClientApplication implements ISingleAccountPublicClientApplication {

        @Override
        public void getCurrentAccountAsync(CurrentAccountCallback callback) {
            callback.onAccountLoaded(current());
        }

        @Override
        public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
            boolean alreadySignedIn;
            IAccount account = null;
            synchronized (PublicClientApplication.class) {
                alreadySignedIn = signedIn != null;
                if (!alreadySignedIn && standInUser != null)
                    signedIn = account = new Account(standInUser);
            }
            if (alreadySignedIn)
                callback.onError(new MsalException("invalid_parameter", "An account is already signed in."));
            else if (account == null)
                callback.onCancel();
            else
                callback.onSuccess(new Result(account));
        }

        @Override
        public void signOut(SignOutCallback callback) {
            IAccount account;
            synchronized (PublicClientApplication.class) {
                account = signedIn;
                signedIn = null;
            }
            if (account == null)
                callback.onError(new MsalException("no_current_account", "There is no signed-in account."));
            else
                callback.onSignOut();
        }

        @Override
        public void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback) {
            IAccount account = current();
            if (account == null)
                callback.onError(new MsalException("no_current_account", "There is no signed-in account."));
            else
                callback.onSuccess(new Result(account));
        }

        private static IAccount current() {
            synchronized (PublicClientApplication.class) {
                return signedIn;
            }
        }
    }

    private static class Account implements IAccount {
        private final String username;

        Account(String username) {
            this.username = username;
        }

        @Override
        public String getUsername() {
            return username;
        }
    }

    private static class Result implements IAuthenticationResult {
        private final IAccount account;

        Result(IAccount account) {
            this.account = account;
        }

        @Override
        public String getAccessToken() {
            return "stand-in-token-" + account.getUsername();
        }

        @Override
        public IAccount getAccount() {
            return account;
        }
    }
}
