/*
 * Basic device identity response. The results object maps to model id, model name, serial number,
 * player name, firmware version and REST API version, all as strings. It reads a subset of the
 * keys that the fuller all-information model parses.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicDeviceInformationResult implements Serializable {

    /**
     * Null when the response has no results key.
     */
    @SerializedName("results")
    QbicDeviceInformation qbicDeviceInformation;

    /**
     * A separate nested class from the same-named one in the all-information model, so the two are
     * not interchangeable types.
     */
    public static class QbicDeviceInformation implements Serializable {
        @SerializedName("model_id")
        private String modelID;

        @SerializedName("model_name")
        private String modelName;

        @SerializedName("serial_number")
        private String serialNumber;

        @SerializedName("player_name")
        private String playerName;

        @SerializedName("fw_version")
        private String fwVersion;

        @SerializedName("restful_api_version")
        private String restfulAPIVersion;


        public String getModelID() {
            return modelID;
        }

        public String getModelName() {
            return modelName;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getPlayerName() {
            return playerName;
        }

        public String getFwVersion() {
            return fwVersion;
        }

        public String getRestfulAPIVersion() {
            return restfulAPIVersion;
        }
    }
}
