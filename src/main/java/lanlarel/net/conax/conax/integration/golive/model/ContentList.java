/*
 * Gson model of the on-demand content reply. The raw items field holds whatever the JSON gave, and
 * getItems builds a filtered copy so callers see only entries they can play, typed as
 * Portal.Content.
 */
package lanlarel.net.conax.conax.integration.golive.model;

import com.google.gson.annotations.SerializedName;

import lanlarel.net.conax.conax.integration.Portal;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GET /api/devices/onDemandContent: the on-demand items the device may play.
 */
public class ContentList {

    @SerializedName("items")
    public List<Item> items;

    /** Never null: a missing list gives an empty one; items without a URL are skipped. */
    public List<Item> getItems() {
        // Builds a new list on every call, so callers may change it without touching the parsed
        // field. For example, items [A with url, null, B without url] gives [A].
        List<Item> list = new ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                if (item != null && item.url != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The fields are package-private and set only by Gson; title may stay null even when url is
     * set.
     */
    public static class Item implements Portal.Content {
        @SerializedName("url")
        String url;

        @SerializedName("title")
        String title;

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "Item{url='" + url + "', title='" + title + "'}";
        }
    }
}
