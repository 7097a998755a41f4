/*
 * Registers the current device with a remote portal in two asynchronous steps: log in with fixed
 * credentials and the device information, then, from the login success callback, add that device
 * to the account. The outcome reaches an optional listener as a single boolean. It is true only
 * when both steps succeed, and false for a service error, a network error or an exception thrown
 * while starting either call. The nested Builder collects the portal and device information, and
 * supplies a default portal when none was set.
 */
package net.dravavan.android.imsmediaplayer.omniplay.conax;

import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.connect.ConnectPortal;

import java.util.Locale;

import net.dravavan.android.imsmediaplayer.common.utils.L;

public class ConaxOTTAccountAdaptor {

    private Portal portal;
    private DrmDeviceInformation drmDeviceInformation;

    /**
     * Private, so instances come only from Builder.build(), which has already resolved the portal.
     */
    private ConaxOTTAccountAdaptor(Portal portal, DrmDeviceInformation drmDeviceInformation) {
        this.portal = portal;
        this.drmDeviceInformation = drmDeviceInformation;
    }

    /**
     * Entry point of the chain; the listener may be null, and every outcome is null-checked before
     * it is reported.
     */
    public void doLoginAddDeviceToConax(final ConaxOTTListener conaxOTTListener) {
        try {
            portal.login("YOUR_PORTAL_USERNAME", "YOUR_PORTAL_PASSWORD", drmDeviceInformation,
                    new Portal.PortalCallback<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            L.i("Login to Portal was successful");
                            // Device registration starts only here, inside the login success
                            // callback, so it never runs against a portal that has not accepted
                            // the login.
                            addCurrentDeviceToAccount(conaxOTTListener);
                        }

                        @Override
                        public void onServiceError(int httpStatus, String message) {
                            L.e(String.format(Locale.US, "Portal login failure (http %d) - %s", httpStatus, message));
                            if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
                        }

                        @Override
                        public void onNetworkError(Throwable throwable) {
                            if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
                            L.e("Network error during portal login", throwable);
                        }
                    });
        } catch (Exception e) {
            // Covers failures thrown synchronously by portal.login itself, as opposed to failures
            // delivered later through the callback methods.
            if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
            L.e("Error during add device: " + e.getMessage());
        }
    }


    /**
     * Second step of the chain, reached only after a successful login; this is the only place that
     * reports true to the listener.
     */
    private void addCurrentDeviceToAccount(final ConaxOTTListener conaxOTTListener) {
        try {
            portal.addDevice(drmDeviceInformation, new Portal.PortalCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    L.i("Device added successfully to OTT account");
                    if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(true);
                }

                @Override
                public void onServiceError(int httpStatus, String message) {
                    if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
                    L.e(String.format(Locale.US, "Cannot add device to Portal (http %d) - %s", httpStatus, message));
                }

                @Override
                public void onNetworkError(Throwable throwable) {
                    if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
                    L.e("Network error during add device", throwable);
                }
            });
        } catch (Exception e) {
            // Covers failures thrown synchronously by portal.addDevice rather than those delivered
            // through the callback.
            if (conaxOTTListener != null) conaxOTTListener.onAddedDeviceToConax(false);
            L.e("Error during add device: " + e.getMessage());
        }
    }

    public static class Builder {

        private Portal portal;
        private DrmDeviceInformation drmDeviceInformation;

        public Builder() {

        }

        /**
         * Rejects null immediately, so a null reaches the adaptor only when this setter is never
         * called.
         */
        public Builder setDrmDeviceInfo(DrmDeviceInformation drmDeviceInformation) {
            if (drmDeviceInformation == null)
                throw new NullPointerException("drmDeviceInformation may not be blank.");
            this.drmDeviceInformation = drmDeviceInformation;
            return this;
        }

        /**
         * Rejects null immediately; leaving the portal unset is the way to get the default portal
         * in build().
         */
        public Builder setPortalAdaptor(Portal portal) {
            if (portal == null)
                throw new NullPointerException("portal may not be blank.");
            this.portal = portal;
            return this;
        }

        /**
         * A missing portal falls back to the ConnectPortal singleton, but drmDeviceInformation is
         * not checked and stays null if setDrmDeviceInfo was never called.
         */
        public ConaxOTTAccountAdaptor build() {

            if (this.portal == null) {
                portal = ConnectPortal.getInstance();
            }

            return new ConaxOTTAccountAdaptor(portal, drmDeviceInformation);
        }
    }

    /**
     * Gets true only after both login and device add succeed, and false on any failure in either
     * step.
     */
    public interface ConaxOTTListener {
        void onAddedDeviceToConax(boolean addedSuccessfully);
    }
}
