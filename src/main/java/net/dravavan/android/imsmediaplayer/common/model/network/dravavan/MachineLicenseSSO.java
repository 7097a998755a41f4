/*
 * Holds the result of the SSO licence lookup: the machine name, an error message and the auth
 * token. The token is a double, like the authToken fields the requests send.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MachineLicenseSSO implements Serializable {

    @SerializedName("MachineName")
    public String mMachineName;

    @SerializedName("ErrorMessage")
    public String mErrorMessage;

    @SerializedName("OmniAuthToken")
    public double mAuthToken;
}
