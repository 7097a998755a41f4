/*
 * Tests the player's automatic update. startWithUpdate serves a configuration with IsAutoAppUpdate
 * turned on, a version.txt offering version 286 and the APK bytes, then launches. The manufacturer
 * and build tags set through ShadowBuild decide how the download is installed: uploaded to the
 * qbic object, sent as a broadcast intent, written under DEVICE_ROOT/data/app on a test-keys
 * build, or passed to a PackageInstaller session when the app shares the platform's signature. The
 * last test shows that launches stop checking after three tries until the last attempt time is a
 * day old.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.PhilipsIntent;
import net.dravavan.android.imsmediaplayer.omniplay.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.QbicStandIn;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    private static final String APK = "new player build";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A configured player whose config asks for updates starts again; the server holds version 286. */
    private void startWithUpdate() throws Exception {
        LedTest.grantDeviceAdmin();
        host.configure();
        // Works only if the demo file contains the exact text "\"IsAutoAppUpdate\":false".
        // Otherwise the replace changes nothing and no update is offered.
        String config = new String(Files.readAllBytes(Paths.get("stubs/data/db_getplayerconfigsbymachine.demo1.json")));
        host.server.answer("db_getplayerconfigsbymachine", config.replace("\"IsAutoAppUpdate\":false", "\"IsAutoAppUpdate\":true"));
        host.server.answer("version.txt", "{\"versionCode\":286,\"versionName\":\"22.8.11\",\"downloadUrl\":\"" + host.serverUrl + "/dbap/omniplay.apk\"}");
        host.server.answer("omniplay.apk", APK);
        host.launch();
    }

    @Test
    public void aQbicUploadsTheNewerVersionToTheDevice() throws Exception {
        ShadowBuild.setManufacturer("Qbic");
        // Started before the launch and stopped in finally, so it is shut down even when an
        // assertion fails.
        QbicStandIn qbic = LedTest.startQbic();
        try {
            startWithUpdate();
            assertTrue(host.screen(), host.showsWithin("New version 22.8.11 is available", 10000));
            // qbic.apk stays null until an upload arrives. Only then are the upload's name and
            // bytes compared.
            assertTrue(host.screen(), host.within(() -> qbic.apk != null, 5000));
            assertTrue(host.screen(), host.screen().contains("Downloading the update [16 B/16 B 100%]"));
            assertEquals("omniplay.apk", qbic.apkName);
            assertArrayEquals(APK.getBytes(StandardCharsets.UTF_8), qbic.apk);
        } finally {
            qbic.stop();
        }
    }

    private static Intent philipsUpdate(Application app) {
        // Scans every broadcast the application shadow has recorded and returns the first with the
        // update action, or null. This lets it serve both as a wait condition and to fetch the
        // intent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (PhilipsIntent.ACTION_UPDATE_APK.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void philipsARootedDeviceAndASystemAppInstallItTheirWay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Philips");
        startWithUpdate();
        assertTrue(host.within(() -> philipsUpdate(app) != null, 15000));
        Intent philips = philipsUpdate(app);
        // The intent's filePath names the downloaded file, which must hold exactly APK. Its
        // className names SplashActivity as the activity to start.
        assertEquals(APK, new String(Files.readAllBytes(Paths.get(philips.getStringExtra("filePath")))));
        assertEquals(SplashActivity.class.getName(), philips.getStringExtra("className"));

        // An unknown manufacturer on a test-keys build takes the installed-file branch. The old
        // file is deleted first so that isFile proves a fresh write by this launch.
        ShadowBuild.setManufacturer("unknown");
        ShadowBuild.setTags("test-keys");
        File installed = new File(System.getenv("DEVICE_ROOT"), "data/app/omniplay.apk");
        installed.delete();
        host.launch();
        assertTrue(host.screen(), host.showsWithin("Installing the update", 15000));
        assertTrue(host.within(installed::isFile, 60000));
        assertEquals(APK, new String(Files.readAllBytes(installed.toPath())));

        // With release-keys and the app signed like the "android" package, the launch opens an
        // installer session for the app's own package instead of writing a file.
        ShadowBuild.setTags("release-keys");
        PackageManager pm = app.getPackageManager();
        Signature platform = new Signature("0a0b0c");
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{platform};
        PackageInfo android = new PackageInfo();
        android.packageName = "android";
        android.signatures = new Signature[]{platform};
        shadowOf(pm).installPackage(android);
        host.launch();
        assertTrue(host.within(() -> !pm.getPackageInstaller().getAllSessions().isEmpty(), 15000));
        assertEquals(app.getPackageName(), pm.getPackageInstaller().getAllSessions().get(0).getAppPackageName());
        // Index 2 is the version check from the third launch in this test, the system-signed one,
        // made under the path asserted here.
        assertTrue(host.server.requests("version.txt").get(2).startsWith("GET /dbap/sharp/version.txt"));
    }

    @Test
    public void anUpdateIsTriedThreeTimesADayAtMost() throws Exception {
        ShadowBuild.setManufacturer("Philips");
        startWithUpdate();
        // Each try waits until the n-th version.txt request has arrived, lets 3 s pass and
        // launches again. The launch after the third try is the one that must not check.
        for (int tries = 1; tries <= 3; tries++) {
            final int n = tries;
            assertTrue(host.within(() -> host.server.requests("version.txt").size() == n, 15000));
            host.run(3000);
            host.launch();
        }
        host.run(10000);
        // Ten more seconds after the fourth launch still show three requests, and the player
        // carries on in PlayerActivity without updating.
        assertEquals(3, host.server.requests("version.txt").size());
        assertTrue(host.screen(), host.top() instanceof PlayerActivity);

        // Moving the last attempt back one day makes the next launch check again, giving the
        // fourth request.
        PreferencesManager.getInstance().setLastAppUpdateAttemptTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        host.launch();
        assertTrue(host.within(() -> host.server.requests("version.txt").size() == 4, 15000));
    }
}
