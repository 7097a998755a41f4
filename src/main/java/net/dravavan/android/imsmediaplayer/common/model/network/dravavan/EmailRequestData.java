/*
 * Request body built through setters rather than a constructor. It holds an auth token, the
 * address list, the machine's name and application id, and optionally the player's local config,
 * media plan and assets. Gson writes each field under the key in its annotation.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

/**
 * Setters that are never called leave primitives at 0 or false and objects at null. Gson leaves
 * null fields out of the JSON by default, so an unset list, config or asset is simply absent.
 */
public class EmailRequestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;
    @SerializedName("emailList")
    private List<String> mEmails;
    @SerializedName("machineName")
    private String mMachineName;
    @SerializedName("machineApplicationId")
    private long mMachineApplicationId;
    @SerializedName("isMailLocalData")
    private boolean mIsMailLocalData;
    @SerializedName("localConfig")
    private PlayerConfig mLocalConfig;
    @SerializedName("localMediaplan")
    private List<MediaInfo> mLocalMediaplan;
    /**
     * This field reuses the MachineAsset type nested in AssetSaveRequestData, so its JSON shape
     * follows that class.
     */
    @SerializedName("localAssets")
    private AssetSaveRequestData.MachineAsset mLocalAssets;


    public void setAuthToken(double authToken) {
        this.mAuthToken = authToken;
    }

    public void setEmails(List<String> emailList) {
        this.mEmails = emailList;
    }

    public void setMachineName(String machineName) {
        this.mMachineName = machineName;
    }

    public void setMachineApplicationId(long machineApplicationId) {
        this.mMachineApplicationId = machineApplicationId;
    }

    public void setMailLocalData(boolean isMailLocalData) {
        this.mIsMailLocalData = isMailLocalData;
    }

    public void setLocalConfig(PlayerConfig mLocalConfig) {
        this.mLocalConfig = mLocalConfig;
    }

    public void setLocalMediaplan(List<MediaInfo> mediaplan) {
        this.mLocalMediaplan = mediaplan;
    }

    public void setLocalAssets(AssetSaveRequestData.MachineAsset machineAsset) {
        this.mLocalAssets = machineAsset;
    }
}
