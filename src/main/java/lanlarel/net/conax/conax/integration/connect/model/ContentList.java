package lanlarel.net.conax.conax.integration.connect.model;

import lanlarel.net.conax.conax.integration.Portal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link ContentList} is an object that represents the data model of the list of available content given by
 * the Connect portal. It also provides a method for returning a compatible model based on the returned list.
 */
public class ContentList {

    @SerializedName("sources")
    public List<Stream> value;

    /**
     * Returns a new list of only the sources whose streaming type is exactly "DASH",
     * case-sensitive. The sources field must be present, as its size is read first.
     */
    public List<Stream> getItems() {
        List<Stream> list = new ArrayList<>(value.size());
        for (Stream s : value) {
            if ("DASH".equals(s.streaming)) {
                list.add(s);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "ContentList{" +
                "value=" + value +
                '}';
    }

    /**
     * Gson fills these fields by name from the JSON keys url, name and streaming.
     */
    public static class Stream implements Portal.Content {
        String url;
        String name;
        String streaming;

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String toString() {
            return "Stream{" +
                    "url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", streaming='" + streaming + '\'' +
                    '}';
        }
    }
}
