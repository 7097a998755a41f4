/*
 * Renders a set of screen widgets into one WebView and bridges calls between the widget JavaScript
 * and the player. onRenderWidget builds a whole HTML page: a head script that hands locally stored
 * widget data to the page and reads it back, then one script-loader block per ScreenDesignDTO from
 * renderWidgetByAlreadyMadeSetting and getWebViewWidgetTemplate. The page is loaded one second
 * later on the main looper. The WebView is reused across renders through PlayerApp, and this
 * singleton is registered as "javascript_android_interface" so page code can call the
 * @JavascriptInterface methods. The send methods push card events into the page and do nothing
 * until a render has stored webView and activity; WidgetWebViewClient turns key-ups into player
 * menus and reset actions.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;
import net.dravavan.android.imsmediaplayer.common.model.WidgetCustomSetting;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.common.utils.parser.DotNetDateTimeAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.aopen.AopenManager;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.BaseCardLinkingProcess;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts.PresentCard;
import net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.model.ErrorInfo;
import net.dravavan.android.imsmediaplayer.omniplay.elc.ELCDS10Manager;
import net.dravavan.android.imsmediaplayer.omniplay.elc.ELCDS13Manager;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ChannelsPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.MediaPlanInfoPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.PlayerInfoPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every onRenderWidget call overwrites the stored WebView, activity and
 * container, so later bridge calls and send methods always target the most recent render.
 */
public class Widget {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Widget sInstance = null;
    /**
     * The current widget page, either taken over from PlayerApp's previous widget WebView or newly
     * created; it is null until the first successful render, and the send methods check for that.
     */
    private WebView webView;
    /**
     * Bound to the looper of the thread that first constructs the singleton; it drives the 800 ms
     * LED delays and the one-second window after a D-pad up key.
     */
    private Handler mHandler = new Handler();

    /**
     * Scratch values for one widget; each renderWidgetByAlreadyMadeSetting call overwrites them,
     * so after a render they describe only the last widget that had a JSON setting.
     */
    private String widgetHtml = "";
    private String style = "";
    private String containerId = "";
    private String randomElementId = "";
    private String jsonSetting = "";
    private String customSettingsString = "";
    private Gson mGson;

    /**
     * Set by a D-pad up key-up and cleared one second later; a D-pad down key-up while it is still
     * set resets the player.
     */
    private boolean upPressed;
    private InfoScreenListener mInfoScreenListener;

    private long lastPlayblockID = 0;
    /**
     * Counts every DTO passed to the last render, including those skipped for having no JSON
     * setting.
     */
    private long noOfLastPlayblockWidget = 0;

    private ProgressDialog mProgressDialog = null;

    private Activity activity;
    private RelativeLayout parentView;
    private BaseCardLinkingProcess baseCardLinkingProcess;

    /**
     * Runs the delayed page load on the main thread; its pending load is removed at the start of
     * each render so an older page never replaces a newer one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable widgetLoadRunnable;

    /**
     * Times the one-second window after a touch-menu play tap; its queue is cleared on each tap,
     * so only the latest tap's timer runs.
     */
    private Handler playblockPlayHandler = new Handler();


    /**
     * Lazily creates the single instance on first call and returns the same object afterwards.
     */
    public static Widget getInstance() {
        if (sInstance == null) {
            sInstance = new Widget();
        }
        return sInstance;
    }


