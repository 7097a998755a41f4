/*
 * Token response that Gson fills from token_type, access_token and refresh_token. It is read-only:
 * the class has getters but no setters or constructor arguments.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicAuthorizeResult implements Serializable {

    @SerializedName("token_type")
    private String mTokenType;

    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    public String getTokenType() {
        return mTokenType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
