/*
 * Request body carrying a Facebook access token, written by Gson under the fbAccessToken key; the
 * token is stored as given, with no checks.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookLoginRequestData implements Serializable {
    @SerializedName("fbAccessToken")
    private String mFbAccessToken;

    public FacebookLoginRequestData(String fbAccessToken) {
        mFbAccessToken = fbAccessToken;
    }

    public String getFbAccessToken() {
        return mFbAccessToken;
    }
}
