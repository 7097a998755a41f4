/*
 * Response wrapper that Gson fills from the DB_GetDRMInfoByMachineResult object, whose
 * AuthenticationData, DeviceID and ErrorMessage strings land in the nested DrmInfo. Callers get
 * DrmInfo through the outer getter and then read its three strings. Any key absent from the JSON
 * leaves the matching value null.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DrmInfoByMachineResult implements Serializable {

    @SerializedName("DB_GetDRMInfoByMachineResult") private DrmInfo mDrmInfoByMachineRequestData;

    public DrmInfo getDrmInfoByMachineRequestData() {
        return mDrmInfoByMachineRequestData;
    }

    public static class DrmInfo implements Serializable {

        @SerializedName("AuthenticationData") private String mAuthenticationData;
        @SerializedName("DeviceID")           private String mDeviceID;
        @SerializedName("ErrorMessage")       private String mErrorMessage;

        public String getAuthenticationData() {
            return mAuthenticationData;
        }

        public String getDeviceID() {
            return mDeviceID;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

    }
}