    /**
     * Returns the HTML for one widget. It stores the DTO's ID as the container id and builds an
     * element id from "wt_", the widget type ID and a random integer from 0 to 9999. It then
     * serializes a WidgetCustomSetting holding player name, IP, location, time zone and auth token
     * to JSON, which the widget script receives as its custom settings.
     */
    private String renderWidgetByAlreadyMadeSetting(ScreenDesignDTO screenDesignDTO) {
        widgetHtml = "";

        // A new Gson is built for each widget; the adapter makes any DateTime field serialize in
        // the form DotNetDateTimeAdapter writes.
        mGson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();

        WidgetCustomSetting widgetCustomSetting = new WidgetCustomSetting();
        containerId = screenDesignDTO.getID();
        // No separator is used, so widget type "12" with a random value of 0.04567 gives
        // floor(456.7) = 456 and the id "wt_12456".
        randomElementId = "wt_" + screenDesignDTO.getWidgetTypeID() + (int) java.lang.Math.floor(java.lang.Math.random() * 10000.0D);
        jsonSetting = screenDesignDTO.getJsonString();
        widgetCustomSetting.setImageUrl(screenDesignDTO.getImageUrl());
        widgetCustomSetting.setPlayerName(PreferencesManager.getInstance().getMachineName());
        widgetCustomSetting.setPlayerIP(NetworkUtils.getIPAddress(true));
        final DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        // With no stored machine location, customer, location, offset and time zone keep the
        // defaults WidgetCustomSetting gives them.
        if (dbMachineLocation != null) {
            widgetCustomSetting.setCustomerID((int) dbMachineLocation.getCustomerID());
            widgetCustomSetting.setLocationID((int)dbMachineLocation.getLocationID());
            final DbMachineLocation.TimeInfoDTO timeInfo = dbMachineLocation.getTimeInfo();
            if (timeInfo != null) {
                // The DST offset from the location's time info is what the widget receives as its
                // datetime offset.
                widgetCustomSetting.setDatetimeOffset(timeInfo.getDSTOffset());
                widgetCustomSetting.setTimezoneID(timeInfo.getTimeZoneID());
            }
        }
        widgetCustomSetting.setAuthToken(PreferencesManager.getInstance().getAuthToken());
        customSettingsString = mGson.toJson(widgetCustomSetting).toString();

        widgetHtml = getWebViewWidgetTemplate(containerId, randomElementId, screenDesignDTO.getWidgetTypeID(), style, jsonSetting, customSettingsString);
        return widgetHtml;
    }


