/*
 * Request body for a password change, sent as username, oldPassword and newPassword; the values
 * are fixed in the constructor.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordRequestData implements Serializable {

    private static final long serialVersionUID = -5496693876220169893L;

    @SerializedName("username")
    private String mUserName;

    @SerializedName("oldPassword")
    private String mOldPassword;

    @SerializedName("newPassword")
    private String mNewPassword;

    /**
     * The second argument becomes oldPassword; swapping the two password arguments sends each
     * under the other's key.
     */
    public ChangePasswordRequestData(String userName, String userPassword, String newPassword) {
        this.mUserName = userName;
        this.mOldPassword = userPassword;
        this.mNewPassword = newPassword;
    }
}
