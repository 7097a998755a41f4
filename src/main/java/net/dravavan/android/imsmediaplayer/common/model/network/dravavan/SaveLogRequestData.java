/*
 * Request body for saving one log line: the machine name, message text and importance string pass
 * through unchanged under machineName, text and importance.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaveLogRequestData implements Serializable {

    @SerializedName("machineName")
    private String mMachineName;

    @SerializedName("text")
    private String mText;

    @SerializedName("importance")
    private String mImportance;

    public SaveLogRequestData(String machineName, String text, String importance) {
        this.mMachineName = machineName;
        this.mText = text;
        this.mImportance = importance;
    }
}
