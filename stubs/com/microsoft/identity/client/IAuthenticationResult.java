// Stand-in for MSAL IAuthenticationResult: the token and account of a successful sign-in or token request.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
