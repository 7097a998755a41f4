/*
 * Pairs a channel name with its media plan entries, which Gson reads and writes as "channel_name"
 * and "media_plan". The totals are derived the same way as in MediaPlanResult. Both fields are
 * final and set only in the constructor. getMediaInfos returns the list itself, so callers share
 * it.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Contain information about media plan
 */
public class MediaPlanInfo implements Serializable {

    private static final long serialVersionUID = -2769651053694659178L;

    @SerializedName("channel_name")
    private final String mChannelName;

    @SerializedName("media_plan")
    private final ArrayList<MediaInfo> mMediaInfos;

    public MediaPlanInfo(String channelName, ArrayList<MediaInfo> mediaInfos) {
        mChannelName = channelName;
        mMediaInfos = mediaInfos;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public ArrayList<MediaInfo> getMediaInfos() {
        return mMediaInfos;
    }

    /**
     * Adds file sizes of non-null entries. Throws if the list is null.
     */
    public long getFilesSize(){
        long result = 0;

        for (MediaInfo mi: mMediaInfos){
            if(null != mi){
                result = result + mi.getFileSize();
            }
        }

        return result;
    }

    /**
     * Distinct play block ids among the non-null entries. For example, 3, 3 and 4 give 2.
     */
    public int getPlayBlocksCount(){
        Set<Long> values = new HashSet<>();

        for (MediaInfo mi: mMediaInfos){
            if(null != mi){
                values.add(mi.getPlayBlockId());
            }
        }

        return values.size();
    }

    /**
     * Here a null list gives 0. The summing methods and toString still dereference the list.
     */
    public int getFilesCount(){
        return mMediaInfos != null ? mMediaInfos.size() : 0;
    }

    public long getDuration(){
        long milliseconds = 0;

        for (MediaInfo mi: mMediaInfos){
            if(null != mi){
                milliseconds  = milliseconds + mi.getDuration();
            }
        }

        return milliseconds;
    }

    @Override
    public String toString() {
        // Prints only the size of the list, not its entries.
        return "MediaPlanInfo{" +
                "mChannelName='" + mChannelName + '\'' +
                ", mMediaInfos size " + mMediaInfos.size() +
                '}';
    }
}
