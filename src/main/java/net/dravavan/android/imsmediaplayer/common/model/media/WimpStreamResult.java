/*
 * Gson wrapper whose one field holds the track stream object read from the
 * GetWIMPTrackStreamResult key.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WimpStreamResult implements Serializable {

	@SerializedName("GetWIMPTrackStreamResult")
	private WIMPTrackStream mWimpTrack;

	public WIMPTrackStream getWimpTrack() {
		return mWimpTrack;
	}

}
