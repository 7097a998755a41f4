/*
 * Holds one remote payload that Gson maps from JSON by the @SerializedName keys: asset info, the
 * track now playing, the machine location, the media list and weather data. Each field is private
 * and reached through a plain getter and setter pair. The class is Serializable so the whole
 * bundle, nested objects included, can be written with Java object streams.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class TidalRemote implements Serializable {
	private static final long serialVersionUID = 7458769472904117228L;

	@SerializedName("asset_info")
	private AssetInfo mAssesInfo;

	@SerializedName("current_track")
	private MediaInfo mCurrentTrack;

	@SerializedName("location")
	private DbMachineLocation mLocation;

	/**
	 * Stays null when the JSON has no media_list key, because Gson leaves a missing field at its
	 * default and does not create an empty list.
	 */
	@SerializedName("media_list")
	private ArrayList<MediaInfo> mMediaInfos;

	@SerializedName("weather_info")
	private WeatherData mWeatherInfo;

	public WeatherData getWeatherInfo() {
		return mWeatherInfo;
	}

	public void setWeatherInfo(WeatherData mWeatherInfo) {
		this.mWeatherInfo = mWeatherInfo;
	}

	public ArrayList<MediaInfo> getMediaInfos() {
		return mMediaInfos;
	}

	public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
		this.mMediaInfos = mediaInfos;
	}

	public AssetInfo getAssesInfo() {
		return mAssesInfo;
	}

	public MediaInfo getCurrentTrack() {
		return mCurrentTrack;
	}

	public void setCurrentTrack(MediaInfo currentTrack) {
		this.mCurrentTrack = currentTrack;
	}

	public void setAssesInfo(AssetInfo assesInfo) {
		this.mAssesInfo = assesInfo;
	}

	public DbMachineLocation getLocation() {
		return mLocation;
	}

	public void setLocation(DbMachineLocation mLocation) {
		this.mLocation = mLocation;
	}
}
