/*
 * Wraps media entries that Gson reads from the "DB_MediaPlanByChannelIdMachineGetResult" key and
 * derives totals the same way as AudioMediaPlanResult. There are two isEqual overloads, one for
 * bare lists and one for results. Each checks for nulls and equal size, then hands off to
 * isBothMPEqual. That method walks both lists index by index and logs the name of the first field
 * that differs through L.v before returning false. It compares every field that
 * AudioMediaPlanResult does, plus isUseAudio and the ISM file name.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.dravavan.android.imsmediaplayer.common.utils.L;

public class MediaPlanResult implements Serializable {

    @SerializedName("DB_MediaPlanByChannelIdMachineGetResult")
    private ArrayList<MediaInfo> mMediaInfos;


    public MediaPlanResult(ArrayList<MediaInfo> mediaInfos) {
        mMediaInfos = mediaInfos;
    }

    public ArrayList<MediaInfo> getMediaInfos() {
        return mMediaInfos;
    }

    public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
        mMediaInfos = mediaInfos;
    }

    /**
     * Adds file sizes of non-null entries into a long. For example, 1000 and 2500 give 3500.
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
     * Counts distinct play block ids by adding them to a set, and skips null entries.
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
     * Counts null entries too, and throws if the list itself is null.
     */
    public int getFilesCount(){
        return mMediaInfos.size();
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

    /**
     * Compares bare lists: two nulls or different sizes give false before any entry is looked at.
     */
    public static boolean isEqual(ArrayList<MediaInfo> r1, ArrayList<MediaInfo> r2){
        if(null != r1 && null != r2){
            if(r1.size() != r2.size()){
                L.v("isEqual: getFilesCount");
                return false;
            }

            // The equal-size check above keeps get(i) on the second list within bounds inside
            // isBothMPEqual.
            return isBothMPEqual(r1, r2);
        }

        L.v("isEqual r1 or r2 null: ");

        return false;
    }

    /**
     * Works like the list overload, but getFilesCount throws if either result holds a null list.
     */
    public static boolean isEqual(MediaPlanResult r1, MediaPlanResult r2){
        if(null != r1 && null != r2){
            if(r1.getFilesCount() != r2.getFilesCount()){
                L.v("isEqual: getFilesCount");
                return false;
            }

            return isBothMPEqual(r1.getMediaInfos(), r2.getMediaInfos());
        }

        L.v("isEqual r1 or r2 null: ");

        return false;
    }

    /**
     * Requires two non-null lists of the same size, which both callers check first. Order matters,
     * so [a, b] against [b, a] is unequal.
     */
    private static boolean isBothMPEqual(ArrayList<MediaInfo> mediaInfos1, ArrayList<MediaInfo> mediaInfos2) {
        for (int i = 0; i < mediaInfos1.size(); i++){
            MediaInfo mi1 = mediaInfos1.get(i);
            MediaInfo mi2 = mediaInfos2.get(i);

            // Two null entries at the same index still count as a difference.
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
            // The check is case-insensitive and one-sided. A null title in the first list matches
            // anything, while "News" against null fails.
            if(null != mi1.getMediaTitle() && !mi1.getMediaTitle().equalsIgnoreCase(mi2.getMediaTitle())){
                L.v("isEqual: getMediaTitle");
                return false;
            }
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
            if(mi1.getMFFromTime() != mi2.getMFFromTime()){
                L.v("isEqual: getMFFromTime");
                return false;
            }
            if(mi1.getMFToTime() != mi2.getMFToTime()){
                L.v("isEqual: getMFToTime");
                return false;
            }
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
            // isUseAudio and the ISM file name are compared only here, not in
            // AudioMediaPlanResult.isEqual.
            if(mi1.isUseAudio() != mi2.isUseAudio()){
                L.v("isEqual: isUseAudio");
                return false;
            }
            // Null-aware and case-sensitive: two nulls match, null against a name fails, and "X"
            // against "x" fails, unlike the title checks.
            if(null == mi1.getISMFileName() ? null != mi2.getISMFileName() : !mi1.getISMFileName().equals(mi2.getISMFileName())){
                L.v("isEqual: ISMFileName");
                return false;
            }
        }

        // Reached only when every pair matched, which includes two empty lists.
        return true;
    }
}
