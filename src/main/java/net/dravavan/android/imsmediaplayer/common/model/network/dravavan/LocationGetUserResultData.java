/*
 * Gson fills userLocation from the Location_GetUserLocationDetailResult object. There is no
 * setter, so the value comes only from deserialization and is null if that key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.UserLocation;

public class LocationGetUserResultData implements Serializable {

    private static final long                serialVersionUID = -4797062177135171165L;

    @SerializedName("Location_GetUserLocationDetailResult")
    private UserLocation             userLocation;

    public UserLocation getUserLocation() {
        return userLocation;
    }
}
