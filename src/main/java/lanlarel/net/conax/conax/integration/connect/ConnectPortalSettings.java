/*
 * Fixed values for reaching the Connect portal: base URL, default credentials, Widevine license
 * server URL, operator ID and account ID.
 */
package lanlarel.net.conax.conax.integration.connect;

public final class ConnectPortalSettings {

    public static final String CONNECT_PORTAL_TEST_BASE_URL = "https://connect.conax.com:8074/";

    public static final String DEFAULT_USERNAME = "YOUR_USERNAME";
    public static final String DEFAULT_PASSWORD = "YOUR_PASSWORD";

    public static final String WIDEVINE_LICENSE_SERVER_URL = "https://drm-prod.example/widevine/license";

    public static final String OPERATOR_ID = "default";

    public static final String ACCOUNT_ID = "YOUR_ACCOUNT_ID";

    /**
     * The private constructor keeps the class as constants only.
     */
    private ConnectPortalSettings() {
        // prevent creating instances of this class
    }
}
