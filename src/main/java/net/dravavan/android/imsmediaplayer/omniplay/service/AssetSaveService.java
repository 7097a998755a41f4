/*
 * Sends this device's asset information to the content server each time the service handles an
 * intent, but only once a machine name has been configured. The request goes out asynchronously
 * through the app's shared content-server client, so onHandleIntent returns before any result
 * arrives. Success and failure are only logged.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AssetSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AssetSaveResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.AssetUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetSaveService extends IntentService {

    /**
     * 30 minutes in milliseconds (1,800,000); this class never reads it, it is exposed for whoever
     * schedules the service.
     */
    public static final long REPEAT_DELAY = TimeUnit.MINUTES.toMillis(30);

    public AssetSaveService(){
        super(AssetSaveService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.v(AssetSaveService.class.getSimpleName() + " created.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendAssetSaveRequest();
    }

    private void sendAssetSaveRequest() {
        // A null or empty machine name means the device is not set up, so nothing is sent.
        String machineName = PreferencesManager.getInstance().getMachineName();
        if (TextUtils.isEmpty(machineName)) {
            L.w("Not configured.");
            return;
        }

        // The payload is built with this service as the Context and wrapped in the request body.
        AssetSaveRequestData.MachineAsset assetInfo = AssetUtils.getAssetInfo(this);
        AssetSaveRequestData requestData = new AssetSaveRequestData(assetInfo);

        PlayerApp.getInstance().getImsContentServer().saveAsset(requestData, new Callback<AssetSaveResult>() {

            @Override
            public void success(AssetSaveResult result, Response response) {
                L.v("Asset info updated.");
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are only logged, with no retry, so the next update waits for the next
                // intent.
                L.w("saveAsset: " + error.getMessage(), error);
            }
        });
    }
}
