/*
 * Request body pairing a numeric auth token with a TidalFileDTO, which Gson nests as an object
 * under the key tidal.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportTidalFileStatusRequestData implements Serializable {

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("tidal")
    private TidalFileDTO mTidalFileDTO;

    public ReportTidalFileStatusRequestData(double authToken, TidalFileDTO tidalFileDTO) {
        this.mAuthToken = authToken;
        this.mTidalFileDTO = tidalFileDTO;
    }
}
