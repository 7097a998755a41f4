/*
 * Checks that the machine assets go to the server once the config is filled, and again after half
 * an hour of idle time. StandInHub.reset runs before the Host is built, so no hub state from
 * earlier tests remains. The host is created inside the test, which is why tearDown only closes
 * it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import microsoft.aspnet.signalr.client.hubs.StandInHub;

import net.dravavan.android.imsmediaplayer.omniplay.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetSaveServiceTest {

    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void theAssetsGoOutAtStartAndEveryHalfHour() throws Exception {
        StandInHub.reset();
        host = new Host();
        host.launch();
        host.run(1000);
        // No asset save may happen before fillConfig, so the first one must follow the config.
        assertTrue(host.server.requests("db_machineassetssave").isEmpty());
        host.fillConfig("DEMO1");
        host.run(5000);
        List<String> sent = host.server.requests("db_machineassetssave");
        assertEquals(1, sent.size());
        // The message prints the request body if either the configured host name or the MAC value
        // is missing.
        assertTrue(sent.get(0), sent.get(0).contains("\"HostName\":\"DEMO1\"") && sent.get(0).contains("\"Mac\":\"02:FC:00:00:00:01\""));

        // 30 * 60000 = 1,800,000 ms, one half-hour period. The run after it gives the second save
        // time to go out.
        host.idle(30 * 60000);
        host.run(1000);
        assertEquals(2, host.server.requests("db_machineassetssave").size());
    }
}
