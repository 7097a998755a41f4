/*
 * Maps the DB_GetMachineCommandsResult string array and declares the command names the list can be
 * compared with. The list comes back as Gson built it, so it is null when the key is missing and
 * keeps server order and duplicates.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommandsResult implements Serializable {

    /**
     * Each constant is a lowercase literal, so matching with String.equals needs the same case.
     */
    public static final String COMMAND_SEND_LOG_Y = "sendlog_yes";
    public static final String COMMAND_SEND_LOG_N = "sendlog_no";
    public static final String COMMAND_RESTART = "restart";
    public static final String COMMAND_SCREENSHOT = "screenshot";
    public static final String COMMAND_RESET = "reset";
    public static final String COMMAND_REBOOT = "reboot";
    public static final String COMMAND_CHANNEL_CHANGE = "channelchange";
    public static final String COMMAND_WIDGET_CHANGE = "widgetchange";
    public static final String COMMAND_VOLUME_CHANGE = "volumechange";
    public static final String COMMAND_ISLIVE_OVERRIDE = "live";
    public static final String COMMAND_ISBETA = "beta";
    public static final String COMMAND_ISPRODUCTION = "production";
    public static final String COMMAND_ALERT = "alert";
    public static final String COMMAND_GET_WIDGETS = "getwidgets";
    public static final String COMMAND_MEDIAPLAN_CHAGE = "mediaplanchange";
    public static final String COMMAND_MEDIAPLAN_CHAGE_URGENT = "mediaplanchangeurgent";


    @SerializedName("DB_GetMachineCommandsResult")
    private List<String> mCommands;

    public List<String> getCommands() {
        return mCommands;
    }

}
