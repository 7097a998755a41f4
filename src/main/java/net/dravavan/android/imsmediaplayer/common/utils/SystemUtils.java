/*
 * Static helpers for querying and changing device state: screen size and density, memory,
 * location, battery-optimization exemption, running services, manufacturer and serial lookup.
 * Several helpers need root: isRooted gates disableLocationService, enableLocationService,
 * setStoragePermission and executeADBCommand, which run commands through su and wait for them to
 * finish. isRooted reads the shared static context, so setContext should be called first; without
 * it the stricter package-specific check is skipped. Most helpers catch their own exceptions and
 * log them rather than throw.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import net.dravavan.android.imsmediaplayer.common.model.ScreenInfo;

/**
 * Description : Utils regarding to the system.
 */

public class SystemUtils {

    /**
     * Shared application context read only by isRooted to decide which root check applies.
     */
    private static Context context;

    public static void setContext(Context context){
        SystemUtils.context=context;
    }

    /**
     * this function returns the screen info
     * {@link ScreenInfo}
     *
     * @param context
     */

    public static ScreenInfo getScreenResolution(Context context) {
        // API 17 and above read real metrics, including system bars; older versions fall back to
        // reflection or plain width and height.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        int mWidthPixels, mHeightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
            mWidthPixels = outMetrics.widthPixels;
            mHeightPixels = outMetrics.heightPixels;
        }
        // includes window decorations (statusbar bar/menu bar)
        else if (Build.VERSION.SDK_INT >= 14) {
            try {
                // getRawHeight and getRawWidth are looked up by name because they are hidden on
                // API 14–16; mGetRawH actually holds getRawWidth, so width and height still end up
                // correct.
                Method mGetRawW = Display.class.getMethod("getRawHeight");
                Method mGetRawH = Display.class.getMethod("getRawWidth");
                mWidthPixels = (Integer) mGetRawH.invoke(display);
                mHeightPixels = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
                // If reflection fails, the dimensions exclude system decorations, so they can be
                // smaller than the physical screen.
                mWidthPixels = display.getWidth();
                mHeightPixels = display.getHeight();
                L.w("Couldn't use reflection to get the real display metrics.");
            }
        }
        else {
            mWidthPixels = display.getWidth();
            mHeightPixels = display.getHeight();
        }

        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setWidth(mWidthPixels);
        screenInfo.setHeight(mHeightPixels);
        // densityDpi is only filled in by getRealMetrics, which runs on the API 17+ branch.
        screenInfo.setDpi(outMetrics.densityDpi);
        return screenInfo;
    }

    /**
     * check whether location service is enabled or not
     *
     * @param context
     * @return true if location service enabled
     */
    @SuppressLint("MissingPermission")
    private static Boolean isLocationEnabled(Context context) {

        // API 28 added LocationManager.isLocationEnabled; older versions read the secure
        // LOCATION_MODE setting instead.
        if (Build.VERSION.SDK_INT >= 28) {

            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            return locationManager.isLocationEnabled();
        } else {
            // A missing setting defaults to 0, which equals LOCATION_MODE_OFF, so it is treated as
            // disabled.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;


        }

    }

    /**
     * this function returns the available memory
     * {@link ActivityManager.MemoryInfo}
     *
     * @param context
     */

    public static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place; the caller reads availMem, lowMemory and
        // similar fields from it.
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * disabling the location service in background
     *
     * @param context
     */

    public static void disableLocationService(Context context) {
        try {
            // The su command is only run on a rooted device and only when location is currently
            // on, so calling this repeatedly is a no-op.
            if (isRooted()) {

                if (isLocationEnabled(context)) {

                    String[] args = {"su", "-c", "settings put secure location_providers_allowed -gps"};

                    // Blocks the calling thread until su exits; the exit status is not checked, so
                    // the log below only means the command was run.
                    Process proc = Runtime.getRuntime().exec(args);

                    proc.waitFor();

                    L.w("Location service disabled");
                }
            } else {
                L.v("No root access");
            }

        } catch (Exception e) {
            L.v("Error in disabling location service ", e);
        }


    }

    /**
     * enabling the location service in background
     *
     * @param context
     */

    public static void enableLocationService(Context context) {
        try {
            if (isRooted()) {
                // Mirror of disableLocationService: runs only when location is off, and adds gps
                // instead of removing it.
                if (!isLocationEnabled(context)) {

                    String[] args = {"su", "-c", "settings put secure location_providers_allowed +gps"};

                    Process proc = Runtime.getRuntime().exec(args);

                    proc.waitFor();

                    L.w("Location service enabled");
                }


            } else {
                L.v("No root access");
            }

        } catch (Exception e) {
            L.v("Error in enabling location service ", e);
        }


    }


    /**
     * setting read/write storage permission
     *
     * @param context
     */

    public static void setStoragePermission(Context context) {
        try {
            if (isRooted()) {


                // Each storage permission is granted separately and only if missing, so one su
                // call may run, or two, or none.
                if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


                    // pm grant is given this app's own package name from the context.
                    String[] args = {"su", "-c", "pm grant " + context.getPackageName() + " android.permission.READ_EXTERNAL_STORAGE"};

                    Process proc = Runtime.getRuntime().exec(args);

                    proc.waitFor();

                    L.v("Set read storage permission");
                }

                if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    String[] args = {"su", "-c", "pm grant " + context.getPackageName() + " android.permission.WRITE_EXTERNAL_STORAGE"};

                    Process proc = Runtime.getRuntime().exec(args);

                    proc.waitFor();

                    L.v("Set write storage permission");

                }


            } else {
                L.v("No root access");
            }

        } catch (Exception e) {
            L.v("Error in setting storage permission ", e);
        }
    }


    /**
     * check whether device is rooted or not
     *
     * @return true if device rooted
     */

    public static boolean isRooted() {

        // Build.TAGS contains test-keys on builds signed with test keys rather than release keys.
        String tagString = Build.TAGS;


        // When this app's package name matches the listed one, both test-keys and a startable su
        // are required; other packages accept either signal alone.
        if (context != null && context.getPackageName() != null && context.getPackageName().equalsIgnoreCase("net.dravavan.android.imsmediaplayer.omniplay")) {

            // canExecuteCommand only checks that su could be started, not that it succeeded.
            return tagString != null && tagString.contains("test-keys") && (canExecuteCommand("su"));

        } else {

            if (tagString != null && tagString.contains("test-keys")) {
                return true;
            }

            // Runtime.exec splits these strings on whitespace; true only when which exits with
            // status 0, meaning su was found.
            if (commandSucceeds("/system/xbin/which su") || commandSucceeds("/system/bin/which su") || commandSucceeds("which su")) {
                return true;
            }

        }
        return false;
    }


    /**
     * Runs the command and reports true only for exit status 0; exec or wait failures give false.
     */
    private static boolean commandSucceeds(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            return process.waitFor() == 0;
        } catch (Exception e) {
            L.v("Error in executing command: " + e.getMessage());
            return false;
        }
    }

    /**
     * check whether command can be executed or not
     *
     * @return true if command can be executed
     */

    public static boolean canExecuteCommand(String command) {
        // Reports true as soon as exec starts the process without throwing, e.g. su exists on the
        // PATH; it neither waits for the process nor checks its exit status.
        boolean executedSuccessfully;
        try {
            Runtime.getRuntime().exec(command);
            executedSuccessfully = true;
        } catch (Exception e) {
            L.v("Error in executing su command: " + e.getMessage());
            executedSuccessfully = false;
        }

        return executedSuccessfully;
    }


    /**
     * get the service is running or not
     *
     * @param serviceClass
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean serverRunning = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE asks for the whole list of running services rather than a
                // capped number.
                for (ActivityManager.RunningServiceInfo service :
                        manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (service != null)
                        if (serviceClass.getName().equals(service.service.getClassName())) {
                            serverRunning = true;
                            break;
                        }
                }
            }

        } catch (SecurityException securityException) {
            // Only SecurityException is caught here; the result stays false in that case.
            L.v("Error in getting service status " + securityException.getMessage());
        }
        return serverRunning;
    }

    /**
     * clean application data
     *
     * @param context
     */
    public static void cleanApplicationData(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // clearApplicationUserData exists from KitKat onward; below that nothing happens.
                if (((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData())
                    L.v("successfully cleared");
            }
        } catch (Exception e) {
            L.v("Error in clearing data");
        }

    }


    /**
     * THis function returns whether given Application is System App or not
     *
     * @param packageName
     * @param context
     */
    public static boolean isSystemApp(String packageName, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Compares only the first signing certificate of the package with that of the android
            // framework package; equal certificates mean the app is platform-signed.
            PackageInfo systemsignature = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            PackageInfo androidsignature = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);

            if ((systemsignature != null && systemsignature.signatures != null && androidsignature.signatures[0].equals(systemsignature.signatures[0]))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name returns false rather than throwing.
            return false;
        }
        return false;
    }


    /**
     * executing the adb command
     *
     * @param command {@link String}
     */
    public static void executeADBCommand(String command) {
        Process process = null;
        // Nothing runs without root, and the method returns silently apart from the log.
        if (!isRooted()) {
            L.i("System does not have su");
            return;
        }
        L.i("Command to be executed with SU: " + command);
        DataOutputStream writer = null;
        try {
            // Starts an interactive su shell and feeds it the command then exit through stdin, so
            // the shell runs one command and terminates.
            process = Runtime.getRuntime().exec("su");
            writer = new DataOutputStream(process.getOutputStream());
            writer.writeBytes(command + "\n");
            writer.writeBytes("exit\n");
            writer.flush();
            // Output is read only after the shell exits; each output line is joined with a
            // trailing space into one log entry.
            process.waitFor();
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String result = null;
            StringBuffer sb = new StringBuffer();

            while ((result = br.readLine()) != null) {
                sb.append(result + " ");
            }
            L.i("adb command executed::result::" + sb.toString());
            writer.close();
        } catch (Exception exception) {
            L.i("Error in executing adb command:: " + exception.getMessage());
        }
    }

    public static String getManufacturer(Context context) {
        // Falls back through four properties read via SystemPropertiesProxy, in the order odm,
        // product, system, vendor, stopping at the first that is non-empty and not "unknown".
        String manufacturer = Build.MANUFACTURER;
        try {
            if (TextUtils.isEmpty(manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
                manufacturer = SystemPropertiesProxy.get(context, "ro.product.odm.manufacturer");
                if (TextUtils.isEmpty(manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
                    manufacturer = SystemPropertiesProxy.get(context, "ro.product.product.manufacturer");
                    if (TextUtils.isEmpty(manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
                        manufacturer = SystemPropertiesProxy.get(context, "ro.product.system.manufacturer");
                        if (TextUtils.isEmpty(manufacturer) || manufacturer.equalsIgnoreCase("unknown")) {
                            manufacturer = SystemPropertiesProxy.get(context, "ro.product.vendor.manufacturer");
                        }
                    }
                }
            }
        } catch (Exception exception) {
            L.i("Error in getting manufacturer information: " + exception.getMessage());
        }

        // null or any case of "unknown" becomes an empty string, so callers never receive null.
        return (manufacturer == null || manufacturer.equalsIgnoreCase("unknown")) ? "" : manufacturer;
    }

    @SuppressLint("MissingPermission")
    public static String getSerial(Context context) {
        // Same fallback pattern as getManufacturer: ro.serialno, then vendor.serialno, then
        // ro.boot.serialno.
        String serial = Build.SERIAL;
        try {

            if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
                serial = SystemPropertiesProxy.get(context, "ro.serialno");
                if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
                    serial = SystemPropertiesProxy.get(context, "vendor.serialno");
                    if (TextUtils.isEmpty(serial) || serial.equalsIgnoreCase("unknown")) {
                        serial = SystemPropertiesProxy.get(context, "ro.boot.serialno");
                    }
                }
            }
        } catch (Exception exception) {
            L.i("Error in getting serial information: " + exception.getMessage());
        }

        return (serial == null || serial.equalsIgnoreCase("unknown")) ? "" : serial;
    }

    public static int getSmallestScreenWidth(Context context) {
        try {
            if (context != null && context.getResources() != null) {
                Configuration configuration = context.getResources().getConfiguration();
                if (configuration != null) {

                    // Returns the configuration value in dp; 0 is returned on any null or failure.
                    return configuration.smallestScreenWidthDp;
                }
            }
        } catch (Exception e) {
            L.v("Error in getting smallest width: " + e.getMessage());
        }
        return 0;
    }

    public static void getWHInDP(Context context) {
        try {
            if (context != null && context.getResources() != null) {
                Configuration configuration = context.getResources().getConfiguration();
                DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();

                // Converts pixels to dp by dividing by density, e.g. 1080 px at density 2.625
                // gives about 411.4 dp; the values are only logged.
                float widthDP = mDisplayMetrics.widthPixels / mDisplayMetrics.density;
                float heightDP = mDisplayMetrics.heightPixels / mDisplayMetrics.density;

                L.v("getWHInDP: " + widthDP + "   " + heightDP);
            }
        } catch (Exception e) {
            L.v("Error in getting smallest width: " + e.getMessage());
        }
    }

    public static boolean askBatteryNotOptimizedPermission(final Activity activity, int requestCode) {
        try {
            L.v("DEBUG-OPT: requestCode" + requestCode);
            // The settings screen is opened only when the app is not yet exempt; the result
            // arrives in the activity's onActivityResult with requestCode.
            if (!isIgnoringBatteryOptimizations(activity)) {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivityForResult(intent, requestCode);
                // true means a request was launched; false means no request was needed or
                // launching failed.
                return true;
            }
        } catch (Exception e) {
            L.v("Error in asking battery not optimized permission: " + e.getMessage());
        }
        return false;
    }

    public static boolean isIgnoringBatteryOptimizations(Activity activity) {
        try {
            // Battery optimization exists from Marshmallow; older versions and failures fall
            // through and report true, so no request is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                return pm != null && pm.isIgnoringBatteryOptimizations(packageName);
            }
        } catch (Exception e) {
            L.v("Error in asking battery not optimized permission: " + e.getMessage());
        }
        return true;
    }
}
