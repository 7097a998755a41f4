/*
 * Gson fills the list from the Location_GetChannelsResult array as DbChannel entries;
 * LocationGetChannelsResult reads the same key into ChannelDTO entries instead.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbChannel;

public class LocationChannelsResult implements Serializable {

    @SerializedName("Location_GetChannelsResult") private ArrayList<DbChannel> mChannels;

    public ArrayList<DbChannel> getChannels() {
        return mChannels;
    }
}
