/*
 * Receives the sign-in outcome: a token and username, or an error message, optionally flagged as a
 * user cancellation.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule;

public interface IB2BLogin {
    void onB2BLoginSuccess(String accessToken, String name);
    void onB2BLoginError(String errorMessage);
    void onB2BLoginError(String errorMessage, boolean cancelledByUser);
}
