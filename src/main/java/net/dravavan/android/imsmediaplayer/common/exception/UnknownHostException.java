package net.dravavan.android.imsmediaplayer.common.exception;

/**
 * when the host cannot be resolved
 */
public class UnknownHostException extends Exception{
    /**
     * This is not java.net.UnknownHostException and not an IOException, so IOException handlers do
     * not catch it.
     */
    public UnknownHostException(String message) {
        super(message);
    }
}
