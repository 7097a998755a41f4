package net.dravavan.android.imsmediaplayer.common.model.tidal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ==================================================================
 * Tidal playlist model. 
 * models used for GSON parsing
 */

public class TidalPlaylistTracks implements Serializable {

	/**
	 * The paging counts default to 0 when their keys are absent.
	 */
	@SerializedName("limit")
	private int limit;
	
	@SerializedName("offset")
	private int offset;
	
	@SerializedName("totalNumberOfItems")
	private int totalNumberOfItems;
	
	/**
	 * Filled from the JSON key "items". It stays null, not empty, when the response lacks that
	 * key.
	 */
	@SerializedName("items")
	private ArrayList<TidalTrackInfo> trackInfos;

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * @return the offset
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return the totalNumberOfItems
	 */
	public int getTotalNumberOfItems() {
		return totalNumberOfItems;
	}

	/**
	 * @return the trackInfos
	 */
	public ArrayList<TidalTrackInfo> getTrackInfos() {
		return trackInfos;
	}
	
}
