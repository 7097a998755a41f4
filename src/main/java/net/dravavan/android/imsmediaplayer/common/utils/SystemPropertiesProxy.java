/*
 * Static helper: each call loads the class and looks up its two-argument get method afresh, calls
 * it as a static method, and turns a null or empty result into the caller's default.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden android.os.SystemProperties by reflection. Any
 * failure (class or method missing, no permission) gives the default instead of an exception.
 */
public final class SystemPropertiesProxy {

    private SystemPropertiesProxy() {
    }

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    /** The property's value, or def when it is unset, empty or cannot be read. */
    public static String get(Context context, String key, String def) {
        try {
            // A null context falls back to this class's own loader.
            ClassLoader loader = context != null ? context.getClassLoader() : SystemPropertiesProxy.class.getClassLoader();
            Class<?> systemProperties = loader.loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return (value == null || value.isEmpty()) ? def : value;
        } catch (Exception e) {
            // The failure is logged with the key and swallowed; for example, a missing class
            // yields def and the call returns normally.
            L.w("SystemProperties " + key + ": " + e);
            return def;
        }
    }
}
