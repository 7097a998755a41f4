package net.dravavan.android.imsmediaplayer.common.exception;

import java.io.IOException;

/**
 * when network is not currently available
 */
public class NoConnectivityException extends IOException {
    /**
     * Extends IOException, so existing IOException handlers also catch a missing network.
     */
    public NoConnectivityException(String message) {
        super(message);
    }
}
