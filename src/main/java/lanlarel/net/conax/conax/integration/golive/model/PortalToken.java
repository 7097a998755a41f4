/*
 * Gson model of the login token; both fields stay null when the reply lacks them. toString prints
 * only tokenType, so logging the object never shows the access token.
 */
package lanlarel.net.conax.conax.integration.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token of the portal login (RFC 6749 password grant). Sent back as
 * "Authorization: tokenType token".
 */
public class PortalToken {

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("access_token")
    public String token;

    @Override
    public String toString() {
        return "PortalToken{tokenType='" + tokenType + "'}";
    }
}
