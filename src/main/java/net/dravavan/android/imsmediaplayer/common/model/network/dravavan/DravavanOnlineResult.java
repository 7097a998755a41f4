/*
 * Maps the User_IsDatabaseOnlineResult boolean; a reply without that key reads as offline, since
 * the field defaults to false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DravavanOnlineResult implements Serializable {

    private static final long serialVersionUID = 9007781628764752731L;

    @SerializedName("User_IsDatabaseOnlineResult")
    private boolean isDravavanOnline;

    public boolean isDravavanOnline() {
        return isDravavanOnline;
    }
}
