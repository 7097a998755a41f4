/*
 * Picks the identifier in two steps: the platform ANDROID_ID when it is usable, otherwise a UUID
 * made on the first call and saved. Every later call, in this run or a later one, then returns
 * that same saved fallback.
 */
package lanlarel.net.conax.conax.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stable per-device identifier for the DRM portals: Settings.Secure.ANDROID_ID, or, when that is
 * missing or the known broken emulator value, a random UUID kept in the app's preferences.
 */
public final class AndroidDeviceIdentifier {

    private static final String PREFS = "conax_device";
    private static final String KEY_ID = "device_id";
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private AndroidDeviceIdentifier() {
    }

    /**
     * The method is synchronized on the class, so two first calls cannot each make and store a
     * different UUID. The apply() write runs in the background, but getString sees the new value
     * at once.
     */
    public static synchronized String getUniqueDeviceIdentifier(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id) && !BROKEN_ANDROID_ID.equals(id)) {
            return id;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
