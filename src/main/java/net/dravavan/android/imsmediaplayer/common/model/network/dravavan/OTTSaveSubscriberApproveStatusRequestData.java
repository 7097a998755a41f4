/*
 * Request body pairing an access token with an access code, written by Gson under the keys
 * accessToken and accessCode for the approve-status save.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTSaveSubscriberApproveStatusRequestData implements Serializable {

    private static final long serialVersionUID = -5781371499096186538L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("accessCode")
    private String mAccessCode;

    public OTTSaveSubscriberApproveStatusRequestData(String accessToken, String accessCode) {
        this.mAccessToken = accessToken;
        this.mAccessCode = accessCode;
    }
}
