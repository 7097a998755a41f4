/*
 * Reports, for one machine application, how many media plan files there are and how many are
 * missing, plus an active flag, as a JSON request body.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaPlanFilesStatusRequestData implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -2934285515001833459L;

    @SerializedName("machineApplicationId")
    private long mMachineApplicationId;

    @SerializedName("active")
    private boolean mActive;

    /**
     * Both counts are sent as given; nothing here checks that missingFiles is at most totalFiles
     * or that either is non-negative.
     */
    @SerializedName("totalFiles")
    private int mTotalFiles;

    @SerializedName("missingFiles")
    private int mMissingFiles;

    public MediaPlanFilesStatusRequestData(long machineApplicationId, boolean active, int totalFiles, int missingFiles) {

        this.mMachineApplicationId = machineApplicationId;
        this.mActive = active;
        this.mTotalFiles = totalFiles;
        this.mMissingFiles = missingFiles;
    }
}
