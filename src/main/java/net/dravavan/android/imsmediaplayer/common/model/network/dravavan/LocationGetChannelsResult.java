/*
 * Gson fills the list from the Location_GetChannelsResult array as ChannelDTO entries. The setter
 * lets code replace the list, and the getter returns the stored list itself without copying.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;

public class LocationGetChannelsResult implements Serializable {

    @SerializedName("Location_GetChannelsResult")
    private ArrayList<ChannelDTO> mChannelDTOs;

    public ArrayList<ChannelDTO> getChannelDTOs() {
        return mChannelDTOs;
    }

    public void setChannelDTOs(ArrayList<ChannelDTO> mChannelDTOs) {
        this.mChannelDTOs = mChannelDTOs;
    }
}
