/*
 * Maps the Media_GetChannelsByGroupMemberResult array into DbChannel objects; getChannels returns
 * that list itself, or null if the key was missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbChannel;

public class ChannelsResult implements Serializable {
    private static final long serialVersionUID = 8434978626854659802L;


    @SerializedName("Media_GetChannelsByGroupMemberResult")
    private ArrayList<DbChannel> mChannels;

    public ArrayList<DbChannel> getChannels() {
        return mChannels;
    }

}
