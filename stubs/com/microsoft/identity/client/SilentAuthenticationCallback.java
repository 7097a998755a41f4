// Stand-in for MSAL SilentAuthenticationCallback: result of a token request without UI.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
