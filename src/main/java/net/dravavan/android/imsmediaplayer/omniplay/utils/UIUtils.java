/*
 * Static helpers for the player screens, with no instance state; only a shared Random and a
 * Handler bound to the main looper are kept across calls. Schedule checks turn Joda-Time ISO
 * period strings and seconds-of-day into allow or deny decisions for service hours and media
 * items, while view helpers capture scaled bitmaps, inflate layouts and swap a
 * ScreenMessageFragment into a container. Display sizing is a two-step chain:
 * setRealDeviceWidthAndHeight stores the physical pixel size on PlayerApp, and
 * setPlayerWidthAndHeightViaChannelTargetRes later reads it back to fit the channel's target
 * aspect ratio. Device-control helpers show confirmation dialogs, wake the screen, remove
 * device-admin rights and send LED commands to whichever hardware managers PlayerApp reports as
 * active.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.MessageDialogAlert;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.aopen.AopenManager;
import net.dravavan.android.imsmediaplayer.omniplay.elc.ELCDS10Manager;
import net.dravavan.android.imsmediaplayer.omniplay.elc.ELCDS13Manager;
import net.dravavan.android.imsmediaplayer.omniplay.network.http.PhilipsTCPClient;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.TurnOffReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ScreenMessageFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

/**
 * This Utils class will have the common functionality needed a part of IMS-Player UI
 */
@SuppressWarnings("deprecation")
public class UIUtils{

    private static final String WWW_DIR = "www.";
    /**
     * Template built once at class load from Utils.getServiceUrl(); its three %d slots take the
     * location id, a random 0–99 value and 1 or 0 for the nodef flag.
     */
    public static final String LOCATION_LOGO_URL = Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=%d&nodef=%d";
    /**
     * One shared generator for every call to getLocationLogo.
     */
    private static Random random = new Random();
    /**
     * Bound to the main looper, so Runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * With locationId 42 and noDef true the query ends in ID=42&WHAT=LOCATIONLOGO&tmp=N&nodef=1,
     * where N is 0–99 and can differ from call to call.
     */
    public static String getLocationLogo(final long locationId, final boolean noDef) {
        return String.format(LOCATION_LOGO_URL, locationId, random.nextInt(100), noDef ? 1 : 0);
    }

    /**
     * Take a screenshot of a View and scale it
     *
     * @param view     View to be captured into an image
     * @param maxSize  Maximum size to be set for width or height while scaling.
     * @param colorFmt Color depth
     * @return ScreenShot of View or null if error.
     */
    public static Bitmap generateScaledScreenshot(final View view, final int maxSize, Bitmap.Config colorFmt) {
        // The caller's drawing-cache setting is saved so the finally block can put it back; the
        // cache is only switched off again if it started off.
        final boolean drawingCacheEnabled = view.isDrawingCacheEnabled();
        Bitmap scaledBitmap = null;
        try {
            double scale;

            prepareViewHierarchyForScreenshot(view, true);

            // re-measure it
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Enable the drawing cache and generate a new bitmap
            if (!drawingCacheEnabled) {
                // Turned on only when it was off, so a view that already used its drawing cache
                // keeps it afterwards.
                view.setDrawingCacheEnabled(true);
            }

            // getDrawingCache can return null, for example when the view has no size or is too
            // large for a cache, which sends control to the measured-size branch below.
            view.buildDrawingCache();
            Bitmap drawingCache = view.getDrawingCache();

            int viewWidth, viewHeight;

            if (drawingCache != null) {
                // For the scaled dimensions, we need to use the same scale for both width and height
                // as otherwise the image will be squashed
                viewWidth = drawingCache.getWidth();
                viewHeight = drawingCache.getHeight();
                // A maxSize of zero or less skips scaling and keeps the cache's own size.
                if (maxSize > 0) {
                    // Scale comes from the longer side, so aspect ratio is kept: a 1920x1080 cache
                    // with maxSize 480 gives scale 0.25 and a 480x270 result.
                    scale = maxSize / (double) Math.max(viewWidth, viewHeight);
                    // Scale width and height by scale
                    viewWidth = (int) Math.round(viewWidth * scale);
                    viewHeight = (int) Math.round(viewHeight * scale);
                }

                // The filter flag is true, so downscaling uses bilinear filtering rather than
                // nearest-neighbour sampling.
                Bitmap createdBitmap = Bitmap.createScaledBitmap(
                        drawingCache, viewWidth, viewHeight, true);
                // If the scaled bitmap's config differs from the one asked for, it is copied into
                // colorFmt as an immutable bitmap and the intermediate is recycled to free its
                // memory at once.
                if (createdBitmap.getConfig() != colorFmt) {
                    Bitmap setTo = createdBitmap.copy(colorFmt, false);
                    createdBitmap.recycle();
                    createdBitmap = setTo;

                }
                scaledBitmap = createdBitmap;

            } else if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0) {
                // Fallback when no drawing cache was built: the view is drawn straight onto a new
                // canvas at its measured size, but only when both measured sides are above zero.
                viewWidth = view.getMeasuredWidth();
                viewHeight = view.getMeasuredHeight();
                if (maxSize > 0) {
                    scale = maxSize / (double) Math.max(viewWidth, viewHeight);
                    viewWidth = (int) Math.round(viewWidth * scale);
                    viewHeight = (int) Math.round(viewHeight * scale);
                }

                // The bitmap is created directly in colorFmt, so unlike the cache branch no later
                // copy is needed.
                Bitmap createdBitmap = Bitmap.createBitmap(viewWidth, viewHeight, colorFmt);
                Canvas c = new Canvas(createdBitmap);
                // Per-axis factors map the measured size onto the target: measured 800x600 with
                // maxSize 400 gives 400x300 and both factors 0.5, so view.draw fills the bitmap
                // exactly.
                final float scaleW = (float) (viewWidth / (double) view.getMeasuredWidth());
                final float scaleH = (float) (viewHeight / (double) view.getMeasuredHeight());
                c.scale(scaleW, scaleH);
                view.draw(c);
                scaledBitmap = createdBitmap;

            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; any other exception from measuring or drawing
            // still reaches the caller after the finally block runs.
            L.d("Unable to capture screenshot and scale it down." + e.getMessage());
        } finally {
            // Runs on success and on failure, so the view's cache state is restored and its cache
            // memory freed even when the bitmap could not be made.
            if (!drawingCacheEnabled) {
                view.setDrawingCacheEnabled(false);
            }
            view.destroyDrawingCache();
            prepareViewHierarchyForScreenshot(view, false);

        }
        // Null when the out-of-memory path ran, or when there was no drawing cache and the view
        // measured to zero in either direction.
        return scaledBitmap;
    }


