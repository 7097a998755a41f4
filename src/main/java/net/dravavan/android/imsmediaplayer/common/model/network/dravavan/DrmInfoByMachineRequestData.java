/*
 * Request body pairing an auth token with a machine name, written as authToken and machineName.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no getters, Gson reflection is what reads these private fields.
 */
public class DrmInfoByMachineRequestData implements Serializable{

    @SerializedName("authToken")
    private double mAuthToken;
    @SerializedName("machineName")
    private String mMachineName;

    public DrmInfoByMachineRequestData(double mAuthToken, String mMachineName ) {
        this.mAuthToken = mAuthToken;
        this.mMachineName = mMachineName;
    }

}
