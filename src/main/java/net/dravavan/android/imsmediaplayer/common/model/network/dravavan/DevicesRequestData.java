/*
 * Request body carrying an auth token and a location id, which Gson writes under the keys
 * authToken and locationId.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DevicesRequestData implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized copies readable after compatible field
     * changes.
     */
    private static final long    serialVersionUID = 3255687519290634893L;

    @SerializedName("authToken") private double mAuthToken;
    @SerializedName("locationId") private long   mLocationId;

    public DevicesRequestData(double authToken, long locationId) {
        this.mAuthToken = authToken;
        this.mLocationId = locationId;
    }

    public double getAuthToken() {
        return mAuthToken;
    }

    public long getLocationId() {
        return mLocationId;
    }
}
