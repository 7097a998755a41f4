package lanlarel.net.conax.conax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import lanlarel.net.conax.R;
import lanlarel.net.conax.conax.device.AndroidDeviceIdentifier;
import lanlarel.net.conax.conax.integration.connect.ConnectPortalSettings;
import lanlarel.net.conax.conax.integration.golive.GoLivePortalSettings;
import net.dravavan.android.imsmediaplayer.omniplay.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.conax.ConaxPortalStandIn;

/** Retrofit 2 is instrumented here so that its callbacks can come on the main looper, as on Android. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "retrofit2")
public class LoginActivityTest {

    private Host host;
    private final ConaxPortalStandIn portal = new ConaxPortalStandIn();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        route(portal);
    }

    @After
    public void tearDown() {
        portal.stop();
        host.close();
    }

    /**
     * Asserts that the progress view shows straight after the click, so every caller knows the
     * sign-in has started before it waits.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_progress).getVisibility());
        return activity;
    }

    private boolean progressEnds(LoginActivity activity) throws Exception {
        // True if the progress view is gone within 20 seconds of looper time, false if it still
        // shows then.
        return host.within(() -> activity.findViewById(R.id.login_progress).getVisibility() == View.GONE, 20000);
    }

    @Test
    public void signingInAddsTheDeviceToTheAccount() throws Exception {
        // Signs in the account that the activity adds the device to; the device id recorded there
        // must be the one AndroidDeviceIdentifier gives for this activity.
        portal.signIn("default", "YOUR_ACCOUNT_ID");
        LoginActivity activity = signIn("demo", "secret");
        assertTrue(progressEnds(activity));
        assertEquals(List.of(AndroidDeviceIdentifier.getUniqueDeviceIdentifier(activity)),
                portal.devices("default", "YOUR_ACCOUNT_ID"));
        // Success shows no toast at all, while both failures below do show one.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsGoOnToTheRefusedAccountAndAPortalThatIsDownIsANetworkError() throws Exception {
        LoginActivity activity = signIn("", "");
        assertTrue(progressEnds(activity));
        assertEquals("Cannot add device to Portal (http 401) - unknown account", ShadowToast.getTextOfLatestToast());

        portal.stop();
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(progressEnds(activity));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failure, network error"));
    }

    /** The fixed https hosts of the Connect and Go Live portals. */
    private static final List<String> TLS_HOSTS = List.of(URI.create(ConnectPortalSettings.CONNECT_PORTAL_TEST_BASE_URL).getHost(),
            URI.create(GoLivePortalSettings.TEST_PORTAL_BASE_URL).getHost());
    private static volatile InetSocketAddress tlsTarget;
    /**
     * Set once per JVM; once it is non-null, the certificate, trust-store properties, proxy server
     * and ProxySelector are already in place.
     */
    private static SSLContext tls;

    /**
     * Starts the portal stand-in, has Retrofit 2 answer on the main looper, as on Android, and returns the
     * stand-in's base URL.
     */
    static String route(ConaxPortalStandIn portal) throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        // From here on, portal callbacks run only when Host steps the main looper, so callers must
        // wait through Host.within rather than sleep.
        ReflectionHelpers.setStaticField(Class.forName("retrofit2.Platform"), "callbackExecutor", (Executor) main::post);
        String base = portal.start();
        routeTls(base);
        return base;
    }

    /**
     * Routes https://host:port/... of the portals to a plain stand-in from the test's side: OkHttp asks the JVM's
     * ProxySelector, which sends these hosts to a proxy on 127.0.0.1 that ends the TLS tunnel with a
     * certificate made here for them (trusted through javax.net.ssl.trustStore) and passes the requests on.
     */
    private static synchronized void routeTls(String base) throws Exception {
        URI uri = URI.create(base);
        tlsTarget = new InetSocketAddress(uri.getHost(), uri.getPort());
        // Later calls only retarget the tunnel, because the proxy from the first call reads
        // tlsTarget for each new connection.
        if (tls != null) return;
        Path dir = Files.createTempDirectory("tls");
        char[] pw = "standin".toCharArray();
        // Makes an EC key pair whose certificate carries one DNS subject alternative name per
        // portal host, joined as dns:first,dns:second, so one certificate matches both hosts.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", dir.resolve("keys.p12").toString(), "-storetype", "PKCS12", "-storepass", "standin",
                "-alias", "a", "-keyalg", "EC", "-dname", "CN=standin", "-ext", "SAN=dns:" + String.join(",dns:", TLS_HOSTS), "-validity", "30").start();
        // If keytool fails, routing stops here, with keytool's error output as the exception
        // message.
        if (keytool.waitFor() != 0) throw new IllegalStateException(new String(keytool.getErrorStream().readAllBytes()));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keys.p12"))) {
            keys.load(in, pw);
        }
        // A separate store that holds only the new certificate, without its key, for the clients'
        // side of the handshake.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("a", keys.getCertificate("a"));
        try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
            trusted.store(out, pw);
        }
        // Clients that take the JVM's default SSL settings find the certificate through these
        // three properties.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port on the loopback address.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Accepts forever on a daemon thread and starts one more daemon per connection, so neither
        // thread keeps the JVM running after the tests.
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> tunnel(client));
            }
        });
        // Kept so that every host other than the two portals goes on through the previous
        // selector, and so its failures are reported to it.
        ProxySelector plain = ProxySelector.getDefault();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI u) {
                return TLS_HOSTS.contains(u.getHost()) ? List.of(proxy) : plain.select(u);
            }

            @Override
            public void connectFailed(URI u, SocketAddress address, IOException e) {
                plain.connectFailed(u, address, e);
            }
        });
    }

    /** Answers the CONNECT, ends TLS with the made certificate and passes the bytes to the stand-in. */
    private static void tunnel(Socket client) throws Exception {
        // Both sockets close when the tunnel ends either way, which also makes the reading
        // thread's transfer stop.
        try (client; Socket up = new Socket(tlsTarget.getAddress(), tlsTarget.getPort())) {
            InputStream in = client.getInputStream();
            // Skips the CONNECT request by reading up to its blank line. matched counts how many
            // characters of CRLF CRLF came in a row and drops back to 0 on any other byte.
            for (int matched = 0; matched < 4; ) matched = in.read() == "\r\n\r\n".charAt(matched) ? matched + 1 : 0;
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            // Wraps the already connected socket as the server side of TLS; autoClose true means
            // closing ssl also closes client.
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            ssl.setUseClientMode(false);
            daemon(() -> ssl.getInputStream().transferTo(up.getOutputStream()));
            up.getInputStream().transferTo(ssl.getOutputStream());
        }
    }

    private interface Work {
        void run() throws Exception;
    }

    /**
     * Runs work on a daemon thread; any exception, such as a socket closing under transferTo, just
     * ends that thread.
     */
    private static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Exception ignored) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
