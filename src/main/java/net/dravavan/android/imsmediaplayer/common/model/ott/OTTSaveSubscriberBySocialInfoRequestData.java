/*
 * Request payload that nests a social-login access token and authentication source inside a JSON
 * object under the key dto. The serialized shape is therefore {dto: {AccessToken,
 * AuthenticationSource}}, not a flat object.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTSaveSubscriberBySocialInfoRequestData implements Serializable {

    private static final long serialVersionUID = -437075621478436563L;

    @SerializedName("dto")
    private OTTSaveSubscriberBySocialInfo mOttSaveSubscriberBySocialInfo;

    public OTTSaveSubscriberBySocialInfoRequestData(OTTSaveSubscriberBySocialInfo ottSaveSubscriberBySocialInfo) {
        this.mOttSaveSubscriberBySocialInfo = ottSaveSubscriberBySocialInfo;
    }

    /**
     * Inner dto whose keys are PascalCase, unlike the camelCase keys of the other request
     * payloads. Its values are fixed at construction and have no accessors, so build a new
     * instance to send different values.
     */
    public static class OTTSaveSubscriberBySocialInfo implements Serializable{

        private static final long serialVersionUID = 3368796209780340649L;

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
