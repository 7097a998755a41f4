/*
 * Checks whether a media list qualifies for a single-channel case. The player's content type must
 * be "V", and the list must hold exactly one media type ID, equal to 12, and exactly one play
 * block ID. Two private helpers collect the distinct IDs by mapping each MediaInfo through a Guava
 * Lists.transform view into a HashSet. They return null if that fails, which the check treats as
 * not qualifying.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class MediaPlanUtils {

    private MediaPlanUtils() {
    }
    private static ArrayList<Integer> getUniquePBID(List<MediaInfo> mediaInfoList){
        try{
            // The set drops duplicates, so play block IDs 5, 5, 7 become two entries in
            // unspecified order. Each ID is cast to int before boxing.
            return  new ArrayList<Integer>(Sets.newHashSet(Lists.transform(mediaInfoList, new Function<MediaInfo, Integer>() {
                @Override
                public Integer apply(MediaInfo input) {
                    return (int) input.getPlayBlockId();
                }
            })));
        }catch (Exception x){
            L.v("Error in getting unique playblock ID: " + x.getMessage());
        }
        return null;
    }
    private static ArrayList<Integer> getUniqueMediaTypeID(List<MediaInfo> mediaInfoList){
        try{
            return  new ArrayList<Integer>(Sets.newHashSet(Lists.transform(mediaInfoList, new Function<MediaInfo, Integer>() {
                @Override
                public Integer apply(MediaInfo input) {
                    return input.getMediaTypeID();
                }
            })));
        }catch (Exception x){
            L.v("Error in getting unique MediaTypeID: " + x.getMessage());
        }
        return null;
    }
    public static boolean isAllMediaBelongsToVGTVChannelHasOnePB(ArrayList<MediaInfo> mediaInfoList){
        try{
            boolean isAllFourMandatoryMediaFileAndPBAreSame = false;

            PlayerConfig playerConfig =  PlayerConfigBackFile.getInstance().getPlayerConfig();
            if(playerConfig != null && playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("V")){

                ArrayList<Integer> mediaTypeList = getUniqueMediaTypeID(mediaInfoList);
                // An empty media list yields an empty set, so the size is 0 and the result is
                // false. Type IDs 12, 12 give [12] and pass; 12, 3 give two entries and fail.
                if(mediaTypeList != null && mediaTypeList.size() == 1 && mediaTypeList.get(0) == 12){
                    //Check here all playblock belong to only one channel.
                    ArrayList<Integer> uniquePBList = getUniquePBID(mediaInfoList);
                    if(uniquePBList != null && uniquePBList.size() == 1){
                        isAllFourMandatoryMediaFileAndPBAreSame = true;
                    }
                }}

            return isAllFourMandatoryMediaFileAndPBAreSame;
        }catch (Exception x){
            L.v("Error in checking all media are VGTV type with only one playblock");
            return false;
        }
    }
}
