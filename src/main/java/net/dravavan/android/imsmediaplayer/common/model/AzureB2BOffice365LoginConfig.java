/*
 * Builds a sign-in client configuration: client id, user agent setting, redirect URI, a list of
 * authorities, account mode and a broker flag. Only setters exist, so instances are filled in code
 * and then turned into JSON by Gson under the annotated snake_case keys. Each nested Authorities
 * entry pairs an authority type with its URL.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AzureB2BOffice365LoginConfig implements Serializable{

    private static final long serialVersionUID = -4687945818032859654L;
    @SerializedName("client_id")
    private String clientID;
    @SerializedName("authorization_user_agent")
    private String authorizationUserAgent;
    @SerializedName("redirect_uri")
    private String redirectURI;
    /**
     * Gson leaves null fields out of its output by default, so an unset list produces no
     * "authorities" key.
     */
    @SerializedName("authorities")
    private List<Authorities>authorities;
    /**
     * The capitalised field name has no effect on the JSON, which always uses "account_mode".
     */
    @SerializedName("account_mode")
    private String AccountMode;
    @SerializedName("broker_redirect_uri_registered")
    private boolean brokerRedirectURIRegistered;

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

    public void setAccountMode(String accountMode) {
        AccountMode = accountMode;
    }

    public void setBrokerRedirectURIRegistered(boolean brokerRedirectURIRegistered) {
        this.brokerRedirectURIRegistered = brokerRedirectURIRegistered;
    }

    public static class Authorities implements Serializable {
        private static final long serialVersionUID = -8774493575004693899L;
        @SerializedName("type")
        private String type;
        @SerializedName("authority_url")
        private String authorityURL;

        public void setType(String type) {
            this.type = type;
        }

        public void setAuthorityURL(String authorityURL) {
            this.authorityURL = authorityURL;
        }

    }
}
