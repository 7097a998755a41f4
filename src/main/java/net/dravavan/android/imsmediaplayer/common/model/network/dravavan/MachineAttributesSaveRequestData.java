/*
 * Carries an attribute save for a machine, which is identified by its numeric application id
 * rather than by name as in MachineAttributeSaveRequestData. Gson writes it as JSON under the
 * annotated keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class MachineAttributesSaveRequestData {

    @SerializedName("authToken")
    private double mAuthToken;

    /**
     * An int id takes the place of the machineName string that the single-attribute request sends.
     */
    @SerializedName("machineApplicationId")
    private int mMachineApplicationId;

    @SerializedName("attributesTypeId")
    private int mAttributesTypeId;

    @SerializedName("attributesValue")
    private String mAttributesValue;

    public MachineAttributesSaveRequestData(double mAuthToken, int mMachineApplicationId, int mAttributesTypeId, String mAttributesValue) {
        this.mAuthToken = mAuthToken;
        this.mMachineApplicationId = mMachineApplicationId;
        this.mAttributesTypeId = mAttributesTypeId;
        this.mAttributesValue = mAttributesValue;
    }
}
