/*
 * Describes one media file's state on a machine: which media and machine application it belongs
 * to, and whether the file is local. It also records when the file last played and started, and
 * the media block, playblock and channel it played in. MediaFileStatusRequestData sends instances
 * alone or in a list, and Gson writes each field under its annotated key. Every field has a getter
 * and setter, so an instance can still be changed after construction.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MediaFileStatus implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 3161058437482527598L;

    @SerializedName("MediaID")
    private long mMediaID;

    @SerializedName("MachineApplicationID")
    private long mMachineApplicationID;

    @SerializedName("IsLocal")
    private boolean mIsLocal;

    /**
     * This is a Joda DateTime, and it is null when the short constructor was used.
     */
    @SerializedName("LastPlayed")
    private DateTime mLastPlayed;

    @SerializedName("IsPlayIncrement")
    private boolean mIsPlayIncrement;

    @SerializedName("StartTime")
    private DateTime mStartTime;

    /**
     * This id and the two below are int, while the media and machine application ids above are
     * long.
     */
    @SerializedName("MediaBlockID")
    private int mMediaBlockID;

    @SerializedName("PlayblockID")
    private int mPlayblockID;

    @SerializedName("ChannelID")
    private int mChannelID;

    /**
     * Short form for a plain status report. It delegates with no play times, isPlayIncrement
     * false, and block, playblock and channel ids of 0. For example, new MediaFileStatus(7, 42,
     * true) gives machine application 7, media 42 and local true, with everything else at those
     * defaults.
     */
    public MediaFileStatus(long machineApplicationId, long mediaId, boolean isLocal) {

        this(machineApplicationId, mediaId, isLocal, null, false, null, 0, 0, 0);
    }

    /**
     * The machine application id comes before the media id here, the reverse of the field order.
     * Both are long, so swapped arguments compile without error and send the wrong ids.
     */
    public MediaFileStatus(long machineApplicationId, long mediaId, boolean isLocal,
                           DateTime lastPlayed, boolean isPlayIncrement, DateTime startTime,
                           int mediaBlockID, int playblockID, int channelID) {

        this.mMachineApplicationID = machineApplicationId;
        this.mMediaID = mediaId;
        this.mIsLocal = isLocal;
        this.mLastPlayed = lastPlayed;
        this.mIsPlayIncrement = isPlayIncrement;
        this.mStartTime = startTime;
        this.mMediaBlockID = mediaBlockID;
        this.mPlayblockID = playblockID;
        this.mChannelID = channelID;
    }

    public long getMachineApplicationID() {
        return mMachineApplicationID;
    }

    public void setMachineApplicationID(long mMachineApplicationID) {
        this.mMachineApplicationID = mMachineApplicationID;
    }

    public long getMediaID() {
        return mMediaID;
    }

    public void setMediaID(long mMediaID) {
        this.mMediaID = mMediaID;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setLocal(boolean mIsLocal) {
        this.mIsLocal = mIsLocal;
    }

    public DateTime getLastPlayed() {
        return mLastPlayed;
    }

    public void setLastPlayed(DateTime mLastPlayed) {
        this.mLastPlayed = mLastPlayed;
    }

    public boolean isPlayIncrement() {
        return mIsPlayIncrement;
    }

    public void setPlayIncrement(boolean mIsPlayIncrement) {
        this.mIsPlayIncrement = mIsPlayIncrement;
    }

    public DateTime getStartTime() {
        return mStartTime;
    }

    public void setStartTime(DateTime mStartTime) {
        this.mStartTime = mStartTime;
    }

    public int getMediaBlockID() {
        return mMediaBlockID;
    }

    public void setMediaBlockID(int mMediaBlockID) {
        this.mMediaBlockID = mMediaBlockID;
    }

    public int getPlayblockID() {
        return mPlayblockID;
    }

    public void setPlayblockID(int mPlayblockID) {
        this.mPlayblockID = mPlayblockID;
    }

    public int getChannelID() {
        return mChannelID;
    }

    public void setChannelID(int mChannelID) {
        this.mChannelID = mChannelID;
    }
}
