package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.example.elcapi.jnielc;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisableMonitorEvent;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.TurnOffReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.PhilipsSicpStandIn;
import standin.QbicStandIn;

@RunWith(RobolectricTestRunner.class)
public class LedTest {

    /** The LED node the su write goes to, under the su stand-in's device root. */
    private static final File LED = new File(System.getenv("DEVICE_ROOT"), "sys/devices/platform/led_con_h/zigbee_reset");
    private Host host;
    private QbicStandIn qbic;
    private PhilipsSicpStandIn sicp;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        qbic = startQbic("front", "side");
        // Binds to the address NetworkUtils reports for the device, which is where the player's
        // client connects.
        sicp = new PhilipsSicpStandIn().start(InetAddress.getByName(NetworkUtils.getIPAddress(true)), 5000);
        LED.getParentFile().mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        qbic.stop();
        sicp.stop();
        host.close();
    }

    /** The Qbic API's port is fixed; another program on this machine may hold it for a while. */
    public static QbicStandIn startQbic(String... leds) throws Exception {
        // Retries every 100 ms, up to 1200 retries or about two minutes, and then rethrows the
        // last BindException.
        for (int i = 0; ; i++) {
            try {
                return new QbicStandIn(leds).start(8080);
            } catch (java.net.BindException e) {
                if (i == 1200) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Door-sign devices ask to be device admin; here it was granted before. */
    public static void grantDeviceAdmin() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks TurnOffReceiver as an active admin on the shadow DevicePolicyManager, so code that
        // checks admin status sees it granted.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(new ComponentName(app, TurnOffReceiver.class));
    }

    private static String led() throws Exception {
        // Trimmed so a trailing newline from the write does not matter.
        return new String(Files.readAllBytes(LED.toPath())).trim();
    }

    @Test
    public void eachDeviceShowsTheMeetingRoomColourItsWay() throws Exception {
        Widget bridge = Widget.getInstance();
        ShadowBuild.setManufacturer("Qbic");
        bridge.onMeetingRoomStatusChange("orange");
        assertTrue(qbic.leds.toString(), host.within(() -> qbic.leds.get("front").equals("255,85,0") && qbic.leds.get("side").equals("255,85,0"), 3000));

        ShadowBuild.setManufacturer("ELC");
        ShadowBuild.setModel("DS13");
        bridge.onMeetingRoomStatusChange("blue");
        // This manufacturer and model go through jnielc, whose recorded left and right values are
        // checked.
        assertEquals(163, jnielc.lastLeft);
        assertEquals(179, jnielc.lastRight);

        // The test-keys tags and the DS10 model send the colour to the LED file, which holds a
        // second value 800 ms later.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setModel("DS10");
        bridge.onMeetingRoomStatusChange("red");
        assertEquals("w 0x03", led());
        host.idle(800);
        assertEquals("w 0x04", led());

        ShadowBuild.setManufacturer("AOpen");
        ShadowBuild.setModel("DSS");
        bridge.onMeetingRoomStatusChange("purple");
        // For this manufacturer and model, only the value after 800 ms is checked.
        host.idle(800);
        assertEquals("w 0x0e", led());

        ShadowBuild.setManufacturer("Philips");
        ShadowBuild.setModel("10BDL3051T");
        bridge.onMeetingRoomStatusChange("yellow");
        assertTrue(sicp.frames.toString(), host.within(() -> sicp.ledBar.equals("255,255,0"), 3000));
    }

    @Test
    public void anUnknownColourChangesNothing() throws Exception {
        ShadowBuild.setManufacturer("Qbic");
        Widget.getInstance().onMeetingRoomStatusChange("teal");
        ShadowBuild.setManufacturer("Philips");
        ShadowBuild.setModel("10BDL3051T");
        Widget.getInstance().onMeetingRoomStatusChange("teal");
        // runReal lets real time pass, so any stray network traffic would arrive before the
        // checks.
        host.runReal(1500);
        assertEquals("[GET /v1/led]", qbic.requests.toString());
        assertTrue(PlayerApp.getInstance().getPhilipsTCPClient() == null && sicp.frames.isEmpty());
    }

    @Test
    public void theDoorSignsLedsGoOffWhenItLocks() throws Exception {
        ShadowBuild.setManufacturer("Qbic");
        // Admin is granted before configure, as the door sign asks for it.
        grantDeviceAdmin();
        host.configure();
        Widget.getInstance().onMeetingRoomStatusChange("green");
        assertTrue(host.within(() -> qbic.leds.get("side").equals("0,255,0"), 3000));

        PlayerApp.getInstance().getBus().post(new DisableMonitorEvent(30));
        assertTrue(qbic.leds.toString(), host.within(() -> qbic.leds.get("front").equals("0,0,0") && qbic.leds.get("side").equals("0,0,0"), 3000));
    }
}
