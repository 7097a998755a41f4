/*
 * Response listing peripheral device entries as strings from the results array. Gson leaves the
 * list null when results is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QbicPeripheralDevicesResult implements Serializable {

    @SerializedName("results")
    private ArrayList<String> results;

    public ArrayList<String> getResults() {
        return results;
    }
}