    /**
     * Builds and shows the page for one playblock's widgets inside rl, sized to the channel target
     * resolution and centered. The activity is cast to PlayerActivity without a check. Any
     * exception, including a failed cast, is only logged, and fields changed before the failure
     * keep their new values.
     */
    public void onRenderWidget(RelativeLayout rl, Activity activity, ArrayList<ScreenDesignDTO> screenDesignDTOs) {

        try {

            // Returns before activity and parentView are replaced, so a null or empty list leaves
            // the send methods aimed at the previous render.
            if (screenDesignDTOs == null || screenDesignDTOs.size() <= 0) {
                L.v("no widgets found");
                Logging.log("no widgets found", getClass().getName());
                return;
            }

            L.v("Widget rendering starts....");

            this.activity = activity;
            parentView = rl;

            /*If app is running as system level app and Build version is Lollipop MR1 or above then
            hook the web view first; stop rendering if that fails*/
            if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay",activity)
                    &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
             // If hooking fails, rendering stops here; activity and parentView have already been
             // updated, but the old WebView and any pending load are untouched.
             boolean isHooked = PlayerApp.hookWebView();
                if (!isHooked){
                    return;
                }
            }

            // The hosting activity is stored as the info-screen listener on every render, which
            // needs it to be a PlayerActivity.
            setInfoScreenListener((PlayerActivity) activity);

            // The previous WebView is detached from rl before the same instance is added again
            // below, because Android throws when a view that already has a parent is added.
            webView = PlayerApp.getInstance().getPreviousWidgetWebView();
            if (webView == null) {
                webView = new WebView(activity);
            } else {
                rl.removeView(webView);
            }

            // Cancels a load still waiting from an earlier render before a new one is scheduled.
            if (widgetLoadRunnable != null) {
                handler.removeCallbacks(widgetLoadRunnable);
            }

            // Width and height come from PlayerApp's channel target resolution and are truncated
            // to int by the casts.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)PlayerApp.getInstance().getPlayerWidthByChannelTargetRes(),
                    (int)PlayerApp.getInstance().getPlayerHeightByChannelTargetRes());

            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.CENTER_VERTICAL);


            //setting localData from preference
            final String localWidgetData =TextUtils.isEmpty(PlayerApp.getInstance().getLocalWidgetData())?"":PlayerApp.getInstance().getLocalWidgetData();

            // The head declares the bundled OpenSans font and a script. The script embeds the
            // stored widget data as a JavaScript expression, stringifies it into LocalWidgetData
            // and passes it to setWidgetData at once. Eight seconds later it passes
            // LocalWidgetData to getWidgetData, which persists it. When nothing is stored, the
            // expression becomes JSON.stringify() with no argument, and getWidgetData skips that
            // value whether it arrives empty or as the text undefined.
            final StringBuilder stingBuilder = new StringBuilder("<!DOCTYPE html>\n");
            stingBuilder.append("\n" +
                    "<html> <head>" +
                    "<meta name='viewport' content='width=device-width, user-scalable=no, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0'/>" +
                    "<style type='text/css'> @font-face {\n" +
                    "  font-family: 'OpensansRegular';\n" +
                    "  font-style: normal;\n" +
                    "  font-weight: 400;\n" +
                    "  src: url(file:///android_asset/fonts/OpenSansRegular.ttf);\n" +
                    "}body{font-family: 'OpensansRegular';}</style>" +
                    "<script>" +
                    "LocalWidgetData= JSON.stringify("+localWidgetData+") ;"+
                    "javascript:javascript_android_interface.setWidgetData(LocalWidgetData) ;"+
                    "setTimeout(function(){ javascript:javascript_android_interface.getWidgetData(LocalWidgetData); }, 8000);"+
                    "</script>"+
                    "</head>");

            stingBuilder.append("<body>");
            // DTOs with a null JSON string add nothing to the body; each other DTO adds one
            // container div with its own loader script.
            for (int i = 0; i < screenDesignDTOs.size(); i++) {
                if (screenDesignDTOs.get(i).getJsonString() != null) {
                  String widgetHtml=  renderWidgetByAlreadyMadeSetting(screenDesignDTOs.get(i));
                    stingBuilder.append(widgetHtml);
                }
            }
            stingBuilder.append("</body></html>");

            noOfLastPlayblockWidget = screenDesignDTOs.size();

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setLayoutParams(param);
            // DOM storage is enabled so widget scripts can use localStorage and sessionStorage.
            webView.getSettings().setDomStorageEnabled(true);
            // A fully transparent background lets whatever lies under the WebView in rl show
            // through wherever widgets do not paint.
            webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            webView.setWebChromeClient(new WidgetWebChromeClient());
            webView.setWebViewClient(new WidgetWebViewClient());
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);

            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.clearHistory();
            webView.setClickable(true);
            webView.setEnabled(true);
            WebSettings webSettings = webView.getSettings();
            // Every @JavascriptInterface method of this singleton becomes callable from page
            // script under this name. WebView invokes those methods on a background thread, which
            // is why the methods that touch views post their work with runOnUiThread.
            webView.addJavascriptInterface(this, "javascript_android_interface");
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            // Only API levels above 21 enable third-party cookies here; lower levels keep the
            // CookieManager default.
            if (Build.VERSION.SDK_INT > 21) {
                L.d("SDk version above android L so forcibaly enabling ThirdPartyCookies");
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            /*If set to false, you must initiate playback of media in response to user input or specify this option in the manifest*/
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            /*****Setting web view caching***************/
            final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            // Without a player config, neither cache branch runs, so a reused WebView keeps
            // whatever cache mode an earlier render set.
            if (playerConfig != null) {
                if (playerConfig.isCache()) {
                    // Cached copies are used whenever they exist, even stale ones, and the network
                    // is used only on a cache miss.
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                } else {
                    webSettings.setAppCacheEnabled(false);
                    // Passing true clears the disk cache as well as the memory cache before
                    // caching is turned off for this load.
                    webView.clearCache(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                }
            }
            webSettings.setMediaPlaybackRequiresUserGesture(false);


            webSettings.setUseWideViewPort(false);

            // Attaching happens before the load is scheduled, so the WebView is in the layout,
            // transparent and empty, for about a second.
            rl.addView(webView);

            ((PlayerActivity) activity).display100x100ClickableViewAtPos00();

            /*****************This runnable object is used to load widget*********************/
            widgetLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    // The asset base URL makes relative URLs resolve against the app's bundled
                    // assets. The page text is the builder captured when this render ran.
                    webView.loadDataWithBaseURL("file:///android_asset/", stingBuilder.toString(), "text/html", "UTF-8", "");
                }
            };

            // The page loads one second after scheduling, on the main looper; another render
            // within that second cancels it at the removeCallbacks step.
            handler.postDelayed(widgetLoadRunnable, TimeUnit.SECONDS.toMillis(1));
            // Stored so the next render reuses this same instance instead of creating a new
            // WebView.
            PlayerApp.getInstance().setPreviousWidgetWebView(webView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // This static call turns off remote debugging of WebView contents for the whole
                // app, not only this view.
                WebView.setWebContentsDebuggingEnabled(false);
            }
        } catch (Exception e) {
            L.v("Error in rendering widgets: " + e.getMessage());
        }
    }


    /**
     * Calls the page's onCardDetected with cardID as a single-quoted string. It only acts on the
     * four hardware types checked and after a render has set webView and activity; otherwise it
     * returns without effect.
     */
    public void sendCardInformationToWidget(final String cardID) {
        try {
            if (!PlayerApp.getInstance().isAppRunInAOpen() &&
                    !PlayerApp.getInstance().isAppRunInQbic() &&
                    !PlayerApp.getInstance().isAppRunInELCDS13() &&
                    !PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.i("App is neither running in Aopen device nor qbic");
                return;
            }
            if (webView != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onCardDetected('" + cardID + "')");
                    }
                });
            }
        } catch (Exception e) {
            L.v("Error in sending card info to widget: " + e.getMessage());
            Logging.log("Error in sending card info to widget  " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Same guards as sendCardInformationToWidget; it tells the page's
     * onCardLinkingProcessTerminated which card's linking process ended.
     */
    public void sendCardLinkingProcessTerminationToWidget(final String cardID) {
        try {
            if (!PlayerApp.getInstance().isAppRunInAOpen() &&
                    !PlayerApp.getInstance().isAppRunInQbic() &&
                    !PlayerApp.getInstance().isAppRunInELCDS13() &&
                    !PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.i("App is neither running in Aopen device nor qbic");
                return;
            }
            if (webView != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onCardLinkingProcessTerminated('" + cardID + "')");
                    }
                });
            }
        } catch (Exception e) {
            L.v("Error in LinkingProcess info to widget: " + e.getMessage());
            Logging.log("Error in LinkingProcess info to widget  " + e.getMessage(), getClass().getName());
        }
    }


    /**
     * Reports a terminated linking process to onCardLinkingProcessTerminatedWithError with an
     * ErrorInfo object. The parameter shadows the field of the same name, and only the parameter
     * is read. A null process gives empty email and error with the generic description.
     */
    public void sendCardLinkingProcessTerminationToWidget(final String cardID, final BaseCardLinkingProcess baseCardLinkingProcess) {
        try {
            if (!PlayerApp.getInstance().isAppRunInAOpen() &&
                    !PlayerApp.getInstance().isAppRunInQbic() &&
                    !PlayerApp.getInstance().isAppRunInELCDS13() &&
                    !PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.i("App is neither running in Aopen device nor qbic");
                return;
            }

            if (webView != null && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setCardID(cardID);
                        errorInfo.setMachineName(PreferencesManager.getInstance().getMachineName());
                        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        if (playerConfig != null) {
                            // Without a player config the machine ID keeps the ErrorInfo default;
                            // the long ID is truncated by the cast to int.
                            errorInfo.setMachineID((int) playerConfig.getMachineID());
                        }

                        if (baseCardLinkingProcess == null) {
                            errorInfo.setEmail("");
                            errorInfo.setError("");
                            errorInfo.setProcessTerminationDescription("Either login process has been auto terminated or by the user");
                        } else {
                            // The description is chosen by isLoginProcessError; email and error
                            // are turned into empty strings when empty or null, so the JSON always
                            // contains those keys, because Gson leaves out null fields by default.
                            if (baseCardLinkingProcess.isLoginProcessError) {
                                errorInfo.setProcessTerminationDescription("Login process has been terminated by an error");
                            } else {
                                errorInfo.setProcessTerminationDescription("Either login process has been auto terminated or by the user");
                            }
                            errorInfo.setEmail(TextUtils.isEmpty(baseCardLinkingProcess.userEmail) ? "" : baseCardLinkingProcess.userEmail);

                            errorInfo.setError(TextUtils.isEmpty(baseCardLinkingProcess.error) ? "" : baseCardLinkingProcess.error);
                        }
                        // The default Gson output is embedded directly as a JavaScript object
                        // literal in the second argument.
                        webView.loadUrl("javascript:onCardLinkingProcessTerminatedWithError('" + cardID + "'," + new Gson().toJson(errorInfo) + ")");
                    }
                });
            }
        } catch (Exception e) {
            L.i("Error in sending linking process termination data to widget");
        }

    }

    /**
     * Sends the linked card, email and user token to the page's onCardLinkingProcessCompleted.
     * Unlike the other send methods it has no outer try, so only a JSONException from building the
     * details is caught.
     */
    public void sendCardLinkingProcessCompletionToWidget(final String userToken, final String email) {
        if (!PlayerApp.getInstance().isAppRunInAOpen() &&
                !PlayerApp.getInstance().isAppRunInQbic() &&
                !PlayerApp.getInstance().isAppRunInELCDS13() &&
                !PlayerApp.getInstance().isAppRunInELCDS10()) {
            L.i("App is not running in Aopen device");
            return;
        }

        if (webView != null && activity != null) {
            final JSONObject userDetails = new JSONObject();
            try {

                // org.json drops a key whose value is null, so a null email or token is left out
                // of the object rather than sent as null.
                userDetails.put("CardID", PlayerApp.getInstance().getCardID());
                userDetails.put("Email", email);
                userDetails.put("UserToken", userToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is the negation of the stored card-linked flag; a flag
                    // set to true by onSelfRegisterButtonClick reaches the page as false.
                    webView.loadUrl("javascript:onCardLinkingProcessCompleted(" + !PlayerApp.getInstance().isCardLinked() + ", "+ userDetails.toString()+")");
                }
            });
        }
    }


    /**
     * Called by the head script eight seconds after the page loads. It persists the page's
     * LocalWidgetData for the next render after removing script elements. The lazy pattern runs
     * from "<script" to the nearest "/script>", across line breaks, so "a<script>x</script>b" is
     * stored as "ab".
     */
    @JavascriptInterface
    public void getWidgetData(String localData){

        if (!TextUtils.isEmpty(localData) && !localData.equals("undefined")){
        PlayerApp.getInstance().setLocalWidgetData(localData.replaceAll("(<script)(.|\\r|\\n)+?(\\/script>)",""));
        }

    };

    @JavascriptInterface
    public void setWidgetData(String localData){

    }


    /**
     * Called from the page's self-register button. It stores the widget's card-linked flag, which
     * sendCardLinkingProcessCompletionToWidget later reports inverted. It then starts the
     * PresentCard linking flow with the nfc_card_present layout inside the container from the last
     * render.
     */
    @JavascriptInterface
    public void onSelfRegisterButtonClick(boolean isCardLinked) {
        if (!PlayerApp.getInstance().isAppRunInAOpen() &&
                !PlayerApp.getInstance().isAppRunInQbic() &&
                !PlayerApp.getInstance().isAppRunInELCDS13() &&
                !PlayerApp.getInstance().isAppRunInELCDS10()) {
            L.i("App is neither running in Aopen device nor qbic");
            return;
        }

        try {
            PlayerApp.getInstance().setCardLinked(isCardLinked);
            BaseCardLinkingProcess cardLinkingProcess = PresentCard.getInstance();
            cardLinkingProcess.initCardLinkingProcess(activity, parentView, R.layout.nfc_card_present, cardLinkingProcess);

        } catch (Exception e) {
            L.i("Error in self registering");
        }
    }


    /**
     * Maps the widget's meeting-room status color onto the device LED. The first matching device
     * type wins, in the order checked. An empty value returns before any device is touched, and
     * exceptions are logged only.
     */
    @JavascriptInterface
    public void onMeetingRoomStatusChange(final String colorValue) {
        try {
            L.v("onMeetingRoomStatusChange::" + colorValue);
            if (TextUtils.isEmpty(colorValue)) {
                L.i("LED color getting from widget is null");
                return;
            }

            if (PlayerApp.getInstance().isAppRunInQbic()) {
                QbicManager.getInstance().setLedColor(colorValue);
                return;
            }

            if (PlayerApp.getInstance().isAppRunInELCDS13()) {
                ELCDS13Manager.getInstance().setLedColor(colorValue);
                return;
            }
            if (PlayerApp.getInstance().isAppRunInELCDS10()) {
                L.v("ds 10 led ON - Before");
                ELCDS10Manager.getInstance().turnONLed();
                // On this device type, and on the next one, the LED is switched on first and the
                // color is applied 800 ms later on mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        L.v("ds 10 led color - Before: " + colorValue);
                        ELCDS10Manager.getInstance().setLedColor(colorValue);
                    }
                }, TimeUnit.MILLISECONDS.toMillis(800));
                return;
            }

            if(PlayerApp.getInstance().isAppRunInAOpen()){
                AopenManager.getInstance().turnONLed();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AopenManager.getInstance().setLedColor(colorValue);
                    }
                }, TimeUnit.MILLISECONDS.toMillis(800));
                return;
            }

            L.v("value;" + colorValue);
            if (PlayerApp.getInstance().isAppRunInPhilips()) {
                if (TextUtils.isEmpty(colorValue)) {
                    return;
                }

                // Eight color names, matched ignoring case, select fixed command strings; any
                // other name returns without sending anything.
                String command = "";
                if (colorValue.equalsIgnoreCase("green")) {
                    command = "090100f30100ff0005";
                } else if (colorValue.equalsIgnoreCase("red")) {
                    command = "090100f301ff000005";
                } else if (colorValue.equalsIgnoreCase("blue")) {
                    command = "090100f3010000ff05";
                } else if (colorValue.equalsIgnoreCase("yellow")) {
                    command = "090100f301ffff00fa";
                } else if (colorValue.equalsIgnoreCase("orange")) {
                    command = "090100f301ff450040";
                } else if (colorValue.equalsIgnoreCase("purple")) {
                    command = "090100f3018b008bfa";
                } else if (colorValue.equalsIgnoreCase("pink")) {
                    command = "090100f301ff00fffa";
                } else if (colorValue.equalsIgnoreCase("brown")) {
                    command = "090100f3018b451327";
                } else {
                    return;
                }
                UIUtils.openPhilipsTCPClientAndSendSCIPCommand(command);
            }

        } catch (Exception e) {
            L.v("Error in setting LED color: " + e.getMessage());
            Logging.log("Error in setting led color: " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Returns the absolute path of the first media plan row matching fileName, but only if that
     * local file exists. It returns null for an empty name, no activity, a null or empty cursor, a
     * missing file or any exception. Only the first matching row is examined.
     */
    @JavascriptInterface
    public String getLocalMediaFileURL(String fileName) {
        try {

            if (TextUtils.isEmpty(fileName)) {
                L.v("fileName getting null or empty from widget");
                Logging.log("fileName getting null or empty from widget", getClass().getName());
                return null;
            }
            String where = MediaPlanTable.WHERE_FILE_NAME;
            String[] whereArgs = new String[]{fileName};

            if (activity != null) {
                Cursor cursor = activity.getContentResolver().query(MediaPlanTable.CONTENT_URI, null, where, whereArgs, null);
                if (cursor == null) {
                    L.v("return: Media plan is empty");
                    return null;
                }
                try {
                    if (cursor.getCount() == 0) {
                        L.v("return: Media plan is empty");
                        return null;
                    }
                    if (cursor.moveToNext()) {
                        final MediaInfo mediaInfo = new MediaInfo(cursor);
                        if (mediaInfo.getLocalFile().exists()) {
                            return mediaInfo.getLocalFile().getAbsolutePath();
                        }
                    }
                } finally {
                    // The finally block closes the cursor on every path, including the early
                    // return for an empty result.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            L.v("Error in getting media local path: " + e.getMessage());
            Logging.log("Error in getting media local path:  " + e.getMessage(), getClass().getName());
        }
        return null;
    }

    /**
     * Plays the playblock chosen in the touch-menu widget. IDs of zero or below are rejected. The
     * work is posted to the UI thread, so exceptions thrown inside the posted runnable are not
     * caught by this method's handler.
     */
    @JavascriptInterface
    public void onTouchPlayerMenu(final int playblockID) {
        try {
            if (activity == null) {
                L.v("Hosting activity  is null");
                Logging.log("Hosting activity  is null ", getClass().getName());
                return;
            }
            if (playblockID <= 0) {
                L.v("playblock id is invalid.");
                Logging.log("Error in getting playblock id from touch menu UI", getClass().getName());
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().setSelectedPBFromTouchMenuUIPlaying(true);
                    PlayerApp.getInstance().setPlayblockPlayButtonJustClicked(true);
                    L.v("Mouse is still moving after clicking playblock play button");
                    // Repeated taps restart the window: taps at 0 s and 0.6 s clear the
                    // just-clicked flag at 1.6 s, not at 1 s.
                    playblockPlayHandler.removeCallbacksAndMessages(null);
                    playblockPlayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            L.v("Now user interaction can be considered to play touch menu");
                            PlayerApp.getInstance().setPlayblockPlayButtonJustClicked(false);
                        }
                    }, TimeUnit.SECONDS.toMillis(1));
                    if (activity != null && activity instanceof PlayerActivity) {
                        ((PlayerActivity) activity).clearCurrentPBQueueAndStartNextPB(playblockID);
                    }
                }
            });

        } catch (Exception e) {
            L.v("Error in playing select playblock from touch menu widget UI: " + e.getMessage());
            Logging.log("Error in playing select playblock from touch menu widget UI  " + e.getMessage(), getClass().getName());
            PlayerApp.getInstance().setPlayblockPlayButtonJustClicked(false);
        }
    }

    /**
     * Lets page script ask whether the player's current media queue contains a video, as
     * Utils.isVideoExistInPlayerMP decides.
     */
    @JavascriptInterface
    public boolean isVideoExistInPlayerMP() {
        return Utils.isVideoExistInPlayerMP(PlayerApp.getInstance().getMediaQueue());
    }

    /*Private inner class */
    private class WidgetWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start resets the zoom to 100 percent.
            view.setInitialScale(100);
            L.d("start url:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            L.d("finish url:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            L.d("code: " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself instead of handing
            // URLs to other apps.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            if (error != null) {
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        // The certificate is not yet valid.
                        L.d("The certificate is not yet valid.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_EXPIRED:
                        // The certificate has expired.
                        L.d("SslError : The certificate has expired.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_IDMISMATCH:
                        //Hostname mismatch.
                        L.d("The certificate Hostname mismatch.. Detailed message: " + error.toString());
                        break;
                    case SslError.SSL_UNTRUSTED:
                        //The certificate authority is not trusted.
                        L.d("SslError : The certificate authority is not trusted. Detailed message: " + error.toString());
                        break;
                    default:
                        L.d("Webview error:" + error.toString());
                }
            }
            // After logging the error type, the call goes to the base class, whose default cancels
            // the load.
            super.onReceivedSslError(view, handler, error);
        }


        /**
         * Acts only on the first key-up of a press. Key-downs and repeats reach the final return
         * true, so the page never sees them. Cases that end in break are also consumed, while
         * unlisted keys and D-pad up return false and reach the page.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if ((event.getRepeatCount() == 0)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                L.v("event:" + event);
                Logging.log("onKeyUp: keyName: ", getClass().getName());
                // While the pin config popup is showing, every key-up passes through untouched so
                // the popup can receive it.
                if(PlayerApp.getInstance().isPinConfigPopupWindowShowing()){
                    L.v("Pin config popup window is showing, sending key to config pin dialog");
                    return false;
                }


                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up at 0 s followed by down at 0.7 s resets the player; a down at 1.2 s
                        // does nothing, because the flag has been cleared.
                        upPressed = true;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upPressed = false;
                            }
                        }, 1000);
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (upPressed) {
                            UIUtils.resetPlayer(activity);
                        }
                        break;
                    // Key 0 on either row resets the player without the up-key step.
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_NUMPAD_0:
                        UIUtils.resetPlayer(activity);
                        break;

                    // D-pad left is consumed with no action, so the page never receives it.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_V:
                        L.v("Open browser");
                        // D-pad right or V opens a fixed web address in an external viewer, using
                        // the activity from the last render.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.player-vendor.example")));
                        break;
                    // A and S are consumed through the final return with no action.
                    case KeyEvent.KEYCODE_A:
                    case KeyEvent.KEYCODE_S:
                        break;
                    case KeyEvent.KEYCODE_ESCAPE:
                        ((PlayerActivity) activity).onDismissPopupWindow();
                        return true;
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_NUMPAD_3:
                        // The media plan info list opens only when a config exists and its content
                        // type is known and not "A", ignoring case.
                        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        if(playerConfig!=null && playerConfig.getContentType()!=null && !playerConfig.getContentType().equalsIgnoreCase("A")) {
                            MediaPlanInfoPopWindow mediaPlanInfoPopWindow = new MediaPlanInfoPopWindow(activity);
                            mediaPlanInfoPopWindow.showMediaPlanInfoList();
                        }
                        break;
                    case KeyEvent.KEYCODE_I:
                    case KeyEvent.KEYCODE_STEM_PRIMARY:
                        // The media info overlay is skipped on the device type that receives
                        // command strings in onMeetingRoomStatusChange; the key is consumed either
                        // way.
                        if (!PlayerApp.getInstance().isAppRunInPhilips()) {
                            ((PlayerActivity) activity).displayMediaInfoOverlay(null);
                        }
                        return true;
                    case KeyEvent.KEYCODE_C:
                        PlayerConfig playerConfig1 = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        // The channel list is skipped when no config exists or the player family
                        // is door sign.
                        if (playerConfig1 != null && playerConfig1.getPlayerFamily() != PlayerConfig.PlayerFamily.DOOR_SIGN) {
                            ChannelsPopupWindow channelsPopupWindow = new ChannelsPopupWindow(activity);
                            channelsPopupWindow.showChannelsList();
                        } else {
                            L.v("Player is door sign type, channel list will not be displayed");
                        }
                        return true;
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_NUMPAD_1:
                        PlayerInfoPopWindow playerInfoPopWindow = new PlayerInfoPopWindow(activity);
                        playerInfoPopWindow.showPlayerInfo();
                        return true;
                    default:
                        return false;
                }
            }
            return true;

        }


    }


    /*Web chrome client*/
    private class WidgetWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            return super.onConsoleMessage(cmsg);
        }

    }





    /**
     * Returns one widget's HTML: a container div, an empty inner div with the random id, and an
     * inline script. The script creates a script element with id and class widget_ plus the type
     * ID, and inserts it before the page's first script. Its source uses "omni" for a local server
     * and "2" otherwise, so type 7 in container c1 loads
     * "/2/tpls/widget/wt_7/widget.js?containerID=c1&isRenderByURL=true;" under the server URL.
     */
    private String getWebViewWidgetTemplate(String containerID, String randomElementId, String widgetTypeID, String stylee, String jsonSetting, String customSettingsString) {
        // An empty custom settings string omits the dataset line entirely; otherwise the JSON is
        // embedded as a literal and stringified into data-custom-settings.
        customSettingsString = !customSettingsString.equals("") ? "js.dataset.customSettings=JSON.stringify(" + customSettingsString + ");\n" : "";

        return "    <div id='" + containerID + "' style=" + stylee + ">\n" +
                "        <div id='" + randomElementId +"'></div>\n" +
                "        <script>\n" +
                "            (function(d, s, id) {\n" +
                "                var js, fjs = d.getElementsByTagName(s)[0];\n" +
                "                js = d.createElement(s);\n" +
                "                js.id = id;\n" +
                "                js.setAttribute('class', id);\n" +
                "                js.src = '" + PreferencesManager.getInstance().getServerUrl() + "/" + (PreferencesManager.getInstance().isLocalServer() ? "omni" : "2") + "/tpls/widget/wt_" + widgetTypeID + "/widget.js?containerID=" + containerID + "&isRenderByURL=true;';\n" +
                "                js.dataset.containerID = '" + randomElementId + "';\n" +
                "                js.dataset.sourceItem = encodeURI(JSON.stringify(" + jsonSetting + "));\n" +
                customSettingsString +
                "                fjs.parentNode.insertBefore(js, fjs);\n" +
                "            })(document, 'script', 'widget_" + widgetTypeID + "');\n" +
                "        </script>\n" +
                "    </div>\n";
    }


    /**************Listener***************/

    public void setInfoScreenListener(InfoScreenListener infoScreenListener) {
        // Called on every render with the hosting PlayerActivity, which replaces any earlier
        // listener.
        mInfoScreenListener = infoScreenListener;
    }

}
