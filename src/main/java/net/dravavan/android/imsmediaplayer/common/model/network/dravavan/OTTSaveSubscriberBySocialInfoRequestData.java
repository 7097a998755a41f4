/*
 * Request body for saving a subscriber from social-login information. The outer object holds a
 * single dto field, and the nested OTTSaveSubscriberBySocialInfo carries the access token and
 * authentication source. Build the inner object first and pass it to the outer constructor, so
 * that Gson writes the token and source inside a dto object.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTSaveSubscriberBySocialInfoRequestData implements Serializable {
    private static final long serialVersionUID = -437075621478436563L;

    @SerializedName("dto")
    private OTTSaveSubscriberBySocialInfo mOttSaveSubscriberBySocialInfo;

    public OTTSaveSubscriberBySocialInfoRequestData(OTTSaveSubscriberBySocialInfo ottSaveSubscriberBySocialInfo) {
        this.mOttSaveSubscriberBySocialInfo = ottSaveSubscriberBySocialInfo;
    }

    public static class OTTSaveSubscriberBySocialInfo implements Serializable {

        private static final long serialVersionUID = 3368796209780340649L;

        /**
         * Inner keys start with capitals, unlike the lowercase keys of the other request bodies.
         */
        @SerializedName("AccessToken")
        private String mAccessToken;

        @SerializedName("AuthenticationSource")
        private String mAuthenticationSource;

        public OTTSaveSubscriberBySocialInfo(String accessToken, String authenticationSource) {
            this.mAccessToken = accessToken;
            this.mAuthenticationSource = authenticationSource;
        }
    }
}
