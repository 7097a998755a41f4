/*
 * Drives a Qbic device's local services from the player app: screenshots, reboot, APK
 * installation, LED colour, seat sensor status and NFC card UUIDs. Most methods hand a Retrofit
 * request to a server object held by PlayerApp and return at once. Results arrive in callbacks
 * that either log them or pass data on through small listener interfaces, and those listeners are
 * called only on success. Seat sensor handling chains calls: read the status, enable the sensor if
 * it is disabled, read again, then report. One lazily created instance owns a Handler that posts
 * NFC work back to the thread that created it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.qbic;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEnableDisableSeatSensorRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicLEDColorRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicLEDTypesResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicPeripheralDevicesResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicSeatSensorStatusResult;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.NFCUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Call;

public class QbicManager {

    /**
     * Compared, ignoring case, with the name of the input device that sent a key event.
     */
    public final static String QBIC_NFC_INPUT_DEVICE_NAME = "smartfid";

    /**
     * Read by readQbicNFCUUIDAndExecute, which takes the first line of this file as the card UUID.
     */
    public static final String QBIC_NFC_UUID_READ_PATH = "/sys/devices/platform/rk30_i2c.0/i2c-0/0-0050/uuid";

    public static final int QBIC_NFC_INPUT_DEVICE_ID = 2;

    /**
     * These status strings are compared, ignoring case, with the pir value that the seat sensor
     * reports.
     */
    private final static String SEAT_SENSOR_STATUS_NOBODY = "nobody";

    private final static String SEAT_SENSOR_STATUS_SOMEONE = "someone";

    private final static String SEAT_SENSOR_STATUS_DISABLED = "disabled";

    volatile static QbicManager sInstance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that call
     * must come from a thread with a Looper, and NFC work posted later runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static QbicManager getInstance() {
        if (sInstance == null) {
            sInstance = new QbicManager();
        }
        return sInstance;
    }

    public interface IQbicScreenShot {
        void onScreenshotTaken(String screenshot);
    }

    /**
     * The listener is called only when the reply is HTTP 200 with a readable body; request
     * failures, other statuses and null data are only logged, so a caller waiting on the listener
     * gets no call.
     */
    public void getScreenshot(final IQbicScreenShot iQbicScreenShot) {
        PlayerApp.getInstance().getQbicServer().takeScreenshot(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.v("screenshot taken success");
                InputStream inputStream = null;
                try {
                    if (response != null && response.getStatus() == 200
                            && response.getBody() != null && response.getBody().in() != null) {
                        inputStream = response.getBody().in();
                        // The whole body is read into memory before it is encoded.
                        byte[] screenData = Utils.streamToBytes(inputStream);
                        if (screenData != null) {
                            if (iQbicScreenShot != null) {
                                // Base64.DEFAULT inserts line breaks into the encoded text, so
                                // receivers must accept wrapped Base64.
                                iQbicScreenShot.onScreenshotTaken(Base64.encodeToString(screenData, Base64.DEFAULT));
                            }
                        } else {
                            L.i("Screen data is null in qbic device");
                        }
                    } else {
                        L.i("Error in taking screen in qbic device");
                    }
                } catch (IOException e) {
                    L.i("Error in reading screen data in qbic device" + e.getMessage());
                } finally {
                    // Closing in finally releases the body stream even when reading it threw.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.i("Error in taking screen in qbic device");
            }
        });
    }


    /**
     * Asks the device to reboot; the outcome is only logged.
     */
    public void rebootDevice(){
        PlayerApp.getInstance().getQbicServer().rebootDevice(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.e("Qbic device Reboot success");
            }

            @Override
            public void failure(RetrofitError error) {
                L.e("Error in Qbic device Reboot" + error.getMessage());
            }
        });
    }

    public void updateApplication(File file){
        try{
            // Sends the file as a multipart form part named apk under its own file name.
            final RequestBody requestFile =  RequestBody.create(MediaType.parse("multipart/form-data"), file);
            final MultipartBody.Part body =  MultipartBody.Part.createFormData("apk", file.getName(), requestFile);

            // enqueue sends the request asynchronously, so the catch below sees only errors raised
            // while building or queuing it, not upload or install failures.
            Call<ResponseBody> call = PlayerApp.getInstance().getQbicApplicationUpdateServer().updateApplication(body);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    L.v("updateApplication Response obtained..");
                    if(response != null && response.raw() != null){
                        // raw() is the underlying OkHttp response; its code and message are logged
                        // whether or not the install succeeded.
                        okhttp3.Response status = response.raw();
                        L.i("Response obtained.." + status.message() + "/" + status.code() + "/" + status.isSuccessful());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    L.i("Error in updating application: " + t.getMessage());
                }
            });
        }
        catch(Exception ex){
            L.i("Error in updating application: " + ex.getMessage());
        }

    }

    /**
     * Turns off Qbic's LED indicator
     */
    public void turnOffLed() {
        setLedColor("off");
    }

    /**
     * Sets the LED color of Qbic Indicator to the specified color. It queries for Qbic LED types
     * using getLEDTypes and then calls for Color change using setLEDColor on each of them.
     * @param strColor color name, e.g. "red" or "off"; unknown names leave the LEDs unchanged
     */
    public void setLedColor(String strColor) {
        // Works in two steps: fetch the device's LED type names, then send one setLEDColor request
        // for each non-empty name with the chosen colour.
        PlayerApp.getInstance().getQbicServer().getLEDTypes(new Callback<QbicLEDTypesResult>() {
            @Override
            public void success(QbicLEDTypesResult qbicLEDTypesResult, Response response) {
                net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("getLEDTypes Success");
                if(qbicLEDTypesResult == null
                        || qbicLEDTypesResult.getLedTypes() == null || qbicLEDTypesResult.getLedTypes().size() == 0) {
                    net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("Qbic LED types not found");
                    return;
                }

                for (String qbicLedType : qbicLEDTypesResult.getLedTypes()) {
                    // Blank type names are skipped one at a time; the remaining types still get
                    // the colour.
                    if(TextUtils.isEmpty(qbicLedType)) {
                        net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("Qbic Led type is null");
                        continue;
                    }

                    QbicLEDColorRequestData requestData = null;

                    // Lower-casing makes the names case-insensitive, so RED matches red; each
                    // recognised name maps to three fixed integers sent as the request body.
                    switch (strColor.toLowerCase()) {
                        case "brown": {
                            requestData = new QbicLEDColorRequestData(73, 24, 0);
                            break;

                        }
                        case "blue": {
                            requestData = new QbicLEDColorRequestData(0, 0, 255);
                            break;
                        }
                        case "red": {
                            requestData = new QbicLEDColorRequestData(255, 0, 0);
                            break;
                        }
                        case "green": {
                            requestData = new QbicLEDColorRequestData(0, 255, 0);
                            break;
                        }
                        case "purple": {
                            requestData = new QbicLEDColorRequestData(255, 0, 255);
                            break;
                        }
                        case "pink": {
                            requestData = new QbicLEDColorRequestData(255, 0, 128);
                            break;
                        }
                        case "orange": {
                            requestData = new QbicLEDColorRequestData(255, 85, 0);
                            break;
                        }
                        case "yellow": {
                            requestData = new QbicLEDColorRequestData(255, 255, 0);
                            break;
                        }
                        case "off": {
                            requestData = new QbicLEDColorRequestData(0, 0, 0);
                            break;
                        }
                        // A return here, not continue, leaves the whole loop, so an unknown name
                        // sends nothing for any type.
                        default:
                            return;
                    }

                    if(requestData != null) {
                        // Each type gets its own request; a failure is logged for that type and
                        // does not stop the others.
                        PlayerApp.getInstance().getQbicServer().setLEDColor(qbicLedType, requestData, new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                L.v("setLEDColor Success");
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                L.v("Error in setting color: " + error.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("Error in getting led types color: " + error.getMessage());
            }
        });
    }

    /**
     * Fires a peripheral devices request and, without waiting for its reply, starts the status
     * chain below.
     */
    public void getSeatSensorStatusData() {
        PlayerApp.getInstance().getQbicServer().getPeripheralDevices(new Callback<QbicPeripheralDevicesResult>() {
            @Override
            public void success(QbicPeripheralDevicesResult qbicPeripheralDevicesResult, Response response) {
                L.v("");
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("");
            }
        });

        getSeatSensorStatusData(new IQbicSeatSensorGetStatus() {
            @Override
            public void onGetSeatSensorStatus(String seatSensorStatus) {
                // Only after the enable call reports HTTP 200 is the status read a second time and
                // reported; a false result stops the chain with a log line.
                if(seatSensorStatus.equalsIgnoreCase(SEAT_SENSOR_STATUS_DISABLED)){
                    enableSeatSensor(new IQbicSeatSensorEnableDisable() {

                        @Override
                        public void onEnableSeatSensor(boolean success) {
                            if(success){
                                getSeatSensorStatusData(new IQbicSeatSensorGetStatus() {
                                    @Override
                                    public void onGetSeatSensorStatus(String seatSensorStatus) {
                                        reportSeatSensorStatusData(seatSensorStatus);
                                    }
                                });
                            }
                            else{
                                L.v("Seat sensor is not getting enabled");
                            }
                        }
                    });
                }
                else{
                    // Any status other than disabled goes straight to reporting.
                    L.v("Seat sensor is getting enabled");
                    reportSeatSensorStatusData(seatSensorStatus);
                }
            }
        });
    }

    /**
     * Only logs: nobody logs the status text, someone logs an empty line, and any other value does
     * nothing; the status reader passes only non-empty strings, so equalsIgnoreCase has a non-null
     * receiver.
     */
    void reportSeatSensorStatusData(String seatSensorStatus){
        if(seatSensorStatus.equalsIgnoreCase(SEAT_SENSOR_STATUS_NOBODY)){
            L.v("SEAT_SENSOR_STATUS: " + seatSensorStatus);
        }
        else if(seatSensorStatus.equalsIgnoreCase(SEAT_SENSOR_STATUS_SOMEONE)){
            L.v("");
        }
    }

    public interface IQbicSeatSensorGetStatus {
        void onGetSeatSensorStatus(String seatSensorStatus);
    }

    /**
     * Calls back only when the reply carries a non-empty pir value; a missing result, an empty
     * value or a request error is logged, and the caller's chain ends without a call.
     */
    void getSeatSensorStatusData(final IQbicSeatSensorGetStatus iQbicSeatSensorGetStatus){

        PlayerApp.getInstance().getQbicServer().getSeatSensorStatus(new Callback<QbicSeatSensorStatusResult>() {
            @Override
            public void success(QbicSeatSensorStatusResult qbicSeatSensorGetStatusResult,
                                Response response) {
                L.v("");
                if(qbicSeatSensorGetStatusResult != null
                        && !TextUtils.isEmpty(qbicSeatSensorGetStatusResult.getPir())){
                    L.v("SEAT_SENSOR_STATUS: " + qbicSeatSensorGetStatusResult.getPir());
                    iQbicSeatSensorGetStatus.onGetSeatSensorStatus(qbicSeatSensorGetStatusResult.getPir());
                }
                else{
                    L.v("No seat sensor device attached");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("Error in getting seat sensor status: " + error.getMessage());
            }
        });
    }

    public interface IQbicSeatSensorEnableDisable {
        void onEnableSeatSensor(boolean success);
    }

    /**
     * Sends the enable request with the value true; the listener gets true for HTTP 200 and false
     * for any other status delivered to success, but it is not called when Retrofit reports a
     * failure.
     */
    void enableSeatSensor(final IQbicSeatSensorEnableDisable iQbicSeatSensorEnableDisable){
        PlayerApp.getInstance().getQbicServer().enableDisableSeatSensor(new QbicEnableDisableSeatSensorRequestData("true"), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                L.v("Success enableDisableSeatSensor");
                if(response.getStatus() == 200){
                    iQbicSeatSensorEnableDisable.onEnableSeatSensor(true);
                }
                else{
                    iQbicSeatSensorEnableDisable.onEnableSeatSensor(false);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.v("Error in enabling seat sensor: " + error.getMessage());
            }
        });
    }

    /**
     * True only when the app runs on a Qbic device and the key came from an input device named
     * smartfid, compared ignoring case; each null check short-circuits to false.
     */
    public boolean isKeyEventTriggeredByQbicNFCModule(KeyEvent event) {
        return (PlayerApp.getInstance().isAppRunInQbic()
                && event != null
                && event.getDevice() != null
                && event.getDevice().getName() != null
                && event.getDevice().getName().equalsIgnoreCase(QBIC_NFC_INPUT_DEVICE_NAME));
    }

    /**
     * Reads the first line of the sysfs file and, if it is non-empty, posts NFCUtil.executeNFCUUID
     * to the Handler so it runs on the Handler's thread instead of the caller's. The method
     * returns true on every path, including an empty UUID and an IO error, so its result does not
     * report whether a card was read.
     */
    public boolean readQbicNFCUUIDAndExecute(final Activity activity,
                                              final RelativeLayout mRootView) {
        FileReader file = null;
        BufferedReader br = null;
        try {
            file = new FileReader(QBIC_NFC_UUID_READ_PATH);
            br = new BufferedReader(file);
            final String uuid = br.readLine();
            if (!TextUtils.isEmpty(uuid)) {
                net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("NFC card UUID: " + uuid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NFCUtil.getInstance().executeNFCUUID(uuid, activity, mRootView);
                    }
                });
            } else {
                net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("Qbic NFC UUID is empty");
                return true;
            }
        } catch (IOException e) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.e("Error in reading Qbic NFC UUID : IO Exception" + e);
        } finally {
            // Both readers are closed here whether the read succeeded, found nothing, or threw.
            try {
                if (file != null) {
                    file.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
        return true;
    }

}
