/*
 * Mutable bean for one packet: machine and group names, master IP, a long timestamp, a map of
 * players, master flags, a reset flag and a packet type. It implements Serializable, and every
 * field is plain data with a getter and setter, with no checks.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import java.io.Serializable;
import java.util.TreeMap;

public class SocketPacketData implements Serializable {

    private static final long serialVersionUID = -5725247401408456696L;

    private String machine;
    private String group;
    private String masterIP;
    private long datetime;
    /**
     * Starts as an empty TreeMap, so getPlayerList returns non-null unless setPlayerList(null) is
     * called. Keys stay in natural String order.
     */
    private TreeMap<String, String> playerList = new TreeMap<String, String>();
    private boolean isMasterPlayer;
    private String masterPlayer;
    private boolean isResetSync;
    private String packetType;


    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getMasterIP() {
        return masterIP;
    }

    public void setMasterIP(String masterIP) {
        this.masterIP = masterIP;
    }

    /**
     * Returns the live map, so changes made by the caller alter this packet.
     */
    public TreeMap<String, String> getPlayerList() {
        return playerList;
    }

    public void setPlayerList(TreeMap<String, String> playerList) {
        this.playerList = playerList;
    }

    public boolean isMasterPlayer() {
        return isMasterPlayer;
    }

    /**
     * The boolean overload sets the isMasterPlayer flag. The String overload below sets the
     * masterPlayer name instead, so the argument type decides which field changes.
     */
    public void setMasterPlayer(boolean isMasterPlayer) {
        this.isMasterPlayer = isMasterPlayer;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getMasterPlayer() {
        return masterPlayer;
    }

    public void setMasterPlayer(String masterPlayer) {
        this.masterPlayer = masterPlayer;
    }

    public boolean isResetSync() {
        return isResetSync;
    }

    public void setResetSync(boolean isResetSync) {
        this.isResetSync = isResetSync;
    }

    public String getPacketType() {
        return packetType;
    }

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public static class SyncPlayers implements Serializable {

    }
}
