/*
 * Request body asking for monitoring to be disabled for a duration, sent along with an auth token.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisableMonitorRequestData extends TokenRequestData implements Serializable {

    private static final long serialVersionUID = -6606525996417805381L;

    /**
     * No bounds are checked, so zero or negative durations are sent as given.
     */
    @SerializedName("duration")
    private long mDuration;

    public DisableMonitorRequestData(double authToken, long duration) {
        super(authToken);
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }
}
