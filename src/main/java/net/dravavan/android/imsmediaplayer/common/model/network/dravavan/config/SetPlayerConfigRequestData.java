/*
 * Wraps one player configuration as a request body, written by Gson under the single-letter key p;
 * the configuration object is held by reference, not copied.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;

public class SetPlayerConfigRequestData implements Serializable {
    @SerializedName("p")
    private PlayerConfig mPlayerConfig;

    public SetPlayerConfigRequestData(PlayerConfig playerConfig) {
        mPlayerConfig = playerConfig;
    }

    public PlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }
}
