/*
 * Reads the machine location from the annotated response key. The field has no setter, so only
 * deserialization fills it, and the getter returns null if the key was missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;

public class MachineLocationResult implements Serializable {
    @SerializedName("DB_GetMachineLocationResult")
    private DbMachineLocation mMachineLocation;

    public DbMachineLocation getMachineLocation() {
        return mMachineLocation;
    }
}
