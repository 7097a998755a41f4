/*
 * Maps the Media_GetChannelsByCustomerResult array into ChannelDTO objects; the getter returns
 * null when the key is absent, not an empty list.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;

public class ChannelsGetByCustomerResultData implements Serializable {

    @SerializedName("Media_GetChannelsByCustomerResult")
    private ArrayList<ChannelDTO> mChannelDTOS;

    public ArrayList<ChannelDTO> getChannelDTOS() {
        return mChannelDTOS;
    }
}
