/*
 * Carries one machine attribute to save, as a JSON request body. Gson maps each field to the key
 * in its annotation. The values are set once through the constructor, and no accessor reads them
 * back.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class MachineAttributeSaveRequestData {

    /**
     * The token is a double, so Gson writes it as a JSON number, not a string.
     */
    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("machineName")
    private String mMachineName;

    @SerializedName("attributeTypeID")
    private int mAttributeTypeID;

    @SerializedName("attributeValue")
    private String mAttributeValue;

    public MachineAttributeSaveRequestData(double mAuthToken, String machineName, int attributeTypeID, String attributeValue) {
        this.mAuthToken = mAuthToken;
        this.mMachineName = machineName;
        this.mAttributeTypeID = attributeTypeID;
        this.mAttributeValue = attributeValue;
    }
}
