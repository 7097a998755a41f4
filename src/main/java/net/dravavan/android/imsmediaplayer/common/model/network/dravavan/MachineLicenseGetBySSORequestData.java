/*
 * Wraps the SSO login data so that Gson nests it under the dto key of the request body. The
 * constructor stores the given object as is.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MachineLicenseGetBySSORequestData implements Serializable {

    @SerializedName("dto")
    public MachineSSOData mMachineAssetData;

    public MachineLicenseGetBySSORequestData(MachineSSOData data) {

        mMachineAssetData = data;
    }
}
