/*
 * Holds a parsed VGTV API response. Gson maps the "_embedded" JSON object to Embedded, whose
 * assets list holds the VGTVAsset entries, so callers read getEmbedded().getAssets().
 */
package net.dravavan.android.imsmediaplayer.common.model.vgtv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ==================================================================
 * VGTV API/playlist model. 
 * models used for GSON parsing
 */

public class VGTVAPIResult implements Serializable {
	
	private static final long serialVersionUID = -5132936860238185515L;
	
	@SerializedName("_embedded")
	private Embedded embedded;

	/**
	 * @return the embedded
	 */
	public Embedded getEmbedded() {
		return embedded;
	}

	public class Embedded implements Serializable {
		
		private ArrayList<VGTVAsset> assets;

		/**
		 * @return the assets
		 */
		public ArrayList<VGTVAsset> getAssets() {
			return assets;
		}
	}
	
}
