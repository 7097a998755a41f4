/*
 * Process-wide singleton, created on first use, over a private preferences file. Setters write in
 * the background with apply, and getters read the in-memory value, so a value stored by one
 * component reads back at once in another.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GPU vendor and renderer strings. RendererLoaderActivity reads them once from a GL context; they
 * are kept in SharedPreferences so later runs (asset reports) have them without GL. Empty until
 * first stored.
 */
public class GpuUtils {

    private static final String PREF_NAME = "net.dravavan.android.imsmediaplayer.common.GPU";
    private static final String KEY_VENDOR = "KEY_GPU_VENDOR";
    private static final String KEY_RENDERER = "KEY_GPU_RENDERER";

    private static GpuUtils sInstance;

    private final SharedPreferences mPreferences;

    private GpuUtils(Context context) {
        // Keeps the application context, not the caller's, so the singleton does not hold on to an
        // Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two concurrent first calls create only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized GpuUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GpuUtils(context);
        }
        return sInstance;
    }

    public String getVendor() {
        return mPreferences.getString(KEY_VENDOR, "");
    }

    public void setVendor(String vendor) {
        // null is stored as an empty string, the getter's default, so callers never get null back.
        mPreferences.edit().putString(KEY_VENDOR, vendor == null ? "" : vendor).apply();
    }

    public String getRenderer() {
        return mPreferences.getString(KEY_RENDERER, "");
    }

    public void setRenderer(String renderer) {
        mPreferences.edit().putString(KEY_RENDERER, renderer == null ? "" : renderer).apply();
    }
}
