package net.dravavan.android.imsmediaplayer.omniplay.qbic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.service.HeartbeatService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.LedTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import retrofit.Callback;
import retrofit.client.Response;

import standin.QbicStandIn;

@RunWith(RobolectricTestRunner.class)
public class QbicTest {

    private Host host;
    private QbicStandIn qbic;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        qbic = LedTest.startQbic("front");
        ShadowBuild.setManufacturer("Qbic");
    }

    @After
    public void tearDown() {
        qbic.stop();
        host.close();
    }

    @Test
    public void theDeviceRebootsAndTakesTheHeartbeatsScreenshotThroughItsApi() throws Exception {
        LedTest.grantDeviceAdmin();
        host.launch();
        host.run(1000);
        host.fillConfig("DEMO1");
        host.run(5000);
        PlayerApp.getInstance().rebootDevice(false);
        assertTrue(host.within(() -> qbic.reboots == 1, 3000));

        host.startService(new Intent(RuntimeEnvironment.getApplication(), HeartbeatService.class).putExtra("IS_ON_DEMAND", true));
        assertTrue(host.within(() -> !host.server.requests("db_sendomheartbeatscreen").isEmpty(), 5000));
        List<String> beats = host.server.requests("db_sendomheartbeatscreen");
        String shot = beats.get(beats.size() - 1).replaceAll(".*\"screenData\":\"([^\"]*)\".*", "$1").replace("\\n", "");
        assertEquals("PNG", new String(Base64.decode(shot, Base64.DEFAULT), 1, 3));
    }

    @Test
    public void theSeatSensorIsEnabledWhenFoundDisabledAndReadAgain() throws Exception {
        QbicManager.getInstance().getSeatSensorStatusData();
        assertTrue(qbic.requests.toString(), host.within(() -> qbic.requests.size() == 4, 3000));
        assertTrue(qbic.requests.contains("POST /v1/peridev/pir"));
        assertEquals("GET /v1/peridev/pir", qbic.requests.get(3));
        assertEquals("nobody", qbic.pir);
    }

    @Test
    public void theUpdateTasksAreSentAndAnswered() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        Callback<Response> callback = Host.counting(answers);
        PlayerApp.getInstance().getQbicServer().updateApplicationWithoutKillingAppIfRunning(callback);
        PlayerApp.getInstance().getQbicServer().updateBootAnimation(callback);
        assertTrue(host.within(() -> answers.get() == 2, 3000));
        assertTrue(qbic.requests.toString(), qbic.requests.containsAll(List.of("POST /v1/task/update_app_dont_kill", "POST /v1/task/update_boot_animation")));
    }
}
