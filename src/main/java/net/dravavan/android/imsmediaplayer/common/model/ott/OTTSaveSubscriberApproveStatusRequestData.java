/*
 * Request payload that pairs an access token with an access code for saving a subscriber's approve
 * status. Both private fields are set only by the constructor and are read solely by Gson, under
 * accessToken and accessCode.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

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
