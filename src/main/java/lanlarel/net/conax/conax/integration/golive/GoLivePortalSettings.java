/*
 * Fixed values for the Go Live portal: base URL, Widevine license server URL, default credentials
 * and operator UUID. The GoLivePortal singleton reads the base URL and the operator UUID.
 */
package lanlarel.net.conax.conax.integration.golive;

public final class GoLivePortalSettings {

    public static final String TEST_PORTAL_BASE_URL = "https://multidrm.demo.conax.com:8001";

    public static final String WIDEVINE_LICENSE_SERVER_URL = "http://multidrm.demo.conax.com:8094/license";
    public static final String DEFAULT_USERNAME = "Conax-provided value";
    public static final String DEFAULT_PASSWORD = "Conax-provided value";
    public static final String OPERATOR_UUID = "Conax-provided value";

    /**
     * The private constructor keeps the class as constants only.
     */
    private GoLivePortalSettings() {
        // prevent creating instances of this class
    }
}
