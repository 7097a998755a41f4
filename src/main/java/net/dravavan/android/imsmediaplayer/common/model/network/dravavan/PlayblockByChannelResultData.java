/*
 * Parsed response where the key Media_GetPlayblocksByChannelIdResult holds the Playblock list
 * directly, with no Error wrapper as in the OTT responses.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.Playblock;

public class PlayblockByChannelResultData implements Serializable {

    @SerializedName("Media_GetPlayblocksByChannelIdResult")
    private ArrayList<Playblock> mPlayblocks;

    public ArrayList<Playblock> getPlayblocks() {
        return mPlayblocks;
    }
}
