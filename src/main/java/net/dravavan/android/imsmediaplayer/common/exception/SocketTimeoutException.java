package net.dravavan.android.imsmediaplayer.common.exception;

/**
 * throws when timeout exceed for network operation
 */
public class SocketTimeoutException extends Exception {
    /**
     * This is not java.net.SocketTimeoutException and not an IOException, so IOException handlers
     * do not catch it.
     */
    public SocketTimeoutException(String message) {
        super(message);
    }
}
