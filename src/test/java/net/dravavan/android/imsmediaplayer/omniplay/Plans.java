/*
 * Builds the JSON the test server returns for the media plan and player config requests, and reads
 * back the plan rows the player stored. item makes one plan entry, and notToday makes the extra
 * field that takes today out of it. plan installs a list of entries as the server's answer, and
 * config installs an edited copy of a sample config file. start drives a first start against those
 * answers, and rows queries the stored plan through the content resolver.
 */
package net.dravavan.android.imsmediaplayer.omniplay;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;

import org.robolectric.RuntimeEnvironment;

/** Media plans the content-server stand-in gives in the tests, and what the player stored of them. */
public final class Plans {

    /**
     * These are the request names that answers are registered under with host.server.answer.
     */
    public static final String PLAN = "db_mediaplanbychannelidmachineget";
    public static final String CONFIG = "db_getplayerconfigsbymachine";

    /** One item of play block 71, to play every day all day long, with more JSON fields if given (",\"Key\":value"). */
    public static String item(long id, int typeId, String file, long size, int seconds, String more) {
        // Gives ",\"Monday\":true" and so on for all seven days, placed right after "Active":true.
        StringBuilder days = new StringBuilder();
        for (String day : DAYS) {
            days.append(",\"").append(day).append("\":true");
        }
        // MFFromTime 0 to MFToTime 86399 covers every second of the day, and more goes last. For
        // example, item(5, 2, "a.png", 77, 10, "") gives MediaID 5, title "Item 5", MediaTypeID 2,
        // Duration 10 and FileSize 77.
        return String.format("{\"MediaID\":%d,\"MediaTitle\":\"Item %d\",\"MediaTypeID\":%d,\"MediaBlockId\":61,\"Duration\":%d,"
                        + "\"FileName\":\"%s\",\"FileSize\":%d,\"IsExistsOnServer\":true,\"PlayBlockId\":71,\"PlayBlockSequence\":1,"
                        + "\"Active\":true%s,\"MFFromTime\":0,\"MFToTime\":86399,\"NoMediaFiles\":1%s}",
                id, id, typeId, seconds, file, size, days, more);
    }

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /** The extra field that keeps an item from playing today. */
    public static String notToday() {
        // Joda numbers Monday 1 and Sunday 7, which matches the order of DAYS; on a Wednesday this
        // gives ",\"Wednesday\":false". That key repeats one item already set true, so it takes
        // effect only where the parser keeps a duplicated key's last value.
        return ",\"" + DAYS[org.joda.time.DateTime.now().getDayOfWeek() - 1] + "\":false";
    }

    /** The plan the stand-in gives from now on. */
    public static void plan(Host host, String... items) {
        // Replaces any earlier plan answer; the items are joined in the order given.
        host.server.answer(PLAN, "{\"DB_MediaPlanByChannelIdMachineGetResult\":[" + String.join(",", items) + "]}");
    }

    /** DEMO1's config with some values changed, e.g. "\"ChannelId\":11", "\"ChannelId\":12". */
    public static void config(Host host, String... fromTo) throws Exception {
        // The path is relative to the working directory the tests run in.
        String json = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/" + CONFIG + ".demo1.json")));
        // Pairs are applied in order and each replaces every occurrence, so an odd count throws on
        // the missing replacement.
        for (int i = 0; i < fromTo.length; i += 2) json = json.replace(fromTo[i], fromTo[i + 1]);
        host.server.answer(CONFIG, json);
    }

    /** First start as the user does it: the launcher, the config dialog with the stand-in and DEMO1, until the player shows. */
    public static void start(Host host) throws Exception {
        host.launch();
        // One second after launch, the config dialog is up for fillConfig to find.
        host.run(1000);
        host.fillConfig("DEMO1");
        host.within(() -> host.top() instanceof PlayerActivity, 5000);
    }

    /** The given column of every stored plan row, in row order. */
    public static List<Long> rows(String column) {
        List<Long> values = new ArrayList<>();
        // The query has no projection, selection or sort order, so rows come in whatever order the
        // provider returns them; an unknown column throws IllegalArgumentException.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) values.add(c.getLong(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }
}
