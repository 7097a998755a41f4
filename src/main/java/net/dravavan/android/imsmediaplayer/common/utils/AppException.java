/*
 * Checked exception whose getMessage returns the inherited message unchanged.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

public class AppException extends Exception {

    @Override
    public String getMessage() {
        String msg = super.getMessage();
        return msg;
    }
}
