/*
 * Gson fills the list from the Location_GetLocationAddressesResult array of DbLocationAddress
 * entries; the getter returns that list itself, or null when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.DbLocationAddress;

public class LocationAddressResult implements Serializable {

    @SerializedName("Location_GetLocationAddressesResult")
    private ArrayList<DbLocationAddress> dbLocationAddresses;

    public ArrayList<DbLocationAddress> getDbLocationAddresses() {
        return dbLocationAddresses;
    }
}
