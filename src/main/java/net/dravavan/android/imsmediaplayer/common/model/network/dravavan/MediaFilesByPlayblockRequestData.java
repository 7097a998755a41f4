/*
 * Asks for the media files of one playblock. Three boolean flags, sent as includeActive,
 * includeExpired and includeFuture, select which files the answer covers, and the auth token goes
 * with them.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaFilesByPlayblockRequestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;

    /**
     * Gson writes exactly this capitalized spelling, PlayblockId, whatever the Java field is
     * named.
     */
    @SerializedName("PlayblockId")
    private int mPlayblockId;

    @SerializedName("includeActive")
    private boolean mIncludeActive;

    @SerializedName("includeExpired")
    private boolean mIncludeExpired;

    @SerializedName("includeFuture")
    private boolean mIncludeFuture;

    public MediaFilesByPlayblockRequestData(double authToken, int playblockId, boolean includeActive, boolean includeExpired, boolean includeFuture) {
        this.mAuthToken = authToken;
        this.mPlayblockId = playblockId;
        this.mIncludeActive = includeActive;
        this.mIncludeExpired = includeExpired;
        this.mIncludeFuture = includeFuture;
    }
}
