/*
 * Gson target for the player configuration lookup; the list under the result key becomes the
 * configs, and getConfigs returns that same list, or null when the key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;

public class GetPlayerConfigResult implements Serializable {
    @SerializedName("DB_GetPlayerConfigsByMachineResult")
    private ArrayList<PlayerConfig> mConfigs;

    public ArrayList<PlayerConfig> getConfigs() {
        return mConfigs;
    }
}
