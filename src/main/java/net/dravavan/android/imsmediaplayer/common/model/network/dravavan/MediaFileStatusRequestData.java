/*
 * Request body for reporting media file statuses. The constructor chooses one of two shapes: a
 * single status with no token, or a token with a list of statuses.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MediaFileStatusRequestData implements Serializable {

    @SerializedName("mediaFileStatus")
    private MediaFileStatus mMediaFileStatus;

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("mediaFileStatuses")
    private List<MediaFileStatus> mMediaFileStatuses;

    /**
     * Single-status form, with the token 0 and the list null. The token is a primitive double, so
     * it is still written, as 0.
     */
    public MediaFileStatusRequestData(MediaFileStatus mediaFileStatus) {
        this(mediaFileStatus, 0, null);
    }

    /**
     * List form, with the single status null. The list is stored by reference, so later edits to
     * it show up in whatever is serialized afterwards.
     */
    public MediaFileStatusRequestData(double authToken, List<MediaFileStatus> mediaFileStatuses) {
        this(null, authToken, mediaFileStatuses);
    }

    public MediaFileStatusRequestData(MediaFileStatus mediaFileStatus, double authToken, List<MediaFileStatus> mediaFileStatuses) {

        this.mMediaFileStatus = mediaFileStatus;
        this.mAuthToken = authToken;
        this.mMediaFileStatuses = mediaFileStatuses;
    }
}
