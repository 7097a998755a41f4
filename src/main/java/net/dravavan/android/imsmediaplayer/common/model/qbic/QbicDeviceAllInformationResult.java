/*
 * Full device status response. Gson maps the results object into a nested holder of identity,
 * firmware, network, storage, memory, CPU and display values, each reachable through a getter. Its
 * first six keys match the smaller device-information model, so both parse the same results shape,
 * but this one reads many more fields. Storage and memory sizes are ints in megabytes; everything
 * else stays a string as received.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicDeviceAllInformationResult implements Serializable {

    /**
     * Holds the whole results object; null when the response lacks that key.
     */
    @SerializedName("results")
    QbicDeviceInformation qbicDeviceInformation;

    /**
     * Nested model with snake_case keys whose Java names differ, such as ipAdd for ip_address, so
     * match fields by their JSON key.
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

        @SerializedName("os_type")
        private String osType;

        @SerializedName("ip_address")
        private String ipAdd;

        @SerializedName("up_time")
        private String upTime;

        /**
         * Int fields default to 0 when the key is missing, so a zero cannot be told apart from an
         * absent value. A non-integer JSON number makes Gson fail the parse.
         */
        @SerializedName("total_storage_size_mb")
        private int totalStorageSizeMBs;

        @SerializedName("available_storage_size_mb")
        private int availableStorageSizeMBs;

        @SerializedName("total_memory_size_mb")
        private int totalMemorySizeMBs;

        @SerializedName("available_memory_size_mb")
        private int availableMemorySizeMBs;

        /**
         * Kept as a string, so any percent sign or decimal format passes through unchanged and
         * parsing is left to the caller.
         */
        @SerializedName("cpu_usage_percent")
        private String cpuUsagePercent;

        @SerializedName("screen_resolution")
        private String screenResolution;

        @SerializedName("eth_mac")
        private String ethMac;

        @SerializedName("wifi_mac")
        private String wifiMac;

        @SerializedName("device_uuid")
        private String deviceUUID;

        @SerializedName("wifi_ip")
        private String wifiIP;

        @SerializedName("ethernet_ip")
        private String ethernetIP;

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

        public String getOsType() {
            return osType;
        }

        public String getIpAdd() {
            return ipAdd;
        }

        public String getUpTime() {
            return upTime;
        }

        /**
         * Free share is available divided by total; for example, 2048 available of 8192 MB total
         * gives 25 percent.
         */
        public int getAvailableStorageSizeMBs() {
            return availableStorageSizeMBs;
        }

        public int getTotalStorageSizeMBs() {
            return totalStorageSizeMBs;
        }

        public int getAvailableMemorySizeMBs() {
            return availableMemorySizeMBs;
        }

        public int getTotalMemorySizeMBs() {
            return totalMemorySizeMBs;
        }

        public String getCpuUsagePercent() {
            return cpuUsagePercent;
        }

        public String getScreenResolution() {
            return screenResolution;
        }

        public String getEthMac() {
            return ethMac;
        }

        public String getWifiMac() {
            return wifiMac;
        }

        public String getDeviceUUID() {
            return deviceUUID;
        }

        public String getWifiIP() {
            return wifiIP;
        }

        public String getEthernetIP() {
            return ethernetIP;
        }
    }
}
