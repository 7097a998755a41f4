/*
 * Response listing supported LED type names from the results array; null if results is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QbicLEDTypesResult implements Serializable {

    @SerializedName("results")
    ArrayList<String> ledTypes;

    public ArrayList<String> getLedTypes() {
        return ledTypes;
    }
}
