/*
 * Parsed response for the media play-info call. Gson reads the key OTT_GetMediaPlayInfoResult into
 * OTTMediaPlayInfo, which holds an Error object and a Data list of MediaPlayInfo records. Each
 * record exposes the media file URL together with authentication data, a device ID, a client
 * certificate path and a status code, all through read-only getters.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OTTMediaPlayInfoResult implements Serializable {

    private static final long serialVersionUID = 2518658438597390499L;

    @SerializedName("OTT_GetMediaPlayInfoResult")
    private OTTMediaPlayInfo ottMediaPlayInfo;

    public static class MediaPlayInfo implements Serializable {
        @SerializedName("AuthenticationData")
        private String mAuthenticationData;

        @SerializedName("DeviceID")
        private String mDeviceID;

        @SerializedName("ClientCertificatePath")
        private String mClientCertificatePath;

        @SerializedName("MediaFileURL")
        private String mMediaFileURL;

        /**
         * The status code arrives as text rather than a number, so it must be compared as a
         * string.
         */
        @SerializedName("StatusCode")
        private String mStatusCode;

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

        public String getStatusCode() {
            return mStatusCode;
        }
    }

    public static class OTTMediaPlayInfo implements Serializable {
        @SerializedName("Error")
        private Error mError;

        /**
         * Data is a JSON array, so even a single result comes back as a one-element list.
         */
        @SerializedName("Data")
        private ArrayList<MediaPlayInfo> mediaPlayInfos;

        public Error getError() {
            return mError;
        }

        public ArrayList<MediaPlayInfo> getMediaPlayInfos() {
            return mediaPlayInfos;
        }
    }

    public OTTMediaPlayInfo getOttMediaPlayInfo() {
        return ottMediaPlayInfo;
    }
}
