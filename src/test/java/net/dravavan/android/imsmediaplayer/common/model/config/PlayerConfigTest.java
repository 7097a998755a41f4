package net.dravavan.android.imsmediaplayer.common.model.config;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class PlayerConfigTest {

    @Test
    public void theScreensaverTimeoutGivesTheSameMillisecondsOnEveryRead() {
        PlayerConfig missing = new Gson().fromJson("{}", PlayerConfig.class), fewSeconds = new Gson().fromJson("{\"ScreensaverTimeout\":3}", PlayerConfig.class);
        for (int read = 0; read < 2; read++) {
            assertEquals(60000, missing.getScreensaverTimeout());
            assertEquals(5000, fewSeconds.getScreensaverTimeout());
        }
    }
}
