/*
 * Fixed network status codes with numeric IDs, which Logging sends in recovery records. The IDs
 * jump from 6 to 16, and getNetworkStatus scans all values and returns null for an unmatched ID
 * such as 7.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

public enum NetworkStatus {
    NETWORK_CONNECTED_SUCCESSFULLY(1),
    NETWORK_RE_CONNECTED_SUCCESSFULLY(2),
    LOST_NETWORK_DETECTED(3),
    NO_NETWORK_DISPLAYED_ON_SCREEN(4),
    NETWORK_RECOVERY_REBOOT(5),
    NO_NETWORK_DETECTED(6),
    SUCCESSFUL_REBOOT_RECOVERY(16);

    private int mID;

    NetworkStatus(int id) {
        mID = id;
    }

    public int getID() {
        return mID;
    }

    public static NetworkStatus getNetworkStatus(int id) {
        for (NetworkStatus type : values()) {
            if (type.getID() == id) {
                return type;
            }
        }
        return null;
    }
}
