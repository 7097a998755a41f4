/*
 * Parsed response of the password-send call; the boolean under User_PasswordSendResult defaults to
 * false when the key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PasswordSendResult implements Serializable {

    @SerializedName("User_PasswordSendResult")
    private boolean mResult;

    public boolean isResult() {
        return mResult;
    }
}
