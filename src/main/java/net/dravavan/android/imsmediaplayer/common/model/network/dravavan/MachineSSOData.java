/*
 * Builds the SSO login payload for the licence lookup from an auth code, an SSO type, the MAC
 * address and a serial number. The nested enum pairs each SSO type with the number that goes into
 * the JSON.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MachineSSOData implements Serializable {

    public enum SSOTypes {
        Office365(1),Google(2),AzureB2C(3);

        private  int mID;

        SSOTypes(int id) {
            mID = id;
        }

        public int getId() {
            return mID;
        }

        /**
         * Searches the three constants in order. For example, 2 returns Google, while 0 or 4 match
         * nothing and return null, so callers must check the result.
         */
        public static  SSOTypes getValueById(int id) {
            for(SSOTypes type: values()) {
                if(type.getId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    @SerializedName("AuthCode")
    public String mAuthCode;

    @SerializedName("MAC")
    public String mMac;

    @SerializedName("SSOType")
    public int mSSOType;

    @SerializedName("SN")
    public String mSerialNumber;

    /**
     * Only the enum's id is stored, so SSOType is written as a number, for example 3 for AzureB2C.
     * A null ssoType throws NullPointerException here.
     */
    public MachineSSOData(String authCode, SSOTypes ssoType, String mac, String serialNumber) {

        this.mAuthCode = authCode;
        this.mSSOType = ssoType.getId();
        this.mMac = mac;
        this.mSerialNumber = serialNumber;
    }

}
