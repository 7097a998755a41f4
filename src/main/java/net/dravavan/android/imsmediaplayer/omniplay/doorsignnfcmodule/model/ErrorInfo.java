/*
 * Holds an error report whose fields Gson writes under the JSON keys given by each SerializedName
 * annotation, such as MachineID or CardID, so the Java field names do not decide the wire format.
 * Callers fill it only through setters, Gson reads the private fields by reflection, and
 * Serializable also allows plain Java serialization.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

    @SerializedName("MachineID")
    private int machineID;

    @SerializedName("Email")
    private String email;

    @SerializedName("MachineName")
    private String MachineName;

    @SerializedName("ProcessTerminationDescription")
    private String processTerminationDescription;

    @SerializedName("Error")
    private String error;

    @SerializedName("CardID")
    private String cardID;

    public void setCardID(String cardID) {
        this.cardID = cardID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMachineID(int machineID) {
        this.machineID = machineID;
    }

    public void setMachineName(String machineName) {
        MachineName = machineName;
    }

    public void setProcessTerminationDescription(String processTerminationDescription) {
        this.processTerminationDescription = processTerminationDescription;
    }
}
