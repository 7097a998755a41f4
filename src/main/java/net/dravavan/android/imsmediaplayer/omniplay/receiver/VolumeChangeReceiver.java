package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.SetTrackVolumeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class VolumeChangeReceiver extends BroadcastReceiver {

    private static final long DELAY = 1500;

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("onReceive:");

        // do not trigger the receiver if audio track is muted by configuration
        if (PlayerApp.getInstance().isVolMuteByConfig()) {
            return;
        }
    }

    /**
     * save the audio level changes made internally in the device
     *
     * @param context context of calling reciever or activity
     */
    private void saveAudioLevel(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Converts the stream volume to a percentage with integer division, e.g. 7 of 15 gives 700
        // / 15 = 46. A max volume of 0 throws ArithmeticException.
        int level = (100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        PlayerConfig mPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

        if (mPlayerConfig == null) {
            return;
        }

        // The config and the track volume are updated before the checks below, so the level is
        // applied locally even when it is not reported.
        mPlayerConfig.setAudioLevel(level);
        PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
        PlayerApp.getInstance().getBus().post(new SetTrackVolumeEvent(level, true));

        // check if auth token is present yet or not
        if (PreferencesManager.getInstance().getAuthToken() == -1f) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Auth token not found");
            return;
        }

        // using backfile data not reading from settings file for config
        if (PlayerConfigBackFile.getInstance().getPlayerConfig() == null) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Player config not found");
            return;
        }

        // report the audio level as a machine application attribute
        DravavanApiUtil.reportMachineApplicationAttributes(
                1125, String.valueOf(level));
    }

}
