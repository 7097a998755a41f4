/*
 * Serializable value holding a machine name and a channel ID, which Gson writes under "machine"
 * and "channelId".
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignalRDataSend implements Serializable {
	private static final long serialVersionUID = -1131318214953311598L;
	@SerializedName("machine")
    private String mMachine;
    
    @SerializedName("channelId")
    private String mChannelId;
    
    /**
     * Both values are stored as given; there are no getters or setters, so they cannot change
     * after construction.
     */
    public SignalRDataSend(String machine,String channelId){
        mMachine = machine;
        mChannelId = channelId;
    }
}
