/*
 * Runs the player-config request for the stored machine name off the main thread and delivers the
 * result through an optional listener. The work is in the static fetchAndStore, which can also be
 * called directly from any background thread; doInBackground only supplies the machine name. Every
 * failure path returns null, so the listener receives null rather than an exception.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

/**
 * Fetches the player config of this machine in the background, stores it as SplashActivity does
 * and hands it to the listener on the main thread (null when none could be had).
 */
public class PlayerConfigGet extends AsyncTask<Void, Void, PlayerConfig> {

    public interface PlayerConfigListener {
        void onPostPlayerConfig(PlayerConfig config);
    }

    /**
     * Read in onPostExecute; if it is still null when the task finishes, the result is dropped.
     */
    private PlayerConfigListener mListener;

    public void setOnPlayerConfigListener(PlayerConfigListener listener) {
        mListener = listener;
    }

    @Override
    protected PlayerConfig doInBackground(Void... voids) {
        return fetchAndStore(PreferencesManager.getInstance().getMachineName());
    }

    @Override
    protected void onPostExecute(PlayerConfig config) {
        if (mListener != null) mListener.onPostPlayerConfig(config);
    }

    /**
     * Blocking {@code /db_getplayerconfigsbymachine} for the machine name. The last config of the
     * answer is stored in {@link PlayerConfigBackFile} (and the app stage synced when it changed)
     * and returned; an empty answer or an error returns null and leaves the stored config alone.
     */
    public static PlayerConfig fetchAndStore(String machineName) {
        // A null or empty name sends no request.
        if (TextUtils.isEmpty(machineName)) {
            L.w("Player config: machine name not found");
            return null;
        }
        try {
            GetPlayerConfigResult result = PlayerApp.getInstance().getImsContentServer()
                    .getPlayerConfig(new GetPlayerConfigRequestData(machineName, Utils.getMacAndIP()));
            if (result == null || result.getConfigs() == null || result.getConfigs().isEmpty()) {
                L.w("Player config: none for " + machineName);
                return null;
            }
            // When several configs come back, the last one in the list is used.
            PlayerConfig config = result.getConfigs().get(result.getConfigs().size() - 1);
            if (config == null) return null;
            PlayerConfigBackFile.getInstance().setPlayerConfig(config);
            // updatePlayerAppStatus runs only when the stage differs from the stored one, so
            // refetching an unchanged config does not trigger it.
            if (PreferencesManager.getInstance().getPlayerAppStage() != config.getPlayerAppStage()) {
                Utils.updatePlayerAppStatus(config);
            }
            return config;
        } catch (Exception e) {
            L.w("Player config: request failed: " + e.getMessage());
            return null;
        }
    }
}
