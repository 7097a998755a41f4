/*
 * Request data pairing a track ID with an auth token, which Gson writes as the keys TrackId and
 * authToken, the token as a JSON number.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WimpStreamRequestData implements Serializable {

	private static final long serialVersionUID = 1798424085805335198L;

	@SerializedName("TrackId")
	private long mTrackId;

	@SerializedName("authToken")
	private double mAuthToken;

	public double getAuthToken() {
		return mAuthToken;
	}

	public long getTrackId() {
		return mTrackId;
	}

	/**
	 * Takes the token first; a long track ID passed there widens to double and still compiles.
	 */
	public WimpStreamRequestData(double authToken, long trackId) {
		mAuthToken = authToken;
		mTrackId = trackId;
	}
}
