// Stand-in for MSAL IPublicClientApplication: holds the listener type for creating a single-account app.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IPublicClientApplication {

    interface ISingleAccountApplicationCreatedListener {
        void onCreated(ISingleAccountPublicClientApplication application);

        void onError(MsalException exception);
    }
}
