/*
 * Request body with two constructors. The two-argument one leaves the client key and version null;
 * the four-argument one chains to it and then adds them. There are only getters, so the values are
 * fixed once the object is built.
 */
package net.dravavan.android.imsmediaplayer.common.model.tidal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * JSON body of TidalAPI.login(username, body, callback); the username also travels in the path.
 * Unset fields are left out of the body.
 */
public class TidalLoginRequest implements Serializable {

    @SerializedName("username")
    private String mUsername;

    @SerializedName("password")
    private String mPassword;

    @SerializedName("clientUniqueKey")
    private String mClientUniqueKey;

    @SerializedName("clientVersion")
    private String mClientVersion;

    public TidalLoginRequest(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    /**
     * Chains through this(...) so the credentials are assigned in one place. For example, new
     * TidalLoginRequest(u, p, null, v) still leaves clientUniqueKey out of the JSON, because its
     * value is null.
     */
    public TidalLoginRequest(String username, String password, String clientUniqueKey, String clientVersion) {
        this(username, password);
        mClientUniqueKey = clientUniqueKey;
        mClientVersion = clientVersion;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getClientUniqueKey() {
        return mClientUniqueKey;
    }

    public String getClientVersion() {
        return mClientVersion;
    }
}
