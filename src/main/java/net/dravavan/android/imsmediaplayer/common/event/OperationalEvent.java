/*
 * Carries a named operation between parts of the app, with an optional Bundle of extra values; the
 * public constants are the operation names senders pass in. Fields are final, so a receiver reads
 * getOperation to choose a case and getData for any payload.
 */
package net.dravavan.android.imsmediaplayer.common.event;

import android.os.Bundle;

/**
 * Event broadcast to other parts of the app.
 */
public class OperationalEvent {

    public static final String SHOW_NETWORK_CONNECTED_STATUS = "SHOW_NETWORK_CONNECTED_STATUS";
    public static final String SHOW_NETWORK_RE_CONNECTED_STATUS = "SHOW_NETWORK_RE_CONNECTED_STATUS";
    public static final String NETWORK_RECOVERY_REBOOT_COUNT_DOWN = "NETWORK_RECOVERY_REBOOT_COUNT_DOWN";
    public static final String SHOW_NO_NETWORK_STATUS = "SHOW_NO_NETWORK_STATUS";
    public static final String OUT_OF_SERVICE_HOUR = "OUT_OF_SERVICE_HOUR";
    public static final String CIC_DISPLAY = "CIC_DISPLAY";
    public static final String SET_OMNI_HUB_STATUS_ICON_COLOR = "SET_OMNI_HUB_STATUS_ICON_COLOR";

    private final String operation;

    private final Bundle data;

    public OperationalEvent(String operation) {
        // Delegates with a null Bundle, so receivers must expect getData to return null for events
        // built this way.
        this(operation, null);
    }

    public OperationalEvent(String operation, Bundle data) {
        this.operation = operation;
        this.data = data;
    }

    public String getOperation() {
        return operation;
    }

    public Bundle getData() {
        return data;
    }

}
