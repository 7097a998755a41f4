/*
 * Gson fills userId, sessionId and countryCode from the login reply. The username and password
 * setters are the only mutators and attach the login credentials afterwards. The object is
 * Java-serializable, so the whole session, credentials included, can be stored and compared later.
 */
package net.dravavan.android.imsmediaplayer.common.model.tidal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * TIDAL login result (userId, sessionId, countryCode). The username and password are not in the
 * response: the login code stores the credentials it used, so callers can tell whether the saved
 * session still matches the licence in the player config.
 */
public class TidalSessionResult implements Serializable {

    private static final long serialVersionUID = 4321476185932815367L;

    /**
     * A primitive long, so it is 0 when the reply has no userId.
     */
    @SerializedName("userId")
    private long mUserId;

    @SerializedName("sessionId")
    private String mSessionId;

    @SerializedName("countryCode")
    private String mCountryCode;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("password")
    private String mPassword;

    public long getUserId() {
        return mUserId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Prints the username but leaves out the password, so logging a session never shows it.
     */
    @Override
    public String toString() {
        return "TidalSessionResult{userId=" + mUserId + ", sessionId='" + mSessionId
                + "', countryCode='" + mCountryCode + "', username='" + mUsername + "'}";
    }
}
