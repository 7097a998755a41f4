/*
 * Gson target for the players-save response, reading its boolean from the
 * Location_PlayersSaveResult key; it is false if that key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SavePlayerConfigResult implements Serializable {

    private static final long serialVersionUID = 7027133460264519267L;

    @SerializedName("Location_PlayersSaveResult")
    private boolean mPlayersSaveResult;

    public boolean isPlayersSaveResult() {
        return mPlayersSaveResult;
    }
}
