/*
 * Mutable request body for Ethernet settings, filled through setters before Gson writes it under
 * snake_case keys such as ip_assignment and static_ip. Its keys mirror the configuration result
 * one for one.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicEthernetConfigurationRequestData implements Serializable {

    @SerializedName("ip_assignment")
    private String ipAssignment;

    @SerializedName("static_ip")
    private String StaticIP;

    @SerializedName("gateway")
    private String gateway;

    @SerializedName("network_prefix_length")
    private int networkPrefixLength;

    @SerializedName("dns")
    private String dns;

    @SerializedName("dns2")
    private String dns2;


    public void setIpAssignment(String ipAssignment) {
        this.ipAssignment = ipAssignment;
    }

    public void setStaticIP(String staticIP) {
        StaticIP = staticIP;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setNetworkPrefixLength(int networkPrefixLength) {
        this.networkPrefixLength = networkPrefixLength;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }
}
