/*
 * Request body pairing a machine name with a password under machineName and password; both are set
 * only in the constructor, and no method changes them later.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthMobilePasswordRequestData implements Serializable {

    @SerializedName("machineName")
    private String mMachineName;

    @SerializedName("password")
    private String mPassword;

    public AuthMobilePasswordRequestData(String machineName, String password) {
        this.mMachineName = machineName;
        this.mPassword = password;
    }
}
