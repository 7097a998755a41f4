/*
 * Response wrapper filled by Gson from the DB_GetDRMInfoByMediaIDResult object. The nested DrmInfo
 * holds the same three strings as the per-machine DRM result, plus ClientCertificatePath.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrmInfoByMediaResult implements Serializable {

    @SerializedName("DB_GetDRMInfoByMediaIDResult")
    private DrmInfo mDrmInfoByMachineRequestData;

    public DrmInfo getDrmInfoByMachineRequestData() {
        return mDrmInfoByMachineRequestData;
    }

    /**
     * This DrmInfo is a separate type from the one nested in DrmInfoByMachineResult, so values
     * cannot be passed between the two without copying them field by field.
     */
    public static class DrmInfo implements Serializable {

        @SerializedName("AuthenticationData") private String mAuthenticationData;
        @SerializedName("DeviceID") private String           mDeviceID;
        @SerializedName("ErrorMessage") private String       mErrorMessage;
        @SerializedName("ClientCertificatePath") private String   mClientCertificatePath;

        public String getAuthenticationData() {
            return mAuthenticationData;
        }

        public String getDeviceID() {
            return mDeviceID;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public String getClientCertificatePath() {
            return mClientCertificatePath;
        }

    }
}
