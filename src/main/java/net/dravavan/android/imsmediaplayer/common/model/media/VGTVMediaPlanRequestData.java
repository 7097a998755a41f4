/*
 * Request data for the VGTV media plan, holding a channel ID and a machine application ID that
 * Gson writes under the keys channelID and machineApplicationID.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VGTVMediaPlanRequestData implements java.io.Serializable
{
	@SerializedName("channelID")
	private long mChannelID;

	@SerializedName("machineApplicationID")
	private long mMachineApplicationID;

	public VGTVMediaPlanRequestData(long channelId, long machineApplicationId) {
		mChannelID = channelId;
		mMachineApplicationID = machineApplicationId;
	}
}