    /**
     * Same confirmation flow as the two-argument form, with no popup to dismiss.
     */
    public static void resetPlayer(final Activity activity) {
        resetPlayer(activity, null);
    }

    /**
     * method for reset the omni player
     *
     * @param activity    - activity that shows the confirmation dialog
     * @param mPopupWindow - popup to dismiss when the reset is confirmed, may be null
     */
    public static void resetPlayer(final Activity activity, final PopupWindow mPopupWindow) {
        // Nothing happens until the user answers; the builder's dialog is created and shown at the
        // end of this method.
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Confirm");
        alert.setMessage("Are you sure, you want to reset OMNI player?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The popup is dismissed before the restart so it is not left on screen while the
                // player restarts.
                if(mPopupWindow!=null){
                    mPopupWindow.dismiss();
                }
                dialog.dismiss();
                // Restart goes through the application singleton; the meaning of its two flags
                // lies with PlayerApp.
                PlayerApp.getInstance().restartPlayer(false, true);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    public static String getPlayerAppVersion() {
        // The beta suffix, including its trailing space, depends only on the flag held by
        // PreferencesManager.
        return PreferencesManager.getInstance().isBeta() ? "22.8.10 - BETA " : "22.8.10";
    }

    /**
     * This method asks for confirmation and then removes the admin privileges from the player app.
     *
     * @param context This is the context for the current application
     */

    public static void removeActiveAdmin(final Context context) {
        try {
            // getSystemService may return null here, and the null check below then makes the
            // method do nothing.
            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                    context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // The admin component is TurnOffReceiver under the application context, and the same
            // ComponentName is used for the check and for the removal.
            final ComponentName mComponentName = new ComponentName(context.getApplicationContext(), TurnOffReceiver.class);
            if (devicePolicyManager != null) {
                // The confirmation dialog only appears when this app is currently an active admin;
                // otherwise the call returns silently.
                if (devicePolicyManager.isAdminActive(mComponentName)) {
                    MessageDialogAlert.newInstance(context, "Message",
                            "Do you really want to disable OMNIplay admin privileges?",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case AlertDialog.BUTTON_POSITIVE:
                                    // Removal is asked for only on the positive button; afterwards
                                    // isAdminActive is read again, and the follow-up dialog is
                                    // shown only when that second check still returns true.
                                    devicePolicyManager.removeActiveAdmin(mComponentName);
                                    if (devicePolicyManager.isAdminActive(mComponentName)) {
                                        MessageDialogAlert.newInstance(context,
                                                "Administrator",
                                                "OMNIplay is removed from the administrator.",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,int which){
                                                        switch (which) {
                                                            case AlertDialog.BUTTON_POSITIVE:
                                                                dialog.dismiss();
                                                                break;
                                                        }
                                                    }
                                                }, android.R.string.ok);
                                    }
                                    break;

                                case AlertDialog.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }, android.R.string.ok, android.R.string.cancel);
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup or the dialog setup lands here, and an information
            // dialog with a single OK button is shown instead.
            net.dravavan.android.imsmediaplayer.common.utils.L.e("removeActiveAdmin: Error in removing aap from administrator");
            MessageDialogAlert.newInstance(context, "Administrator", "OMNIplay is removed from administrator",
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            }, android.R.string.ok);
        }
    }

