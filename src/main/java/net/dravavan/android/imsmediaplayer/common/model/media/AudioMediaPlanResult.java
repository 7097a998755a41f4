/*
 * Wraps the list of media entries that Gson reads from the
 * "DB_TidalPlayblocksByChannelIDGetResult" key and derives totals from it. The total and count
 * methods walk the same list. Each one skips null entries except getFilesCount, which counts every
 * slot. The static isEqual compares two results position by position on ids, titles, weekday
 * flags, time window and playback conditions. It logs the name of the first field that differs
 * through L.v and stops there. The totals and isEqual need the list to be non-null.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.dravavan.android.imsmediaplayer.common.utils.L;

public class AudioMediaPlanResult implements Serializable {

    /**
     * Gson leaves this null when the key is absent from the JSON. A null list makes the totals and
     * isEqual throw NullPointerException.
     */
    @SerializedName("DB_TidalPlayblocksByChannelIDGetResult")
    private ArrayList<MediaInfo> mMediaInfos;

    public AudioMediaPlanResult(ArrayList<MediaInfo> mediaInfos) {
        mMediaInfos = mediaInfos;
    }

    public ArrayList<MediaInfo> getMediaInfos() {
        return mMediaInfos;
    }

    public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
        mMediaInfos = mediaInfos;
    }

    /**
     * Adds getFileSize of each non-null entry into a long. For example, entries of 1000, null and
     * 2500 give 3500.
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
     * Counts distinct play block ids by putting each non-null entry's id into a set. For example,
     * ids 7, 7 and 9 give 2.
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
     * Counts null entries too, so the result can be larger than the number of entries the summing
     * methods actually read.
     */
    public int getFilesCount(){
        return mMediaInfos.size();
    }

    /**
     * Adds getDuration of each non-null entry. An empty list gives 0.
     */
    public long getDuration(){
        long milliseconds = 0;

        for (MediaInfo mi: mMediaInfos){
            if(null != mi){
                milliseconds  = milliseconds + mi.getDuration();
            }
        }

        return milliseconds;
    }

    /**
     * Returns false when either argument is null or the counts differ. Otherwise it compares
     * entries at the same index, so the same entries in a different order are unequal.
     */
    public static boolean isEqual(AudioMediaPlanResult r1, AudioMediaPlanResult r2){
        if(null != r1 && null != r2){
            if(r1.getFilesCount() != r2.getFilesCount()){
                L.v("isEqual: getFilesCount");
                return false;
            }

            for (int i = 0; i < r1.getFilesCount(); i++){
                MediaInfo mi1 = r1.getMediaInfos().get(i);
                MediaInfo mi2 = r2.getMediaInfos().get(i);

                // A null entry on either side counts as a difference, even when both entries are
                // null.
                if(null == mi1 || null == mi2){
                    L.v("isEqual: mi1 or mi2 null");
                    return false;
                }

                if(mi1.getMediaID() != mi2.getMediaID()){
                    L.v("isEqual: getMediaID");
                    return false;
                }
                if(mi1.getPlayBlockId() != mi2.getPlayBlockId()){
                    L.v("isEqual: getPlayBlockId");
                    return false;
                }
                if(mi1.getPlayBlockSequence() != mi2.getPlayBlockSequence()){
                    L.v("isEqual: getPlayBlockSequence");
                    return false;
                }
                if(mi1.getMediaBlockId() != mi2.getMediaBlockId()){
                    L.v("isEqual: getMediaBlockId");
                    return false;
                }
                // Titles are compared ignoring case, and only when the title from r1 is non-null.
                // A null title in r1 matches any title in r2. A non-null title against null fails,
                // because equalsIgnoreCase(null) returns false.
                if(null != mi1.getMediaTitle() && !mi1.getMediaTitle().equalsIgnoreCase(mi2.getMediaTitle())){
                    L.v("isEqual: getMediaTitle");
                    return false;
                }
                // The play block title follows the same one-sided, case-insensitive rule as the
                // media title.
                if(null != mi1.getPlayBlockTitle() && !mi1.getPlayBlockTitle().equalsIgnoreCase(mi2.getPlayBlockTitle())){
                    L.v("isEqual: getPlayBlockTitle");
                    return false;
                }
                if(mi1.getNoMediaFiles() != mi2.getNoMediaFiles()){
                    L.v("isEqual: getNoMediaFiles");
                    return false;
                }
                if(mi1.getMediaTypeID() != mi2.getMediaTypeID()){
                    L.v("isEqual: getMediaTypeID");
                    return false;
                }
                // Each of the seven weekday flags must match.
                if(mi1.isMonday() != mi2.isMonday()){
                    L.v("isEqual: isMonday");
                    return false;
                }
                if(mi1.isTuesday() != mi2.isTuesday()){
                    L.v("isEqual: isTuesday");
                    return false;
                }
                if(mi1.isWednesday() != mi2.isWednesday()){
                    L.v("isEqual: isWednesday");
                    return false;
                }
                if(mi1.isThursday() != mi2.isThursday()){
                    L.v("isEqual: isThursday");
                    return false;
                }
                if(mi1.isFriday() != mi2.isFriday()){
                    L.v("isEqual: isFriday");
                    return false;
                }
                if(mi1.isSaturday() != mi2.isSaturday()){
                    L.v("isEqual: isSaturday");
                    return false;
                }
                if(mi1.isSunday() != mi2.isSunday()){
                    L.v("isEqual: isSunday");
                    return false;
                }
                // The start and end of the time window must both match.
                if(mi1.getMFFromTime() != mi2.getMFFromTime()){
                    L.v("isEqual: getMFFromTime");
                    return false;
                }
                if(mi1.getMFToTime() != mi2.getMFToTime()){
                    L.v("isEqual: getMFToTime");
                    return false;
                }
                // Server presence and the rain and temperature conditions must all match.
                if(mi1.isExistsOnServer() != mi2.isExistsOnServer()){
                    L.v("isEqual: isExistsOnServer");
                    return false;
                }
                if(mi1.isRainControl() != mi2.isRainControl()){
                    L.v("isEqual: isRainControl");
                    return false;
                }
                if(mi1.isOnRain() != mi2.isOnRain()){
                    L.v("isEqual: isOnRain");
                    return false;
                }
                if(mi1.isTemperatureControl() != mi2.isTemperatureControl()){
                    L.v("isEqual: isTemperatureControl");
                    return false;
                }
                if(mi1.isTemperatureGTEqual() != mi2.isTemperatureGTEqual()){
                    L.v("isEqual: isTemperatureGTEqual");
                    return false;
                }
                // Stretch mode and the alert and exclusive play block flags are the last fields
                // checked.
                if(mi1.getStretchMode() != mi2.getStretchMode()){
                    L.v("isEqual: getStretchMode");
                    return false;
                }
                if(mi1.isPlayblockAlert() != mi2.isPlayblockAlert()){
                    L.v("isEqual: isPlayblockAlert");
                    return false;
                }
                if(mi1.isPlayblockExclusive() != mi2.isPlayblockExclusive()){
                    L.v("isEqual: isPlayblockExclusive");
                    return false;
                }
            }

            // Reached only when every pair matched. File size, duration, isUseAudio and the ISM
            // file name are not compared here.
            return true;
        }

        // Reached when either argument is null, so two null results count as unequal.
        L.v("isEqual r1 or r2 null: ");

        return false;
    }
}
