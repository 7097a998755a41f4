/*
 * Records one playback of a media file: the machine application, the start and end times, and the
 * media, media block, playblock and channel it played in. The constructor fixes all values without
 * checks, and Gson writes them under the annotated keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MediaPlayedRequestData implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 4363083600757595769L;

    @SerializedName("machineApplicationId")
    private long mMachineApplicationId;

    /**
     * These are Joda DateTime values. Nothing here requires endTime to follow startTime, or either
     * of them to be non-null.
     */
    @SerializedName("startTime")
    private DateTime mStartTime;

    @SerializedName("endTime")
    private DateTime mEndTime;

    @SerializedName("mediaId")
    private long mMediaId;

    /**
     * All ids here are long, whereas MediaFileStatus keeps its block and channel ids as int, so
     * copying values from there widens them without loss.
     */
    @SerializedName("mediaBlockId")
    private long mMediaBlockId;

    @SerializedName("playBlockId")
    private long mPlayBlockId;

    @SerializedName("channelId")
    private long mChannelId;

    public MediaPlayedRequestData(long machineApplicationId, DateTime startTime,
                                  DateTime endTime, long mediaId, long mediaBlockId,
                                  long playBlockId, long channelId) {

        this.mMachineApplicationId = machineApplicationId;
        this.mStartTime = startTime;
        this.mEndTime = endTime;
        this.mMediaId = mediaId;
        this.mMediaBlockId = mediaBlockId;
        this.mPlayBlockId = playBlockId;
        this.mChannelId = channelId;
    }
}
