/*
 * Request body sending an auth token with one int mediaID; both are fixed in the constructor.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DBDrmInfoByMediaRequestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("mediaID")
    private int mMediaID;

    public DBDrmInfoByMediaRequestData(double mAuthToken, int mMediaID) {
        this.mAuthToken = mAuthToken;
        this.mMediaID = mMediaID;
    }

}
