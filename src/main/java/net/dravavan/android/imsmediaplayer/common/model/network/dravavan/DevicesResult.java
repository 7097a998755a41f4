/*
 * Gson fills the list from the response's Location_LocationPlayersGetResult array of DbDevice
 * entries. There is no constructor or setter, so only deserialization sets it, and getDevices
 * returns that same list, or null when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbDevice;

public class DevicesResult implements Serializable {

    private static final long   serialVersionUID = 378719671232176736L;
    @SerializedName("Location_LocationPlayersGetResult") private ArrayList<DbDevice> mDevices;

    public ArrayList<DbDevice> getDevices() {
        return mDevices;
    }
}
