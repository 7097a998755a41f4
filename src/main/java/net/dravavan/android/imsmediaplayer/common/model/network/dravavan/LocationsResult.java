/*
 * Gson fills the list from the Location_GetLocationsByGroupMemberResult array of DbMachineLocation
 * entries; the getter returns that list itself, or null when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;

public class LocationsResult implements Serializable {

    @SerializedName("Location_GetLocationsByGroupMemberResult")
    private ArrayList<DbMachineLocation> mLocations;

    public ArrayList<DbMachineLocation> getLocations() {
        return mLocations;
    }
}
