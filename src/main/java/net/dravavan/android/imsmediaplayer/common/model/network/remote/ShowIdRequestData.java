/*
 * Request body that adds a show_id flag and a duration to the auth token kept by TokenRequestData.
 * Gson also writes fields inherited from superclasses, so the JSON holds auth_token next to
 * show_id and duration.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowIdRequestData extends TokenRequestData implements Serializable {   

    @SerializedName("show_id")
    private boolean mShowId;
    @SerializedName("duration")
    private long mDuration;
    
    public ShowIdRequestData(double authToken, boolean showId, long duration) {
        super(authToken);
        mShowId = showId;
        mDuration = duration;
    }
    
    public boolean getShowId() {
        return mShowId;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The duration is the one value that can change after construction. The token and the show_id
     * flag are fixed by the constructor.
     */
    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }
}
