// Stand-in for ExoPlayer 2.5's Util: SDK level, user agent, content type by file extension,
// storage permission request, stream reading and quiet closing.
package com.google.android.exoplayer2.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    // "<appName>/<versionName> (Linux;Android <release>) ExoPlayerLib/2.5.4"
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.5.4";
    }

    public static int inferContentType(String fileName) {
        // A null name gives C.TYPE_OTHER here; ExoPlayer's Util throws NullPointerException for
        // it.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.matches(".*\\.isml?(/manifest)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    // Asks for READ_EXTERNAL_STORAGE when a URI is a local file and it isn't granted; true if asked.
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        if (SDK_INT < 23) {
            return false;
        }
        for (Uri uri : uris) {
            String scheme = uri.getScheme();
            boolean local = scheme == null || scheme.isEmpty() || "file".equals(scheme);
            if (local && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return true;
            }
        }
        return false;
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
