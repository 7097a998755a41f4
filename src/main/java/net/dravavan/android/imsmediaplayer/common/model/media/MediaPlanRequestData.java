/*
 * Holds a channel id and a machine application id, which Gson writes as "channelId" and
 * "machineApplicationId". Both are set in the constructor and only read afterwards.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaPlanRequestData implements Serializable {

    @SerializedName("channelId")
    private long mChanelId;
    @SerializedName("machineApplicationId")
    private long mMachineApplicationId;

    public MediaPlanRequestData(long chanelId, long machineApplicationId) {
        mChanelId = chanelId;
        mMachineApplicationId = machineApplicationId;
    }

    public long getChanelId() {
        return mChanelId;
    }

    public long getMachineApplicationId() {
        return mMachineApplicationId;
    }
}
