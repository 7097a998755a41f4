package lanlarel.net.conax.conax.integration;

import lanlarel.net.conax.conax.device.DrmDeviceInformation;

import java.io.IOException;
import java.util.List;

/**
 * Interface to be implemented by a class representing the portal. The purpose of this is to make it
 * easier for client applications to handle multiple portal implementations.
 */
public interface Portal {
    /**
     * In both implementations a request reports through one of these: onNetworkError when no
     * response arrived, or onServiceError with the non-2xx status and the raw error body.
     */
    interface PortalCallback<T> {
        void onSuccess(T t);

        void onNetworkError(Throwable t);

        void onServiceError(int code, String message);
    }

    interface Content {
        String getUrl();
        String getTitle();
    }

    void login(String username, String password, DrmDeviceInformation deviceInformation, PortalCallback<Void> callback);

    void addDevice(DrmDeviceInformation deviceInformation, PortalCallback<Void> callback);

    String getAuthenticationToken(DrmDeviceInformation deviceInformation) throws IOException;

    void getContentList(PortalCallback<List<? extends Content>> cb);
}
