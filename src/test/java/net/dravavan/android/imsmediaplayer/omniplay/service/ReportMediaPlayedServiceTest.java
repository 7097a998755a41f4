package net.dravavan.android.imsmediaplayer.omniplay.service;

import static net.dravavan.android.imsmediaplayer.omniplay.Plans.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.dravavan.android.imsmediaplayer.common.model.MediaPlayedStatusBackFile;
import net.dravavan.android.imsmediaplayer.omniplay.Host;
import net.dravavan.android.imsmediaplayer.omniplay.Plans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportMediaPlayedServiceTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void eachPlayedItemIsReportedAndTheKeptPlayStatusesAreSentOnce() throws Exception {
        // The page is missing on the server: it ends in error and counts as not played.
        Plans.plan(host, item(101, 1, "a.png", 77, 1, ""), item(103, 1, "b.mp4", 512, 1, ""),
                item(111, 1, host.serverUrl + "/gone.html", 0, 1, ""));
        Plans.start(host);
        // With 111 never reported, four reports mean 101 and 103 have played more than once
        // between them.
        assertTrue(host.within(() -> host.server.requests("db_reportplayitemplayed2").size() >= 4, 30000));
        host.run(1000);

        // The request bodies joined into one string, so the checks below are substring searches
        // across all reports.
        String played = host.server.requests("db_reportplayitemplayed2").toString();
        assertTrue(played, played.contains("{\"machineApplicationId\":31,\"startTime\":\"/Date(")
                && played.contains("\"mediaId\":101,\"mediaBlockId\":61,\"playBlockId\":71,\"channelId\":11}")
                && played.contains("\"mediaId\":103,"));
        assertFalse(played, played.contains("\"mediaId\":111"));
        String statuses = host.server.requests("db_reportmediafileplaystatus").toString();
        assertTrue(statuses, statuses.contains("\"mediaFileStatuses\":[{\"MediaID\":101,\"MachineApplicationID\":31,\"IsLocal\":true,\"LastPlayed\""));
        // Each kept status goes to the server once.
        assertEquals(statuses, host.server.requests("db_reportplayitemplayed2").size(), statuses.split("\"MediaID\"").length - 1);
        // The kept list is empty once sent, so no status goes out twice.
        assertTrue(MediaPlayedStatusBackFile.getInstance().getMediaPlayedStatusList().isEmpty());
    }
}
