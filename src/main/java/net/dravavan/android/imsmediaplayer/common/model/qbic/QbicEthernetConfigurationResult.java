/*
 * Response with the current Ethernet settings: IP assignment mode, static address, gateway, prefix
 * length and two DNS servers. Its keys match the request body's keys one for one.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicEthernetConfigurationResult implements Serializable {

    @SerializedName("ip_assignment")
    private String ipAssignment;

    @SerializedName("static_ip")
    private String StaticIP;

    @SerializedName("gateway")
    private String gateway;

    /**
     * Defaults to 0 when the key is absent; a valid IPv4 prefix lies from 0 to 32.
     */
    @SerializedName("network_prefix_length")
    private int networkPrefixLength;

    @SerializedName("dns")
    private String dns;

    @SerializedName("dns2")
    private String dns2;


    public String getIpAssignment() {
        return ipAssignment;
    }

    public String getStaticIP() {
        return StaticIP;
    }

    public String getGateway() {
        return gateway;
    }

    public int getNetworkPrefixLength() {
        return networkPrefixLength;
    }

    public String getDns() {
        return dns;
    }

    public String getDns2() {
        return dns2;
    }
}
