/*
 * Base for request bodies, adding an api_version field to the JSON of every subclass.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseRequestData implements Serializable {
    private static final long serialVersionUID = -2952367686283209258L;
    @SerializedName("api_version")
    private final int mApiVersion;

    public BaseRequestData() {
        // Every instance reports -1, and no constructor or setter allows another version.
        mApiVersion = -1;
    }

    public int getApiVersion() {
        return mApiVersion;
    }
}
