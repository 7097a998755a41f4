/*
 * Builds a sign-in client configuration (client id, user agent setting, redirect URI and a list of
 * authorities) that Gson writes under the annotated snake_case keys. Only setters exist, so values
 * are set in code before serializing, and each Authorities entry adds a type, a URL and a default
 * flag.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AzureB2CLoginConfig implements Serializable{
    private static final long serialVersionUID = -8138801652404785402L;
    @SerializedName("client_id")
    private String clientID;
    @SerializedName("authorization_user_agent")
    private String authorizationUserAgent;
    @SerializedName("redirect_uri")
    private String redirectURI;
    /**
     * Gson omits a null list by default, so no "authorities" key appears until one is set.
     */
    @SerializedName("authorities")
    private List<Authorities> authorities;

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setAuthorizationUserAgent(String authorizationUserAgent) {
        this.authorizationUserAgent = authorizationUserAgent;
    }

    public void setRedirectURI(String redirectURI) {
        this.redirectURI = redirectURI;
    }

    public void setAuthorities(List<Authorities> authorities) {
        this.authorities = authorities;
    }

    public static class Authorities implements Serializable {
        private static final long serialVersionUID = 1729400473043757483L;
        @SerializedName("type")
        private String type;
        @SerializedName("authority_url")
        private String authorityURL;
        /**
         * "default" is a Java keyword, so the field gets another name and the annotation maps it
         * back to the "default" JSON key.
         */
        @SerializedName("default")
        private boolean b2cDefault;

        public void setType(String type) {
            this.type = type;
        }

        public void setAuthorityURL(String authorityURL) {
            this.authorityURL = authorityURL;
        }

        public void setB2cDefault(boolean b2cDefault) {
            this.b2cDefault = b2cDefault;
        }

    }
}
