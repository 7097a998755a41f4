/*
 * Holds the parsed SSO licence lookup response. Gson reads its single result object from the
 * annotated key, and the getter returns it, or null when that key was absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MachineLicenseGetBySSOResultData implements Serializable {

    @SerializedName("DB_MachineLicenceGetBySSOResult")
    public MachineLicenseSSO mMachineGetBySSOResult;

    public MachineLicenseSSO getMachineSSOData() {
        return mMachineGetBySSOResult;
    }
}
