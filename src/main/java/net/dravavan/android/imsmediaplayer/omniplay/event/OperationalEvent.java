/*
 * Event wrapping an operation name; OUT_OF_SERVICE_HOUR is one predefined value that callers can
 * pass to the constructor.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class OperationalEvent {

    public static final String OUT_OF_SERVICE_HOUR = "OUT_OF_SERVICE_HOUR";
    private final String operation;

    public OperationalEvent(String operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return operation;
    }
}
