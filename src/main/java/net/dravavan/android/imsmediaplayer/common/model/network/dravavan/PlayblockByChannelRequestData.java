/*
 * Request body asking for a channel's playblocks with a numeric auth token, a channel ID and a
 * member ID; Gson writes the three values under authToken, channelId and memberId.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayblockByChannelRequestData implements Serializable {

    private static final long serialVersionUID = 4113272116710429220L;

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("channelId")
    private int mChannelId;

    @SerializedName("memberId")
    private int mMemberId;

    public PlayblockByChannelRequestData(double authToken, int channelId, int memberId) {
        this.mAuthToken = authToken;
        this.mChannelId = channelId;
        this.mMemberId = memberId;
    }
}
