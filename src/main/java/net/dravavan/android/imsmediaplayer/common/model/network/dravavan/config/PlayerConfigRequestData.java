/*
 * Request body that sends a player configuration together with an auth token and an application
 * id. It has no getters, so its fields are reached only through Gson serialization under the
 * authToken, id and player keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigDTO;

public class PlayerConfigRequestData implements Serializable {
    @SerializedName("authToken")
    private double mAuthToken;
    @SerializedName("id")
    private String mApplicationId;
    @SerializedName("player")
    private PlayerConfigDTO mPlayerConfig;

    public PlayerConfigRequestData(double authToken, String applicationId, PlayerConfigDTO playerConfig) {
        mAuthToken = authToken;
        mApplicationId = applicationId;
        mPlayerConfig = playerConfig;
    }
}
