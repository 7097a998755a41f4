/*
 * Gson model of a track stream response: remaining play time in minutes, track ID, candidate URLs,
 * codec, asset presentation, audio quality, and a security type and token, all exposed through
 * getters.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WIMPTrackStream implements Serializable {

	@SerializedName("playTimeLeftInMinutes")
	private int mPlayTimeLeftInMinutes;

	/**
	 * Bound to the JSON key audioQuality but read through getSoundQuality.
	 */
	@SerializedName("audioQuality")
	private String mSoundQuality;

	@SerializedName("trackId")
	private int mTrackId;

	@SerializedName("urls")
	private String[] mUrls;

	@SerializedName("assetPresentation")
	private String mAssetPresentation;

	@SerializedName("codec")
	private String mCodec;

	@SerializedName("securityType")
	private String mSecurityType;

	@SerializedName("securityToken")
	private String mSecurityToken;

	public int getPlayTimeLeftInMinutes() {
		return mPlayTimeLeftInMinutes;
	}

	public String getSoundQuality() {
		return mSoundQuality;
	}

	public int getTrackId() {
		return mTrackId;
	}

	/**
	 * Returns the deserialized array itself, which is null when the response has no urls key.
	 */
	public String[] getUrls() {
		return mUrls;
	}

	public String getAssetPresentation() {
		return mAssetPresentation;
	}

	public String getCodec() {
		return mCodec;
	}

	public String getSecurityType() {
		return mSecurityType;
	}

	public String getSecurityToken() {
		return mSecurityToken;
	}
}
