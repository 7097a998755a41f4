/*
 * Request payload that carries an access token and a played-progress object to a save-progress
 * call. Gson writes both private fields under the keys accessToken and mediaPlayedProgress. The
 * values come only from the constructor, since the class has no setters or getters.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTSaveMediaPlayedProgressRequestData implements Serializable {

    private static final long serialVersionUID = 3612208237747178937L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("mediaPlayedProgress")
    private OTTMediaPlayedProgress mOTTMediaPlayedProgress;

    public OTTSaveMediaPlayedProgressRequestData(String accessToken, OTTMediaPlayedProgress ottMediaPlayedProgress) {
        this.mAccessToken = accessToken;
        this.mOTTMediaPlayedProgress = ottMediaPlayedProgress;
    }

}
