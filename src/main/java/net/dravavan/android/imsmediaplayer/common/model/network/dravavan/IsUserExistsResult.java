/*
 * Gson reads the boolean User_IsUserExistsResult; a response without that key leaves the field
 * false, the same as an explicit false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IsUserExistsResult implements Serializable {

    private static final long    serialVersionUID = -6805865939095034363L;

    @SerializedName("User_IsUserExistsResult")
    private boolean              mIsUserExists;

    public boolean isUserExists() {
        return mIsUserExists;
    }
}
