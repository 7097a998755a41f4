/*
 * Read-only Gson model in which each nested static class maps one level of the JSON path and has
 * one getter. A caller walks getEmbedded().getPlayback().getPosters(), then
 * getChannelImage().getItems() on a poster, and must check each step for null, because Gson leaves
 * absent objects and lists null.
 */
package net.dravavan.android.imsmediaplayer.common.model.nrktv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the NRK live channel list (NRKTVApi.getChannels, GET /tv/live). Only the chain the
 * channel picker reads is mapped: id, type and _embedded.playback.posters[].image.items[].url.
 * Any missing part stays null.
 */
public class NRKChannelInfo implements Serializable {

    private static final long serialVersionUID = 2383609440386466405L;

    @SerializedName("id")
    private String mID;

    @SerializedName("type")
    private String mType;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("_embedded")
    private Embedded mEmbedded;

    /**
     * The getter keeps its name getmID as it stands and returns the raw id string, or null when it
     * is absent.
     */
    public String getmID() {
        return mID;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public Embedded getEmbedded() {
        return mEmbedded;
    }

    /**
     * Every nested class implements Serializable so the whole channel, images included, can be
     * serialized with it; none of them declares its own serialVersionUID.
     */
    public static class Embedded implements Serializable {
        @SerializedName("playback")
        private Playback mPlayback;

        public Playback getPlayback() {
            return mPlayback;
        }
    }

    public static class Playback implements Serializable {
        /**
         * A missing posters or items list stays null rather than becoming an empty list, and a
         * list that is present may still be empty.
         */
        @SerializedName("posters")
        private List<Poster> mPosters;

        public List<Poster> getPosters() {
            return mPosters;
        }
    }

    public static class Poster implements Serializable {
        @SerializedName("image")
        private ChannelImage mChannelImage;

        public ChannelImage getChannelImage() {
            return mChannelImage;
        }
    }

    public static class ChannelImage implements Serializable {
        @SerializedName("items")
        private List<ImageItem> mItems;

        public List<ImageItem> getItems() {
            return mItems;
        }
    }

    /**
     * width is a primitive int, so it reads as 0 when the JSON leaves it out; 0 therefore means
     * "no size given" rather than a real size.
     */
    public static class ImageItem implements Serializable {
        @SerializedName("url")
        private String mUrl;

        @SerializedName("width")
        private int mWidth;

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }
    }
}
