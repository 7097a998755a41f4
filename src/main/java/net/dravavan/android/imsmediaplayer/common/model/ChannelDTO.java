/*
 * Holds one channel record filled by Gson from JSON keys, plus static helpers that filter and
 * order channel lists. getChannelByContentGroup keeps active, non-background channels whose
 * content type is "V" in any case, optionally only those with a given content group id, and
 * returns a new list sorted by SeqNo. getGroupedChannelsByContentGroup repeats that for each group
 * in the order given and concatenates the results, writing the group title onto each group's first
 * channel or onto an empty placeholder. getChannelByID finds a channel by id, and several getters
 * normalise text values.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.media.ContentGroup;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;

public class ChannelDTO implements Serializable, Comparable<ChannelDTO> {

    /**
     * Java serialization checks this id on read, so changing it makes previously serialized
     * channels unreadable.
     */
    private static final long serialVersionUID = 5554517206734070622L;

    @SerializedName("ChannelID")
    private int channelID;


    @SerializedName("CustomerID")
    private int customerID;

    @SerializedName("ChannelName")
    private String channelName;

    @SerializedName("TypeID")
    private int typeID;

    @SerializedName("Description")
    private String description;

    @SerializedName("LanguageID")
    private int languageID;

    @SerializedName("FileServerDirectory")
    private String fileServerDirectory;

    @SerializedName("SQLServerURL")
    private String sqlServerURL;

    @SerializedName("MediaPlanDatabase")
    private String mediaPlanDatabase;

    @SerializedName("MediaPlanTable")
    private String mediaPlanTable;

    @SerializedName("StartDate")
    private DateTime startDate;

    @SerializedName("EndDate")
    private DateTime endDate;

    @SerializedName("CreatedOn")
    private DateTime createdOn;

    @SerializedName("LastUpdatedOn")
    private DateTime lastUpdatedOn;

    @SerializedName("StorageId")
    private int storageId;

    @SerializedName("MusicPicker")
    private boolean musicPicker;

    @SerializedName("MusicServices")
    private boolean musicServices;

    @SerializedName("IsVideo")
    private boolean isVideo;

    @SerializedName("Language")
    private String language;

    @SerializedName("CustomerProAutId")
    private int customerProAutId;

    @SerializedName("UncPath")
    private String uncPath;

    @SerializedName("Active")
    private boolean active;

    @SerializedName("IsTemplate")
    private boolean isTemplate;

    @SerializedName("CustomerProfileID")
    private int customerProfileID;

    @SerializedName("IsPublic")
    private boolean isPublic;

    @SerializedName("IsGlobal")
    private boolean isGlobal;

    @SerializedName("PlatformCount")
    private int platformCount;

    @SerializedName("Orientation")
    private boolean orientation;

    @SerializedName("ContentType")
    private String contentType;

    @SerializedName("Subscription")
    private boolean subscription;

    @SerializedName("IsLinked")
    private boolean isLinked;

    @SerializedName("IsRemoved")
    private boolean isRemoved;

    @SerializedName("IsNormal")
    private boolean isNormal;

    @SerializedName("IsPassword")
    private boolean isPassword;

    @SerializedName("SubscriberPassword")
    private String subscriberPassword;

    @SerializedName("SalesExecutiveID")
    private int salesExecutiveID;

    @SerializedName("IsCustomerBackground")
    private boolean isCustomerBackground;

    @SerializedName("channelLogo")
    private Bitmap channelLogo;

    /**
     * The JSON "ContentGroup" key fills this field, and setContentGroupName writes the same field,
     * so a group title set there replaces the value from JSON.
     */
    @SerializedName("ContentGroup")
    private String mContentGroupName;

    @SerializedName("IsSubscribed")
    private boolean mIsSubscribed;

    @SerializedName("IsFree")
    private boolean mIsFree;
    @SerializedName("SeqNo")
    private int seqNo;

    @SerializedName("ContentGroupID")
    private int contentGroupID;

    private String contentGroupName;

    public String getContentGroupName() {
        // TextUtils.isEmpty is true for both null and "", so callers always get a non-null string;
        // a channel with no title yields "".
        return TextUtils.isEmpty(mContentGroupName)?"":mContentGroupName;
    }

    public void setContentGroupName(String contentGroupName) {
        this.mContentGroupName = contentGroupName;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    public boolean isFree() {
        return mIsFree;
    }

    public int getContentGroupID() {
        return contentGroupID;
    }

    public void setContentGroupID(int contentGroupID) {
        this.contentGroupID = contentGroupID;
    }

    public Bitmap getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(Bitmap channelLogo) {
        this.channelLogo = channelLogo;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getCustomerID() {
        return customerID;
    }

    public String getChannelName() {
        // Gson writes fields directly without calling the setter, so the upper-casing is repeated
        // here. Null and "" pass through unchanged; for example "news" comes back as "NEWS".
        return (TextUtils.isEmpty(channelName))?channelName:channelName.toUpperCase();
    }

    public void setChannelName(String channelName) {
        // Stores the name upper-cased, so "Sports" is kept as "SPORTS"; null and "" are stored as
        // given.
        this.channelName = (!TextUtils.isEmpty(channelName))?channelName.toUpperCase():channelName;
    }

    public int getTypeID() {
        return typeID;
    }

    public String getDescription() {
        // Returns "" for a missing description, so callers need no null check.
        return TextUtils.isEmpty(description)?"":description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLanguageID() {
        return languageID;
    }

    public String getFileServerDirectory() {
        return fileServerDirectory;
    }

    public String getSQLServerURL() {
        return sqlServerURL;
    }

    public String getMediaPlanDatabase() {
        return mediaPlanDatabase;
    }

    public String getMediaPlanTable() {
        return mediaPlanTable;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public DateTime getCreatedOn() {
        return createdOn;
    }

    public DateTime getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public int getStorageId() {
        return storageId;
    }

    public boolean isMusicPicker() {
        return musicPicker;
    }

    public boolean isMusicServices() {
        return musicServices;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getLanguage() {
        return language;
    }

    public int getCustomerProAutId() {
        return customerProAutId;
    }

    public String getUncPath() {
        return uncPath;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public int getCustomerProfileID() {
        return customerProfileID;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public int getPlatformCount() {
        return platformCount;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isLinked() {
        return isLinked;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public boolean isPassword() {
        return isPassword;
    }

    public boolean isOrientation() {
        return orientation;
    }

    public String getSubscriberPassword() {
        return subscriberPassword;
    }

    public int getSalesExecutiveID() {
        return salesExecutiveID;
    }

    public boolean isCustomerBackground() {
        return isCustomerBackground;
    }

    @Override
    public int compareTo(ChannelDTO another) {
        // Orders by the stored name with String.compareTo, which is case-sensitive and
        // lexicographic.
        return this.channelName.compareTo(another.channelName);
    }

    private static ArrayList<ChannelDTO> sortChannelBySequence(List<ChannelDTO> list){
        // Sorting a copy leaves the caller's list untouched. Collections.sort is stable, so
        // channels with equal SeqNo keep the order in which they were filtered.
        ArrayList<ChannelDTO> listSequence = new ArrayList<>(list);
        Collections.sort(listSequence,new ChannelSortedBySequence());
        return listSequence;
    }

    public static ArrayList<ChannelDTO> getChannelByContentGroup(List<ChannelDTO> channelDTOS) {
        ArrayList<ChannelDTO> channelDTOList = new ArrayList<>();
        for (ChannelDTO channelDTO : channelDTOS) {
            // The content type is checked for null before equalsIgnoreCase. For example, an active
            // channel of type "v" that is not a background is kept, while one of type "A" is
            // dropped.
            if (channelDTO.isActive() && null != channelDTO.getContentType() &&
                    (channelDTO.getContentType().equalsIgnoreCase("V")) &&
                    !channelDTO.isCustomerBackground()) {
                channelDTOList.add(channelDTO);
            }
        }
        return sortChannelBySequence(channelDTOList);
    }

    public static ArrayList<ChannelDTO> getChannelByContentGroup(List<ChannelDTO> channelDTOS, int contentGroupId) {
        ArrayList<ChannelDTO> channelDTOList = new ArrayList<>();
        for (ChannelDTO channelDTO : channelDTOS) {
            // The same filter as above, also requiring an exact match on content group id;
            // channels whose id was never set in JSON carry 0.
            if (contentGroupId == channelDTO.getContentGroupID() &&
                    channelDTO.isActive() && null != channelDTO.getContentType() &&
                    (channelDTO.getContentType().equalsIgnoreCase("V")) &&
                    !channelDTO.isCustomerBackground()) {
                channelDTOList.add(channelDTO);
            }
        }
        return sortChannelBySequence(channelDTOList);
    }

    public static ArrayList<ChannelDTO> getGroupedChannelsByContentGroup(List<ChannelDTO> channelDTOS, List<ContentGroup> contentGroupList) {
        ArrayList<ChannelDTO> channelDTOList = new ArrayList<>();
        ArrayList<ChannelDTO> specificChannelDTOList;
        for (ContentGroup contentGroup : contentGroupList) {
            // The full channel list is filtered again for each group, so a group id listed twice
            // adds its channels twice.
            specificChannelDTOList = getChannelByContentGroup(channelDTOS, contentGroup.getContentGroupID());
            if (specificChannelDTOList.size() == 0) {
                // empty group is kept as a placeholder entry carrying only the group title
                ChannelDTO channelDTO = new ChannelDTO();
                // The placeholder keeps default values for every other field (channel id 0, null
                // name), so it is marked only by its group title.
                channelDTO.setContentGroupName(contentGroup.getTitle());
                channelDTOList.add(channelDTO);
            } else {
                // Only the first sorted channel of the group gets the title, and this changes the
                // caller's channel object itself. The other channels return whatever group name
                // they already had.
                specificChannelDTOList.get(0).setContentGroupName(contentGroup.getTitle());
                channelDTOList.addAll(specificChannelDTOList);
            }
        }
        return channelDTOList;
    }

    public static ChannelDTO getChannelByID(List<ChannelDTO> channelDTOS, final long channelID){
        // A null or empty list returns null without searching.
        if(null == channelDTOS || channelDTOS.size() == 0)
            return null;
        // Guava's tryFind returns the first match wrapped in an Optional, and orNull turns no
        // match into null. The int id is widened to long for the comparison.
        return Iterables.tryFind(channelDTOS, new Predicate<ChannelDTO>() {
            @Override
            public boolean apply(@NullableDecl ChannelDTO channelDTO) {
                // Null entries in the list are skipped rather than compared.
                return null != channelDTO && channelDTO.getChannelID() == channelID;
            }
        }).orNull();
    }

    public int getSeqNo() {
        return seqNo;
    }

    private static class ChannelSortedBySequence implements Comparator<ChannelDTO> {
        @Override
        public int compare(ChannelDTO o1, ChannelDTO o2) {
            // Returns the difference of the two SeqNo values, so the order is ascending: SeqNo 3
            // against 5 gives -2, placing 3 first.
            if (o1.getSeqNo() != o2.getSeqNo())
                return o1.getSeqNo() -  o2.getSeqNo();
            return 0;
        }
    }


}