    public static void openPhilipsTCPClientAndSendSCIPCommand(final String scipCommand) {
        try{
            // Returns at once unless Utils.isPhilipsLED reports the LED feature is available, so
            // no client is created on other devices.
            boolean isLedFunctionSupported = Utils.isPhilipsLED();

            if (!isLedFunctionSupported) {
                L.v("openPhilipsTCPClientAndSendSCIPCommand: Led bar function is only supported in Philips 10 touch screen");
                return;
            }

            // The TCP client is created at most once and kept on PlayerApp; later calls reuse it
            // and skip start().
            if (PlayerApp.getInstance().getPhilipsTCPClient() == null) {
                // Connects to this device's own IP address as returned by
                // NetworkUtils.getIPAddress(true), on port 5000.
                PhilipsTCPClient philipsTCPClient = new PhilipsTCPClient(NetworkUtils.getIPAddress(true), 5000);
                philipsTCPClient.start();
                PlayerApp.getInstance().setPhilipsTCPClient(philipsTCPClient);
            }

            // The socket is read only after a 1000 ms delay on the main thread; exceptions thrown
            // inside this Runnable run later and are not covered by the surrounding try.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PlayerApp.getInstance().getPhilipsTCPClient() == null) {
                        L.v("PhilipsTCPClient not found");
                        return;
                    }

                    // The output stream is wrapped only once, when a socket exists and no stream
                    // was stored yet; an IOException ends this run without sending the command.
                    if (PlayerApp.getInstance().getPhilipsTCPClient().getSocket() != null && PlayerApp.getInstance().getPhilipsTCPClient().getDataOutputStream() == null) {
                        try {
                            PlayerApp.getInstance().getPhilipsTCPClient().setDataOutputStream(
                                    new DataOutputStream(PlayerApp.getInstance().getPhilipsTCPClient().getSocket().getOutputStream()));
                        } catch (IOException e) {
                            L.v("Error in getting data output stream:" + e.getMessage());
                            return;
                        }
                    }

                    // The input stream is set up the same lazy way, so repeated commands reuse
                    // both stored streams.
                    if (PlayerApp.getInstance().getPhilipsTCPClient().getSocket() != null && PlayerApp.getInstance().getPhilipsTCPClient().getDataInputStream() == null) {
                        try {
                            PlayerApp.getInstance().getPhilipsTCPClient().setDataInputStream(new DataInputStream(
                                    PlayerApp.getInstance().getPhilipsTCPClient().getSocket().getInputStream()));
                        } catch (IOException e) {
                            L.v("Error in getting data input stream:" + e.getMessage());
                            return;
                        }
                    }
                    // Reached even when getSocket() returned null, in which case neither stream
                    // was set up by this run before the command is handed to the client.
                    PlayerApp.getInstance().getPhilipsTCPClient().setLedBarColor(scipCommand);
                }
            }, 1000);
        }catch (Exception e){
            // Covers only the synchronous part: the feature check, creating and starting the
            // client, and posting the Runnable.
            L.w("Error in opening PhilipsTCPClient");
        }
    }


    // Use this method to load bitmap from the view
    private static Bitmap loadBitmapFromView(View view) {
        // Needs explicit positive pixel sizes in the view's LayoutParams; MATCH_PARENT is -1 and
        // WRAP_CONTENT is -2, and createBitmap throws for sizes that are not positive.
        Bitmap b=Bitmap.createBitmap(view.getLayoutParams().width,view.getLayoutParams().height,Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(b);
        // Layout is forced to the LayoutParams size before drawing so the view draws with those
        // bounds even if it was never attached.
        view.layout(0,0,view.getLayoutParams().width,view.getLayoutParams().height);
        view.draw(c);
        return b;
    }

    @SuppressWarnings("unused")
    //Use this method to determine Bitmap size
    private static long getBitmapSize(Bitmap bitmap) {
        // The result is the size of a quality-100 JPEG encoding in bytes, not the bitmap's
        // in-memory size, and the compression runs on every call.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray().length;
    }


    // Walks the whole view hierarchy; no view is changed for the screenshot.
    private static void prepareViewHierarchyForScreenshot(View view, boolean isTakingScreenshot) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            // Go deeper.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // Depth-first recursion through every child of every ViewGroup; leaf views end the
                // recursion.
                prepareViewHierarchyForScreenshot(child, isTakingScreenshot);
            }
        }
    }

    /**
     * util method to get screen captured image in philips
     *
     * @return captured image in bitmap
     */
    public static Bitmap getScreenCapPhilips() {
        try {

            // The file path is fixed: screen.jpg inside the internal configuration directory from
            // FileUtils.
            File file = new File(FileUtils.getInternalConfigurationDirectory()
                    .getAbsolutePath() + "/" + "screen" + ".jpg");
            // A missing file skips decoding and falls through to return null.
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeStream returns null if the file is not a decodable image, so callers get
                // null for a missing file, a decode failure or an exception.
                return BitmapFactory.decodeStream(fileInputStream, null, o);
            }
        } catch (Exception ex) {
            L.e("getScreenCapPhilips Error: " + ex.getMessage());
        }
        return null;
    }

    public static void clearCache(final Context context, final int expiryDays) {
        L.i(String.format("Starting cache prune, deleting files older than %d days", expiryDays));
        // Only the app's cache directory is pruned; the count returned covers both files and
        // directories that were deleted.
        int numFilesDeleted = clearCacheFolder(context.getCacheDir(), expiryDays);
        L.i(String.format("Cache pruning completed, %d files deleted", numFilesDeleted));
    }

    private static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        // A null or non-directory argument deletes nothing and returns 0.
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles returns null on an I/O error; the loop then throws and the catch below
                // ends this directory's pass, keeping the count so far.
                File[] children = dir.listFiles();
                for (File child : children) {
                    // first delete subdirectories recursively
                    if (child.isDirectory()) {
                        // Subdirectories are emptied first because File.delete only removes a
                        // directory when it has no entries left.
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    // then delete the files and subdirectories in this dir
                    // only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            // Only successful deletes are counted; entries that are too new or
                            // that fail to delete are skipped silently.
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                L.e(String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }


    /**
     * @param serviceHours will have the service hours data
     * @return True/False
     */

    public static boolean isWithinServiceHours(final LocationServiceHours serviceHours){
        // Starts true, so a location marked 24/7 is always within hours and the day switch is
        // skipped.
        boolean result = true;

        final int dayOfWeek = DateTime.now().getDayOfWeek();
        L.i("day of the week"+dayOfWeek);

        // These 7:00–23:00 defaults are in seconds of the day (25200 and 82800); each weekday case
        // overwrites them with the parsed open and close times.
        int fromTime = 7 * 60 * 60; //7:00 in seconds
        int toTime = 23 * 60 * 60; //23:00 in seconds
        boolean dayEnabled = true;

        // The ISO standard period format expects strings such as PT9H30M; a null or malformed
        // string makes parsePeriod throw, and nothing in this method catches it.
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        if(!serviceHours.is24_7()){
            switch (dayOfWeek){
                case DateTimeConstants.MONDAY:
                    dayEnabled = serviceHours.isMonday();
                    // Only hours and minutes are used, so seconds are ignored: PT9H30M gives
                    // 9*3600 + 30*60 = 34200.
                    fromTime = formatter.parsePeriod(serviceHours.getMonOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getMonOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getMonCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getMonCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.TUESDAY:
                    dayEnabled = serviceHours.isTuesday();
                    fromTime = formatter.parsePeriod(serviceHours.getTueOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getTueOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getTueCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getTueCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.WEDNESDAY:
                    dayEnabled = serviceHours.isWednesday();
                    fromTime = formatter.parsePeriod(serviceHours.getWedOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getWedOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getWedCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getWedCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.THURSDAY:
                    dayEnabled = serviceHours.isThursday();
                    fromTime = formatter.parsePeriod(serviceHours.getThuOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getThuOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getThuCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getThuCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.FRIDAY:
                    dayEnabled = serviceHours.isFriday();
                    fromTime = formatter.parsePeriod(serviceHours.getFriOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getFriOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getFriCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getFriCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.SATURDAY:
                    dayEnabled = serviceHours.isSaturday();
                    fromTime = formatter.parsePeriod(serviceHours.getSatOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getSatOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getSatCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getSatCloseTime()).getMinutes() * 60;
                    break;
                case DateTimeConstants.SUNDAY:
                    dayEnabled = serviceHours.isSunday();
                    fromTime = formatter.parsePeriod(serviceHours.getSunOpenTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getSunOpenTime()).getMinutes() * 60;
                    toTime = formatter.parsePeriod(serviceHours.getSunCloseTime()).getHours() * 60 * 60 +
                            formatter.parsePeriod(serviceHours.getSunCloseTime()).getMinutes() * 60;
                    break;
                default:
                    // Joda-Time getDayOfWeek returns 1 to 7, which matches one of the seven cases
                    // above, so this branch does not run in practice.
                    dayEnabled = true;
                    L.i("Result: " + result);
                    break;
            }
            // Both conditions must hold: the weekday flag must be set and the current second of
            // the day must pass timeCheckForDay.
            result = dayEnabled && timeCheckForDay(fromTime, toTime);
        }
        return result;
    }

    /**
     * @param serviceHoursData will have the service hour data
     * @return from time for the day
     */

    public static long getTodaySHSeconds(final LocationServiceHours serviceHoursData){
        // Service-hour strings use the same ISO period format as isWithinServiceHours, and the
        // result is seconds since midnight.
        int dayOfWeek = DateTime.now().getDayOfWeek();
        // The placeholder of now plus 1800 seconds is replaced by every weekday case, since
        // getDayOfWeek always returns 1 to 7.
        int fromTime = DateTime.now().getSecondOfDay()+ 30 *60; //defaults to 30 mins from now
        PeriodFormatter formatter = ISOPeriodFormat.standard();
        switch (dayOfWeek){
            case DateTimeConstants.MONDAY:
                // With an opening time of PT8H the returned value is 28800; this method returns no
                // closing time and no day-enabled flag.
                fromTime = formatter.parsePeriod(serviceHoursData.getMonOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getMonOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.TUESDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getTueOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getTueOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.WEDNESDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getWedOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getWedOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.THURSDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getThuOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getThuOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.FRIDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getFriOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getFriOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.SATURDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getSatOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getSatOpenTime()).getMinutes() * 60;
                break;
            case DateTimeConstants.SUNDAY:
                fromTime = formatter.parsePeriod(serviceHoursData.getSunOpenTime()).getHours() * 60 * 60 +
                        formatter.parsePeriod(serviceHoursData.getSunOpenTime()).getMinutes() * 60;
                break;
            default:
                break;
        }
        return fromTime;
    }


    @SuppressWarnings("unused")
    /**
     * Sets a touch listener on the webview that lets every touch event pass through
     * without consuming it. The info screen listener is not notified.
     */
    public static void setWebViewClick(final WebView webViewInf, final InfoScreenListener infoListener) {
        // The listener ignores infoListener; it reads the action and returns false, so the WebView
        // still receives and handles every touch itself.
        webViewInf.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(final View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
    }

    public static void displayScreenMessage(final int bannerResource, final int headTextIconResource, final int headTextResource,
                                            final int infoMessageResource, final boolean centerInfoText, final Activity activity,
                                            final boolean orientationLandscape, final int viewContainerId,
                                            final boolean headTextOnly) {
        // Shortest int-resource form: it passes counter 0 and head text colour 0 to the full
        // overload.
        displayScreenMessage(bannerResource, headTextIconResource, headTextResource, infoMessageResource,
                centerInfoText, activity, orientationLandscape, viewContainerId, headTextOnly, 0,0);
    }

    /**
     * this method will show the screen message fragment with the given fragment counter
     */
    public static void displayScreenMessage(final int bannerResource, final int headTextIconResource, final int headTextResource,
                                            final int infoMessageResource, final boolean centerInfoText, final Activity activity,
                                            final boolean orientationLandscape, final int viewContainerId,
                                            final boolean headTextOnly, final int fragCounter) {
        // Passes head text colour 0 and forwards the given fragment counter.
        displayScreenMessage(bannerResource, headTextIconResource, headTextResource, infoMessageResource,
                centerInfoText, activity, orientationLandscape, viewContainerId, headTextOnly, fragCounter,0);
    }

    public static void displayScreenMessage(final int bannerResource, final int headTextIconResource, final int headTextResource,
                                            final boolean centerInfoText, final Activity activity,
                                            final boolean orientationLandscape, final int viewContainerId,
                                            final boolean headTextOnly, final int fragCounter, final int headTextColor) {
        // Passes 0 as the description resource, which the full overload turns into an empty
        // description.
        displayScreenMessage(bannerResource, headTextIconResource, headTextResource, 0,
                centerInfoText, activity, orientationLandscape, viewContainerId, headTextOnly, fragCounter,headTextColor);
    }

    public static void displayScreenMessage(final int bannerResource, final int headTextIconResource, final int headTextResource,
                                            final String infoMessageResource, final boolean centerInfoText, final Activity activity,
                                            final boolean orientationLandscape, final int viewContainerId,
                                            final boolean headTextOnly) {
        try {
            Bundle extras = new Bundle();
            // Extras keys are the contract read by ScreenMessageFragment; renaming one here
            // without changing the fragment loses that value.
            extras.putInt("EXTRA_KEY_BANNER_RESOURCE_ID", bannerResource);
            extras.putInt("EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID",
                    headTextIconResource);
            extras.putString("EXTRA_KEY_HEAD_TEXT",
                    headTextResource == 0 ? "" : activity.getString(headTextResource));
            extras.putString("EXTRA_KEY_DESCRIPTION_TEXT",
                    infoMessageResource != null ? infoMessageResource : "");
            extras.putBoolean("EXTRA_KEY_CENTER_DES_TEXT", centerInfoText);
            // The orientationLandscape argument is stored as given under the EXTRA_KEY_IS_PORTRAIT
            // key.
            extras.putBoolean("EXTRA_KEY_IS_PORTRAIT", orientationLandscape);
            // The counter is fixed at 0 in this String overload.
            extras.putInt("EXTRA_KEY_COUNTER", 0);
            extras.putBoolean("EXTRA_KEY_IS_ONLY_HEAD_TEXT", headTextOnly);
            // replace removes any fragment already in the container, and commitAllowingStateLoss
            // lets the commit run after the activity saved its state, at the cost of the change
            // being lost if that state is restored.
            activity.getFragmentManager().beginTransaction().replace(viewContainerId, ScreenMessageFragment.newInstance(extras)).commitAllowingStateLoss();
        } catch (Exception exe) {
            // Any failure, such as a bad resource id or an unknown container, is swallowed and no
            // fragment is shown.
            L.i("Error in displayScreenMessage overload 1: " + exe.getMessage());
        }
    }

    /**
     * this method is to display the screen messages with the given fragment counter and head text color
     */
    public static void displayScreenMessage(final int bannerResource, final int headTextIconResource, final int headTextResource,
                                            final int infoMessageResource, final boolean centerInfoText, final Activity activity,
                                            final boolean orientationLandscape, final int viewContainerId,
                                            final boolean headTextOnly, final int fragCounter, int headTextColor) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("EXTRA_KEY_BANNER_RESOURCE_ID", bannerResource);
            extras.putInt("EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID",
                    headTextIconResource);
            extras.putString("EXTRA_KEY_HEAD_TEXT",
                    headTextResource == 0 ? "" : activity.getString(headTextResource));
            extras.putString("EXTRA_KEY_DESCRIPTION_TEXT",
                    infoMessageResource != 0 ? activity.getString(infoMessageResource) : "");
            // Only this overload stores the head text colour; callers of the shorter int forms end
            // up passing 0.
            extras.putInt("EXTRA_KEY_HEAD_TEXT_COLOR", headTextColor);
            extras.putBoolean("EXTRA_KEY_CENTER_DES_TEXT", centerInfoText);
            extras.putBoolean("EXTRA_KEY_IS_PORTRAIT", orientationLandscape);
            extras.putBoolean("EXTRA_KEY_IS_ONLY_HEAD_TEXT", headTextOnly);
            extras.putInt("EXTRA_KEY_COUNTER", fragCounter);
            activity.getFragmentManager().beginTransaction().replace(viewContainerId, ScreenMessageFragment.newInstance(extras)).commitAllowingStateLoss();
        } catch (Exception exe) {
            L.i("Error in displayScreenMessage overload 2: " + exe.getMessage());
        }
    }

    public static View getActionBarView(Activity activity) {
        Window window = activity.getWindow();
        View v = window.getDecorView();

        // getIdentifier returns 0 when the platform has no resource with this name, and
        // findViewById then returns null, so callers must handle a null view.
        int resId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
        return v.findViewById(resId);

    }

    /**
     * Hide the soft keyboard that is visible on top of the focused view.
     *
     * @param context application context
     * @param focusedView view that is in focus currently. for example an EditText nested inside layout
     */
    public static void hideSoftKeyboardFromFocusedView(Context context, View focusedView) {
        try {
            // A null focusedView throws inside this try and is absorbed by the catch; with a null
            // manager nothing is done.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(imm!=null){imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);}
        }catch(Exception e){
            L.v("Error in hiding virtual KB "+e.getMessage());
        }
    }

    /**
     * this method will check whether the media can be played on the current day and time
     * @param mediaInfo media info other information
     * @param currentTime current time of the device
     * @param isExplicitAppContent needs allow
     * @return true/false
     */
    public static boolean canPlayWithDayAndTimeAndExplicit(final MediaInfo mediaInfo, DateTime currentTime,final boolean isExplicitAppContent){
        boolean result = true;
        boolean isAllowedDay = false;
        // The weekday comes from the device clock via DateTime.now, while the time-of-day check
        // below uses the currentTime argument.
        final int dayOfWeek = DateTime.now().getDayOfWeek();

        switch (dayOfWeek) {
            case DateTimeConstants.MONDAY:
                isAllowedDay = mediaInfo.isMonday();
                break;
            case DateTimeConstants.TUESDAY:
                isAllowedDay = mediaInfo.isTuesday();
                break;
            case DateTimeConstants.WEDNESDAY:
                isAllowedDay = mediaInfo.isWednesday();
                break;
            case DateTimeConstants.THURSDAY:
                isAllowedDay = mediaInfo.isThursday();
                break;
            case DateTimeConstants.FRIDAY:
                isAllowedDay = mediaInfo.isFriday();
                break;
            case DateTimeConstants.SATURDAY:
                isAllowedDay = mediaInfo.isSaturday();
                break;
            case DateTimeConstants.SUNDAY:
                isAllowedDay = mediaInfo.isSunday();
                break;
            default:
                // Unreachable with Joda-Time weekdays, which always match one of the seven cases
                // above.
                isAllowedDay = true;
        }

        // All three checks must pass: the weekday flag, the media's time window, and the explicit
        // and rating rule.
        if (!(isAllowedDay && timeCheck(mediaInfo, currentTime) && explicitAndRatingCheck(mediaInfo, isExplicitAppContent))) {
            result = false;
        }

        return result;
    }

    private static boolean isOneRatedTrack(final MediaInfo mediaInfo){
        // True only for a non-empty popularity string whose integer value is 1 to 30; a
        // non-numeric string throws NumberFormatException.
        if(!TextUtils.isEmpty(mediaInfo.getTrackPopularity())
                && Integer.parseInt(mediaInfo.getTrackPopularity())>0
                && Integer.parseInt(mediaInfo.getTrackPopularity())<=30){
            return true;
        }
        return false;
    }

    /**
     * to check the ts have exceeded or not
     * @param fromTime ts
     * @param toTime ts
     * @return boolean
     */
    private static boolean timeCheckForDay(int fromTime, int toTime){

        L.i("timeCheckForDay toTime "+toTime+"<=0 || "+DateTime.now().getSecondOfDay() +" >= " +fromTime+"" +
                " && "+DateTime.now().getSecondOfDay()+" <="+toTime);

        // A close time of zero or less counts as open all day; otherwise both bounds are
        // inclusive, so with 9:00 to 18:00 (32400 to 64800) the range 32400 through 64800 passes.
        return (toTime<=0  || (DateTime.now().getSecondOfDay() >= fromTime && DateTime.now().getSecondOfDay() <= toTime));
    }

    /**
     * to check the ts have exceeded or not (compares with mediainfo)
     * @param mediaInfo will contain the ts info
     * @param currentTime user current ts
     * @return true if the current time is within the media's time range
     */
    private static boolean timeCheck(final MediaInfo mediaInfo,DateTime currentTime){
        // Both bounds are inclusive and compared in seconds since midnight: from 28800 and to
        // 64800 allow 8:00:00 through 18:00:00.
        return (currentTime.getSecondOfDay() >=mediaInfo.getMFFromTime()
                && currentTime.getSecondOfDay() <= mediaInfo.getMFToTime());
    }

    /**
     * this methid will check the explicit and rating while allowing a media
     * @param mediaInfo will containn the attributes of a media
     * @param isExplicitAppOwnContent to allow or not
     * @return boolean
     */
    private static boolean explicitAndRatingCheck(final MediaInfo mediaInfo, final boolean isExplicitAppOwnContent){
        // Fails when the item is explicit and explicit content is not allowed, or when it is
        // MediaType.TIDAL with a popularity of 1 to 30; popularity 0, 31 or empty passes.
        return !(!isExplicitAppOwnContent
                && mediaInfo.isExplicit()) && !(mediaInfo.getMediaType() != null && mediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL
                && !TextUtils.isEmpty(mediaInfo.getTrackPopularity())
                && Integer.parseInt(mediaInfo.getTrackPopularity())>0
                && Integer.parseInt(mediaInfo.getTrackPopularity()) <= 30);
    }

    /**
     * this will return mediainfo from a list by the condition mediaid
     * @param mediaInfoDataBaseList db list
     * @param mediaId media id
     * @return the media infos with the given media id
     */
    public static List<MediaInfo> getMediaInfosByMediaID(List<MediaInfo> mediaInfoDataBaseList, long mediaId) {
        // Returns a new list in the input order, keeping duplicates; with no match the result is
        // an empty list, never null.
        List<MediaInfo> mediaInfoFilteredList = new ArrayList<>();
        for (MediaInfo mediaInfo : mediaInfoDataBaseList) {
            if (mediaInfo.getMediaID() == mediaId) {
                mediaInfoFilteredList.add(mediaInfo);
            }
        }
        return mediaInfoFilteredList;
    }

    /**
     * this will return the location address data based on the country
     * @param location location data (country code)
     * @return address format string
     */
    public static String getLocationAddress(DbMachineLocation location) {
        String address = "";
        // A null country throws here; the exact, case-sensitive value USA picks the second layout.
        if (!location.getCountry().equals("USA")) {
            // Order is address, house-number from, optional dash-joined to, zip, city, country;
            // when to equals from, ignoring case, the to part is dropped and leaves a double
            // space.
            address = (!TextUtils.isEmpty(location.getAddress()) ? location.getAddress() : "") + " " +
                    (!TextUtils.isEmpty(String.valueOf(location.getFrom())) ? String.valueOf(location.getFrom()) : "") + " " +
                    (TextUtils.isEmpty(String.valueOf(location.getTo())) || !location.getTo().equalsIgnoreCase(location.getFrom())
                            ? (!TextUtils.isEmpty(location.getFrom()) && !TextUtils.isEmpty(location.getTo()) ? "- " + location.getTo() : location.getTo())
                            : "")
                    + " " + location.getZip() + " " + location.getCity() + " " +
                    location.getCountry();
        }else {
            // USA order is from, optional dash and to, address, city, zip, country, so zip and
            // city swap places compared with the other layout.
            address = (!TextUtils.isEmpty(String.valueOf(location.getFrom())) ? String.valueOf(location.getFrom()) : "")
                    + " " + (!TextUtils.isEmpty(String.valueOf(location.getTo()))
                    && !location.getTo().equalsIgnoreCase(location.getFrom()) ? "- " + location.getTo() + " " : "")
                    + " " + (!TextUtils.isEmpty(location.getAddress()) ? location.getAddress() : "") +
                    " " + location.getCity() + " " + location.getZip() + " " + location.getCountry();
        }
        return address;
    }

    /**
     * this method will return ts in date format
     * @param time ts
     * @param resultPattern pattern
     * @return string
     */
    public static String getDateByFormat(long time, String resultPattern) {
       // The pattern is parsed with the default locale and time zone, and an invalid pattern
       // throws IllegalArgumentException.
       final SimpleDateFormat formatter = new SimpleDateFormat(resultPattern);
       // The long is boxed and formatted as milliseconds since the epoch.
       return formatter.format(time);
    }

    /**
     * this method will return all the mediaIds from the given list as a comma separate string
     * @param mliFilteredMediaInfo mediaInfo to return mediaIds
     * @return string
     */
    public static String getCommaSeparatedMediaIDs(final List<MediaInfo> mliFilteredMediaInfo){
        // IDs keep list order and duplicates: items with IDs 3, 7 and 3 give 3,7,3, and an empty
        // list gives an empty string.
        List<Long> mliIDs = new ArrayList<>();
        for(final MediaInfo mediaInfo:mliFilteredMediaInfo){
            mliIDs.add(mediaInfo.getMediaID());
        }
        return TextUtils.join(",",mliIDs);
    }

    /**
     * to extract the real screen metrics (width and height)
     * @param activity context object
     */
    public static void setRealDeviceWidthAndHeight(Activity activity){
        // The values stored here are the input for setPlayerWidthAndHeightViaChannelTargetRes, so
        // this needs to run before it.
        Display display = activity.getWindowManager().getDefaultDisplay();

        // include navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // getRealMetrics reports the full panel size including system bars, which
            // getDefaultDisplay's plain size leaves out.
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            PlayerApp.getInstance().setRealScreenWidth(realMetrics.widthPixels);
            PlayerApp.getInstance().setRealScreenHeight(realMetrics.heightPixels);
        }
        else if(Build.VERSION.SDK_INT >= 14) {
            try {
                // On API 14 to 16 the raw size comes from getRawHeight and getRawWidth, looked up
                // by reflection because they are not public API.
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                PlayerApp.getInstance().setRealScreenWidth((Integer)mGetRawW.invoke(display));
                PlayerApp.getInstance().setRealScreenHeight((Integer)mGetRawH.invoke(display));
            }
            catch (Exception e) {
                // If reflection fails the size falls back to display.getWidth and getHeight, which
                // can be smaller than the panel.
                PlayerApp.getInstance().setRealScreenWidth(display.getWidth());
                PlayerApp.getInstance().setRealScreenHeight(display.getHeight());
                L.e( "Display InfoCouldn't use reflection to get the real display metrics.");
            }
        }

        // below ICS
        else {
            PlayerApp.getInstance().setRealScreenWidth(display.getWidth());
            PlayerApp.getInstance().setRealScreenHeight(display.getHeight());
        }
    }

    /**
     * Processing and setting to proportionate value based on the
     * channel target resolution.
     */
    public static void setPlayerWidthAndHeightViaChannelTargetRes(){
        // Starts from the real screen size stored on PlayerApp, so setRealDeviceWidthAndHeight
        // must have run first or these values are whatever PlayerApp held before.
        double playerWidth = PlayerApp.getInstance().getRealScreenWidth();
        double playerHeight = PlayerApp.getInstance().getRealScreenHeight();
        // if we don't have target resolution set in channel go with the default res 1080*1920 for portrait
        double tempWidth = 1080;
        double tempHeight = 1920;

        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // Without a player config nothing is written back, and the earlier player size stays on
        // PlayerApp.
        if(config==null){
            return;
        }

        // A channel target is used only when both of its sides are positive.
        if(config.getChannelTargetWidth()>0 && config.getChannelTargetHeight()>0){
            tempWidth = config.getChannelTargetWidth();
            tempHeight = config.getChannelTargetHeight();
        }else if(playerHeight<=playerWidth){
            tempHeight = 1080;
            tempWidth = 1920;
        }

        // portrait mode
        if(playerHeight>playerWidth){
            // Portrait examples: a 1080x1920 screen with a 1080x1920 target keeps width
            // 1920*(1080/1920) = 1080; a 1920x1080 target gives width 1920*(1080/1920) = 1080 as
            // well.
            if(tempHeight>tempWidth){
                playerWidth = playerHeight*(tempWidth /tempHeight);
            }else if(tempHeight<tempWidth){
                playerWidth = playerHeight*(tempHeight /tempWidth);
            }else{
                // A square target on a portrait screen makes the player height equal the screen
                // width.
                playerHeight = playerWidth;
            }
        }else if(playerHeight<playerWidth) {//landscape mode
            if(tempHeight>tempWidth){
                playerWidth = playerHeight*(tempWidth /tempHeight);
            }else if(tempHeight<tempWidth){
                // Landscape example: a 1920x1080 screen with the default 1920x1080 target gives
                // height 1920*(1080/1920) = 1080, keeping the full screen.
                playerHeight = playerWidth*(tempHeight/tempWidth);
            }else{
                // A square target on a landscape screen makes the player width equal the screen
                // height.
                playerWidth = playerHeight;
            }
        }else{// square screen
            // On a square screen a square target keeps both sides unchanged, since no branch below
            // matches.
            if(tempHeight>tempWidth){
                playerWidth = playerHeight*(tempWidth /tempHeight);
            }else if(tempHeight<tempWidth){
                playerHeight = playerWidth*(tempHeight/tempWidth);
            }
        }
        // setting the modified values
        PlayerApp.getInstance().setPlayerWidthByChannelTargetRes(playerWidth);
        PlayerApp.getInstance().setPlayerHeightByChannelTargetRes(playerHeight);
    }


    public static void wakeupDevice(Context context) {
        try {
            // A null KeyguardManager skips the keyguard step and the method carries on to the wake
            // lock.
            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // The keyguard lock is created and disabled but not kept, so nothing here re-enables
            // it later.
            KeyguardManager.KeyguardLock keyguardLock = kgm != null ? kgm.newKeyguardLock("ImsKeyguardLock") : null;
            if (keyguardLock != null)
                keyguardLock.disableKeyguard();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
                // ON_AFTER_RELEASE keeps it on for a short while after release.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                        "PlayerActivity:ImsWakeLock");
                if (wakeLock != null) {
                    L.i("Acquiring full wake up lock");
                    // The timed acquire releases the lock on its own after 5000 ms, so no release
                    // call is needed.
                    wakeLock.acquire(5000);
                }
            }
        } catch (Exception e) {
            L.i("Error in waking the device..");
        }
    }
    public static boolean isViewAlreadyAdded(final ViewGroup root, final View alreadyAddedview) {
        try {
            // Only direct children are checked, by reference identity; a view nested deeper in the
            // hierarchy returns false.
            for (int i = 0; i < root.getChildCount(); i++) {
                View view = root.getChildAt(i);
                if (view == alreadyAddedview) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An exception, such as a null root, is absorbed and the method reports false.
            L.i("error in finding alreadyAddedView in the layout::" + e.getMessage());
        }
        return false;
    }
    public static View inflateLayout(final Context context, int layout) {
        try {
            // Inflating with a null root means the layout's own root layout_* attributes are not
            // applied until the view is added to a parent; on failure the method returns null.
            return ((LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layout, null);
        } catch (Exception e) {
            L.v("Error in inflating layout:: " + e.getMessage());
            return null;
        }
    }

    /**
     * will turn off the led on the supported devices
     */
    public static void turnOffLed(){
        // Each device check is separate rather than else-if, so every manager whose flag is set
        // gets a turn-off call.
        if(PlayerApp.getInstance().isAppRunInPhilips()){
            // The fixed command string is sent through openPhilipsTCPClientAndSendSCIPCommand, so
            // it only goes out after that method's 1000 ms delay.
            UIUtils.openPhilipsTCPClientAndSendSCIPCommand("090100f300ff000004");
        }
        if(PlayerApp.getInstance().isAppRunInAOpen()){
            AopenManager.getInstance().turnOffLed();
        }
        if(PlayerApp.getInstance().isAppRunInQbic()){
            QbicManager.getInstance().turnOffLed();
        }
        if(PlayerApp.getInstance().isAppRunInELCDS13()){
            ELCDS13Manager.getInstance().turnOffLed();
        }
        if(PlayerApp.getInstance().isAppRunInELCDS10()){
            ELCDS10Manager.getInstance().turnOffLed();
        }
    }
}
