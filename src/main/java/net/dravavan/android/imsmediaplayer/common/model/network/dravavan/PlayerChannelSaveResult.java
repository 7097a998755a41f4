/*
 * Parsed response where the integer under DB_PlayerChannelSaveResult is returned unchanged by
 * isResult, and it defaults to 0 when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerChannelSaveResult implements Serializable {

    private static final long serialVersionUID = 6272993243107830202L;

    @SerializedName("DB_PlayerChannelSaveResult")
    private int mResult;

    public int isResult() {
        return mResult;
    }
}
