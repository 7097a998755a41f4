/*
 * Gson maps the JSON key token onto the field value, so callers must check it for null before use.
 */
package lanlarel.net.conax.conax.integration.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /api/devices/token: the DRM authentication token; null when the field is absent.
 */
public class AuthenticationToken {

    @SerializedName("token")
    public String value;
}
