/*
 * Gson copies the JSON field authtoken into value.
 */
package lanlarel.net.conax.conax.integration.connect.model;

import com.google.gson.annotations.SerializedName;

public class AuthenticationToken {

    @SerializedName("authtoken")
    public String value;
}
