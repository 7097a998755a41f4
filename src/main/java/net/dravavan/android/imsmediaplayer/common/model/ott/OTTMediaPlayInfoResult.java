/*
 * Response for the media-play-info call. The top-level key OTT_GetMediaPlayInfoResult becomes
 * OTTMediaPlayInfo, which holds a list of MediaPlayInfo entries under Data and an Error under
 * Error. Each MediaPlayInfo mixes values filled from JSON with descriptive fields that also have
 * setters, so a caller can fill in titles, IDs, progress and names after deserialization. The
 * title, subtitle and thumbnail getters turn null into an empty string, while the other string
 * getters can return null.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OTTMediaPlayInfoResult implements Serializable {

    private static final long serialVersionUID = 2518658438597390499L;
    @SerializedName("OTT_GetMediaPlayInfoResult")
	private OTTMediaPlayInfo ottMediaPlayInfo;

    public OTTMediaPlayInfo getOttMediaPlayInfo() {
        return ottMediaPlayInfo;
    }

    /**
     * Wrapper of the list and error. getMediaPlayInfos returns the stored list itself, or null
     * when Data is absent.
     */
    public static class OTTMediaPlayInfo implements Serializable {

        @SerializedName("Data")
        private ArrayList<MediaPlayInfo> mediaPlayInfos;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;

        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        public ArrayList<MediaPlayInfo> getMediaPlayInfos() {
            return mediaPlayInfos;
        }
    }

    /**
     * One playback entry. The five annotated fields map capitalized keys such as MediaFileURL and
     * StatusCode, and only getMediaFileURL among them has a setter. The unannotated fields use
     * their Java names as JSON keys under Gson's default naming, so a key like mediaTitle is read
     * straight into mediaTitle.
     */
    public static class MediaPlayInfo implements Serializable {

        @SerializedName("AuthenticationData")
        private String mAuthenticationData;
        @SerializedName("DeviceID")
        private String mDeviceID;
        @SerializedName("ClientCertificatePath")
        private String mClientCertificatePath;
        @SerializedName("MediaFileURL")
        private String mMediaFileURL;
        @SerializedName("StatusCode")
        private String mStatusCode;
        /**
         * The number fields are primitives, so an absent key leaves 0, and a media ID of 0 cannot
         * be told apart from a missing one.
         */
        private String mediaTitle;
        private String subTitle;
        private String mediaThumbnailURL;
        private long mediaDuration;
        private int mediaID;
        private long mediaProgress;
        private String licenseURL;
        private String mediaName;

        /**
         * mediaContentType is declared below its accessors, which Java allows, since field order
         * has no effect on access.
         */
        public String getMediaContentType() {
            return mediaContentType;
        }

        public void setMediaContentType(String mediaContentType) {
            this.mediaContentType = mediaContentType;
        }

        private String mediaContentType;
        private int contentGroupID;
        private int channelID;
        private int playBlockID;
        private String channelName;
        private String contentGroupName;
        private String playBlockName;

        public String getLicenseURL() {
            return licenseURL;
        }

        public void setLicenseURL(String licenseURL) {
            this.licenseURL = licenseURL;
        }

        public int getMediaID() {
            return mediaID;
        }

        public void setMediaID(int mediaID) {
            this.mediaID = mediaID;
        }

        public String getAuthenticationData() {
            return mAuthenticationData;
        }

        public String getDeviceID() {
            return mDeviceID;
        }

        public String getClientCertificatePath() {
            return mClientCertificatePath;
        }

        public String getMediaFileURL() {
            return mMediaFileURL;
        }

        /**
         * Lets a caller replace the URL received from the service, for example with a locally
         * resolved address, before handing the entry on.
         */
        public void setmMediaFileURL(String mMediaFileURL) {
            this.mMediaFileURL = mMediaFileURL;
        }

        public String getStatusCode() {
            return mStatusCode;
        }

        /**
         * Returns "" instead of null, so a missing title can be shown or concatenated without a
         * null check. getSubTitle and getMediaThumbnailURL follow the same rule.
         */
        public String getMediaTitle() {
            if (mediaTitle == null) {
                return "";
            }
            return mediaTitle;
        }

        public void setMediaTitle(String mediaTitle) {
            this.mediaTitle = mediaTitle;
        }

        public String getSubTitle() {
            if (subTitle == null) {
                return "";
            }
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getMediaThumbnailURL() {
            if (mediaThumbnailURL == null) {
                return "";
            }
            return mediaThumbnailURL;
        }

        public void setMediaThumbnailURL(String mediaThumbnailURL) {
            this.mediaThumbnailURL = mediaThumbnailURL;
        }

        /**
         * Both duration and progress are longs whose unit is not fixed here; the values stay as
         * the service or the setter supplies them.
         */
        public long getMediaDuration() {
            return mediaDuration;
        }

        public void setMediaDuration(long mediaDuration) {
            this.mediaDuration = mediaDuration;
        }

        public int getContentGroupID() {
            return contentGroupID;
        }

        public void setContentGroupID(int contentGroupID) {
            this.contentGroupID = contentGroupID;
        }

        public int getChannelID() {
            return channelID;
        }

        public void setChannelID(int channelID) {
            this.channelID = channelID;
        }

        public int getPlayBlockID() {
            return playBlockID;
        }

        public void setPlayBlockID(int playBlockID) {
            this.playBlockID = playBlockID;
        }

        public String getContentGroupName() {
            return contentGroupName;
        }

        public void setContentGroupName(String contentGroupName) {
            this.contentGroupName = contentGroupName;
        }

        /**
         * Unlike the title getters, this returns null when no channel name was set, so callers
         * must guard it.
         */
        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getPlayBlockName() {
            return playBlockName;
        }

        public void setPlayBlockName(String playBlockName) {
            this.playBlockName = playBlockName;
        }

        public String getMediaName() {
            return mediaName;
        }

        public void setMediaName(String mediaName) {
            this.mediaName = mediaName;
        }

        public long getMediaProgress() {
            return mediaProgress;
        }

        public void setMediaProgress(long mediaProgress) {
            this.mediaProgress = mediaProgress;
        }
    }
}
