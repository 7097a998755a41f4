/*
 * Request body that saves a player configuration for an application id together with an auth
 * token; it serializes the id and player keys next to whatever the superclass contributes.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigDTO;

public class SavePlayerConfigRequestData extends TokenRequestData implements Serializable {

    private static final long serialVersionUID = -7235566811912606220L;

    @SerializedName("id")
    private String mApplicationId;
    @SerializedName("player")
    private PlayerConfigDTO mPlayerConfig;

    public SavePlayerConfigRequestData(double authToken, String applicationId, PlayerConfigDTO playerConfig) {
        super(authToken);
        mApplicationId = applicationId;
        mPlayerConfig = playerConfig;
    }

    /**
     * Overrides the inherited getter but reads the inherited mAuthToken field directly, since this
     * class declares no token field of its own.
     */
    @Override
    public double getAuthToken() {
        return mAuthToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public PlayerConfigDTO getPlayerConfig() {
        return mPlayerConfig;
    }
}
