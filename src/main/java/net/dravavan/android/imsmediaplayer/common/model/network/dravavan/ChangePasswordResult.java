/*
 * Reads User_ChangePasswordResult; a response without that key gives false, the same as a failure.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordResult implements Serializable {

    @SerializedName("User_ChangePasswordResult")
    private boolean mSuccessfully;

    public boolean isSuccessfully() {
        return mSuccessfully;
    }
}
