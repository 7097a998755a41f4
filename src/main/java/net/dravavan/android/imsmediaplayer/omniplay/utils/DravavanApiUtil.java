/*
 * Sends single machine attributes, application attributes, and log entries to the content server
 * through the client that PlayerApp holds. Each method first checks for a precondition and returns
 * silently if it is not met: a stored machine name, a loaded player config, or the right device.
 * Each request goes out with a Retrofit Callback, so the call returns at once and the outcome
 * reaches only the callback. The callbacks pass a short text to L.v and change no state.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineAttributeSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineAttributesSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.SaveLogRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DravavanApiUtil {

    /**
     * The attribute ID that updateAppStageToServer sends with every app stage value.
     */
    private static final int APP_STAGE_MACHINE_ATTRIBUTE_ID = 10056;

    /**
     * Returns without sending when no machine name is stored. The auth token and machine name are
     * read from PreferencesManager at call time.
     */
    public static void  reportMachineAttribute(int attrId, String attrValue){
        if(TextUtils.isEmpty(PreferencesManager.getInstance().getMachineName())){
            return;
        }
        PlayerApp.getInstance().getImsContentServer().saveMachineAttribute(new MachineAttributeSaveRequestData(PreferencesManager.getInstance().getAuthToken(), PreferencesManager.getInstance().getMachineName(), attrId, attrValue), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.v("Success: sleep status updated");
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("saveMachineApplicationAttributes Error:" + error.toString());

            }
        });
    }

    public static void updateAppStageToServer(String appStageValue){
        reportMachineAttribute(APP_STAGE_MACHINE_ATTRIBUTE_ID, appStageValue);
    }
    /**
     * Returns without sending until PlayerConfigBackFile has a player config. The config's machine
     * application ID is cast to int for the request.
     */
    public static void reportMachineApplicationAttributes(int attributeId, String attributeValue) {
        if(PlayerConfigBackFile.getInstance().getPlayerConfig() == null){
            return;
        }
        PlayerApp.getInstance().getImsContentServer().saveMachineApplicationAttributes(new MachineAttributesSaveRequestData(PreferencesManager.getInstance().getAuthToken(), (int) PlayerConfigBackFile.getInstance().getPlayerConfig().getMachineApplicationId(), attributeId, attributeValue), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.v("Success");
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("saveMachineApplicationAttributes Error:" + error.toString());

            }
        });
    }

    // for remote log
    public static void saveLog(String deviceName, String mediaInputUrl, String percentage) {
        // A null device name is replaced by a fixed name before sending. Empty strings are passed
        // through unchanged.
        if (deviceName == null) {
            deviceName = "ANDROIDNODEVICENAME";
        }

        // The log is sent only when this PlayerApp check is true. On every other device the call
        // does nothing.
        if(PlayerApp.getInstance().isAppRunInPhilips()){
            SaveLogRequestData saveLog = new SaveLogRequestData(deviceName, mediaInputUrl, percentage);
            PlayerApp.getInstance().getImsContentServer().saveLog(saveLog, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    L.v("Success:[save log]");
                }

                @Override
                public void failure(RetrofitError error) {
                    L.v("Error:[save log]");
                }
            });
        }
    }
}
