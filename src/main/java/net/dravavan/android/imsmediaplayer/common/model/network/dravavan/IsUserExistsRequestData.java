/*
 * Request body with a single username field, written under the JSON key username. The class has no
 * getter, so Gson reflection reads it.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IsUserExistsRequestData implements Serializable {

    private static final long    serialVersionUID = 6032453197389304828L;

    @SerializedName("username")
    private String               mUserName;

    public IsUserExistsRequestData(String userName) {
        this.mUserName = userName;
    }
}
