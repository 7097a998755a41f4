/*
 * Parses the list of media infos from the playblock media query response. The getter returns that
 * deserialized list itself, or null when the response lacks the key.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class MediaFilesByPlayblockResultData implements Serializable {

    @SerializedName("Media_FilesGetByPlayblockIDResult")
    private ArrayList<MediaInfo> mMediaInfos;

    public ArrayList<MediaInfo> getMediaInfos() {
        return mMediaInfos;
    }
}
