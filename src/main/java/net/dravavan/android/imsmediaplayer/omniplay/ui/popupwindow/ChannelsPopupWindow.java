/*
 * Shows a full-screen channel picker popup over the player activity, loads the location's channels
 * from the content server, and saves the chosen channel before the player switches to it.
 * showChannelsList builds the window and calls init. init first gets an auth token if none is
 * stored, then requests the channel list. displayingChannels filters and sorts that list, and
 * setChannelListAdaptor binds it to the list view. Remote keys, list taps and the save button move
 * the shared defSelChIndex and selectedChannelIndex; confirming a different channel runs
 * saveChannelAndPLay, gated by showPasswordDialog when the channel has a subscriber password. A
 * 30-second handler loop closes the popup once a tick finds no interaction since the previous
 * tick.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import net.dravavan.android.imsmediaplayer.common.exception.NoConnectivityException;
import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;
import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetChannelsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetChannelsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerChannelSaveRequest;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerChannelSaveResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.AuthorizeRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.AuthorizeResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.OnDialogListener;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.adaptor.PlayerChannelsAdaptor;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.ChannelChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoAudioFragment;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.PlayerConfigGet;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The class is its own listener for list selections, dialog buttons, the password dialog's next
 * button and the password field's editor action, so all of those callbacks share the fields below.
 */
public class ChannelsPopupWindow implements PlayerChannelsAdaptor.ChannelsListListener, OnDialogListener, View.OnClickListener, TextView.OnEditorActionListener {
    // Id's
    private static final int DIALOG_ID_GET_CONFIG = 107;
    /**
     * Request ids matched in the dialog button callbacks. A positive answer for the config id
     * reruns init, and a positive answer for this id finishes the hosting activity.
     */
    private static final int DIALOG_ID_OMNICAST_ID_SUCCESS = 108;

    private static final int DEFAULT_WIDTH = 1920;

    private static final int DEFAULT_HEIGHT = 1080;

    private static final int COUNT_DELAY = 1000;

    // Activity
    private Activity activity;

    // Service
    private ImsContentServer mImsContentServer;

    // Handler
    private final Handler mHandler = new Handler();

    // Executors
    private ExecutorService mExecutorService;

    // Listeners
    private InfoScreenListener mInfoScreenListener;

    // Dialog
    private ProgressDialog mProgressDialog = null;

    /**
     * Gets playerChannelsAdaptor once channels arrive; its selection follows defSelChIndex.
     */
    private ListView listView;

    private PlayerChannelsAdaptor playerChannelsAdaptor;
    /**
     * Read once at construction. A value of zero or below makes init fetch a new token, while
     * saveChannelAndPLay fetches again only when the value is exactly -1, which AuthTokenGet
     * returns on any failure.
     */
    private double authToken = PreferencesManager.getInstance().getAuthToken();
    private TextView channelNameTextView;
    private TextView channelDescriptionTextView;
    /**
     * Loads the location logo; the field is kept so the dismiss listener can cancel it.
     */
    ImageLoadTask customerImageLoadTask;
    /**
     * Last successful channel response; displayingChannels reads its list.
     */
    private LocationGetChannelsResult locationGetChannels;
    /**
     * Filtered and sorted channels shown in the list. defSelChIndex and selectedChannelIndex index
     * into this list, and displayingChannels clears and refills it on every load.
     */
    private ArrayList<ChannelDTO> selectedChannelDTOs;
    private ImageView channelLogoImageView;
    private ExoAudioFragment mExoAudioFragment;
    private DisplayImageOptions mDisplayOptions;
    /**
     * Spinner created by showLoader for a save. Every failure path dismisses it, while on success
     * it is handed, still showing, to ChannelChangeEvent.
     */
    private ProgressDialog loader = null;
    /**
     * Rebound by each showPasswordDialog call. authenticatePassword reads these fields, so it
     * depends on a password dialog having been shown first.
     */
    private EditText passwordEditText;
    private TextView nextTextView;
    private Dialog dialog;
    private int counter = 10;
    private PopupWindow popupWindow;
    /**
     * Removes its own pending posts before restarting PlayerActivity and finishing the current
     * activity, so each posting runs at most once.
     */
    private final Runnable mLoginActivityRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(mLoginActivityRunnable);
            PlayerActivity.startActivity(activity);
            activity.finish();
        }
    };
    /**
     * Index of the highlighted channel in selectedChannelDTOs. It is set from the player config's
     * channel after loading and moved by D-pad keys and list taps.
     */
    private int defSelChIndex = 0;
    /**
     * Index of the channel to save. It stays -1 until the user moves or taps, and
     * saveChannelAndPLay falls back to defSelChIndex while it is -1.
     */
    private int selectedChannelIndex = -1;
    private DialogInterface passDialogInterface;
    /**
     * Idle check posted every 30 seconds; onDismiss decides whether to reschedule or close.
     */
    final private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };
    /**
     * Set by nearly every user action and network callback, and cleared by each idle tick in
     * onDismiss. A tick that finds it false closes the popup.
     */
    private boolean isInteract;

    /**
     * Casts the activity to PlayerActivity to use it as the info-screen listener, so any other
     * activity type throws ClassCastException here.
     */
    public ChannelsPopupWindow(Activity activity) {
        this.activity = activity;
        this.selectedChannelDTOs = new ArrayList<ChannelDTO>();
        // Taken from the application singleton and shared by the channel load, the channel save
        // and the authorization calls.
        mImsContentServer = PlayerApp.getInstance().getImsContentServer();
        setInfoScreenListener((PlayerActivity) activity);
    }

    public void showChannelsList() {
        // The default display's size sets the popup size: full width, and height reduced by 10
        // percent. For example, a height of 1080 gives 1080 - 108 = 972.
        int actualWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int actualHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        isInteract = true;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.channel_fragment, null);
        // Caching in memory and on disk lets channelSelected and setChannelListAdaptor show a logo
        // again without downloading it again.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .build();


        popupWindow = new BasePopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(view);
        popupWindow.setWidth(actualWidth);
        popupWindow.setHeight(actualHeight - (int)(((double)actualHeight)*.10));
        // Focus, and focus in touch mode on the content view, let the key listener below receive
        // D-pad and back keys while the popup is open.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        view.setBackgroundColor(Color.argb(220, 000, 000, 000));
        listView = (ListView) view.findViewById(R.id.channel_list);

        ImageView logoImageView = (ImageView) view.findViewById(R.id.customerlogoImageView);
        TextView omniplayTextView =(TextView) view.findViewById(R.id.omniplayTextView);
        TextView locationNameTextView=(TextView) view.findViewById(R.id.locationNameTextView);
        TextView locationAddressTextView=(TextView) view.findViewById(R.id.locationAddressTextView);

        ImageView logoDravavanImageView = (ImageView)view.findViewById(R.id.logoDravavanImageView);
        logoDravavanImageView.setImageResource(R.drawable.logo_dravavan);
        channelNameTextView = (TextView) view.findViewById(R.id.channelNameTextView);
        channelDescriptionTextView = (TextView) view.findViewById(R.id.channelDescriptionTextView);
        channelLogoImageView = (ImageView) view.findViewById(R.id.channelLogoImageView);
        // The header joins the HTML app string, the machine name and the current time into one
        // spanned string.
        String htmlString=activity.getString(R.string.omniplay);
        CharSequence sequence = Html.fromHtml(htmlString);
        CharSequence systemInfo = Html.fromHtml("<br />v22.8.10 "+PreferencesManager.getInstance().getMachineName());
        CharSequence time = Html.fromHtml("<br />Time "+UIUtils.getDateByFormat(System.currentTimeMillis(),"HH.mm.ss dd.MM.yyyy"));
        SpannableString ss = new SpannableString(TextUtils.concat(sequence,systemInfo,time));
        omniplayTextView.setText(ss);
        // Location name, address and logo are filled only when a stored machine location exists;
        // otherwise those views keep their layout defaults.
        DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        if(dbMachineLocation!=null){
            locationNameTextView.setText(dbMachineLocation.getLocationName() == null ? "" : dbMachineLocation.getLocationName());
            locationAddressTextView.setText(UIUtils.getLocationAddress(dbMachineLocation));
            if(logoImageView!=null) {
                // The %d placeholder receives the location id, and the logo downloads on the
                // shared AsyncTask thread pool rather than the serial executor.
                String serviceUrl = Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300";
                customerImageLoadTask = new ImageLoadTask(String.format(serviceUrl, dbMachineLocation.getLocationID()), logoImageView);
                customerImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // init runs only after the views are looked up, because its callbacks write to the list
        // view and the channel text views.
        init();

        // Clear previous widget WebView
        final WebView prevWidgetWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
        // The previous widget WebView is blanked with scripts disabled, and PlayerApp's reference
        // to it is dropped, only when isSDAvailable is false.
        if (prevWidgetWebView!=null && !PlayerApp.getInstance().isSDAvailable()) {
            prevWidgetWebView.getSettings().setJavaScriptEnabled(false);
            prevWidgetWebView.loadUrl("about:blank");

            PlayerApp.getInstance().setPreviousWidgetWebView(null);
        }

        // On any dismissal this stops the init spinner, cancels the logo download and removes the
        // pending idle check, so onDismiss cannot fire for a closed window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mProgressDialog!=null)
                {
                    mProgressDialog.dismiss();
                }
                if (customerImageLoadTask!=null) {
                    customerImageLoadTask.cancel(true);
                }


                if (mHandler!=null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
            }
        });

        view.setOnClickListener(null);
        // Acts only on key-up events without repeat. Every key returns true, so no key reaches the
        // activity while the popup has focus.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                L.v("onKeyUp: keyCode: " + i + ", event: " + keyEvent.toString());
                switch (i) {
                    // These raw key codes and escape shut down the executor, if one is set, and
                    // close the popup without saving.
                    case 4:
                    case 82:
                    case KeyEvent.KEYCODE_ESCAPE:
                        if (mExecutorService != null) {
                            mExecutorService.shutdownNow();
                        }
                        popupWindow.dismiss();
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // At index 0 the key is consumed with no change. Otherwise the highlight
                        // moves up one row and the adapter redraws. The name, description and any
                        // logo bitmap already cached on the DTO are shown, without the network
                        // load that channelSelected does. selectedChannelIndex follows, so a save
                        // uses this row.
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            isInteract=true;
                            if(defSelChIndex == 0){
                                return true;
                            }
                            if (playerChannelsAdaptor != null) {
                                channelLogoImageView.setImageBitmap(null);
                                defSelChIndex = defSelChIndex - 1;
                                playerChannelsAdaptor.refreshListView(selectedChannelDTOs, defSelChIndex);
                                listView.setSelection(defSelChIndex);
                                if (selectedChannelDTOs.get(defSelChIndex).getChannelLogo() != null) {
                                    channelLogoImageView.setImageBitmap(selectedChannelDTOs.get(defSelChIndex).getChannelLogo());
                                }
                                channelNameTextView.setText(selectedChannelDTOs.get(defSelChIndex).getChannelName());
                                channelDescriptionTextView.setText(selectedChannelDTOs.get(defSelChIndex).getDescription());
                                selectedChannelIndex = defSelChIndex;

                            }
                            return true;
                        }
                        // fall through

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Stops at the last row. For example, with 5 channels and defSelChIndex 4,
                        // the test 4 >= 5 - 1 is true, so the press is consumed without moving.
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            isInteract=true;
                            if (defSelChIndex >= selectedChannelDTOs.size() - 1) {
                                return true;
                            }
                            if (playerChannelsAdaptor != null) {
                                channelLogoImageView.setImageBitmap(null);
                                defSelChIndex = defSelChIndex + 1;
                                playerChannelsAdaptor.refreshListView(selectedChannelDTOs, defSelChIndex);
                                listView.setSelection(defSelChIndex);
                                if (selectedChannelDTOs.get(defSelChIndex).getChannelLogo() != null) {
                                    channelLogoImageView.setImageBitmap(selectedChannelDTOs.get(defSelChIndex).getChannelLogo());
                                }
                                channelNameTextView.setText(selectedChannelDTOs.get(defSelChIndex).getChannelName());
                                channelDescriptionTextView.setText(selectedChannelDTOs.get(defSelChIndex).getDescription());
                                selectedChannelIndex = defSelChIndex;
                            }
                            return true;
                        }
                        // fall through
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Key-down or repeated arrow events also reach this case through
                        // fall-through. They only mark interaction, because the action check below
                        // rejects them.
                        isInteract=true;
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP && !selectedChannelDTOs.isEmpty()) {
                            // If the highlighted channel is already recorded as last played, the
                            // popup just closes. A different channel is saved at once when it has
                            // no subscriber password, or after showPasswordDialog accepts the
                            // password.
                            if (PreferencesManager.getInstance().getLastChannelPlayedId() != selectedChannelDTOs.get(defSelChIndex).getChannelID()) {
                                if (TextUtils.isEmpty(selectedChannelDTOs.get(defSelChIndex).getSubscriberPassword())) {
                                    saveChannelAndPLay();
                                } else {
                                    showPasswordDialog();
                                }
                            }else{
                                if (mExecutorService != null) {
                                    mExecutorService.shutdownNow();
                                }
                                if (popupWindow != null) {
                                    popupWindow.setFocusable(false);
                                    popupWindow.dismiss();
                                }
                            }
                        }
                }

                return true;
            }
        });


        // The save button makes the same decision as the centre key, but ignores clicks while the
        // channel list is empty.
        view.findViewById(R.id.channelSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                L.v("");
                if (selectedChannelDTOs == null || selectedChannelDTOs.size() == 0) {
                    return;
                }
                if (PreferencesManager.getInstance().getLastChannelPlayedId() != selectedChannelDTOs.get(defSelChIndex).getChannelID()) {
                    if (TextUtils.isEmpty(selectedChannelDTOs.get(defSelChIndex).getSubscriberPassword())) {
                        saveChannelAndPLay();
                    } else {
                        showPasswordDialog();
                    }
                } else {
                    if (mExecutorService != null) {
                        mExecutorService.shutdownNow();
                    }
                    if (popupWindow != null) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    }
                }

            }
        });
        // Starts the idle loop. isInteract is already true at this point, so the first tick at 30
        // seconds only reschedules; with no input, the idle close happens no earlier than 60
        // seconds after showing.
        mHandler.postDelayed(mDismissRunnable, 30 * 1000);


    }

    /**
     * Assigns info interface
     *
     * @param infoScreenListener
     */
    public void setInfoScreenListener(InfoScreenListener infoScreenListener) {
        this.mInfoScreenListener = infoScreenListener;
    }

    /**
     * Called by the adapter with a one-based position, so pos 3 selects index 2. Both indexes get
     * the same value. The logo is then loaded from the thumbnail service by channel id: the view
     * is shown on success and hidden on failure or cancel.
     */
    @Override
    public void channelSelected(int pos) {
        // Clearing the old bitmap first keeps the previous channel's logo from showing while the
        // new one loads.
        channelLogoImageView.setImageBitmap(null);
        selectedChannelIndex = pos - 1;
        defSelChIndex = selectedChannelIndex;
        isInteract=true;
        channelNameTextView.setText(selectedChannelDTOs.get(defSelChIndex).getChannelName());
        channelDescriptionTextView.setText(selectedChannelDTOs.get(defSelChIndex).getDescription());
        ImageLoader.getInstance().displayImage(String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=CHANNELID&tn=1&tmp=001&nodef=1", selectedChannelDTOs.get(defSelChIndex).getChannelID()), channelLogoImageView, mDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                channelLogoImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                channelLogoImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                channelLogoImageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A positive answer for the config request id retries the channel load; for the success id it
     * finishes the hosting activity.
     */
    @Override
    public void onPositiveButtonClick(int requestId) {
        switch (requestId) {
            case DIALOG_ID_GET_CONFIG:
                init();
                break;

            case DIALOG_ID_OMNICAST_ID_SUCCESS:
                activity.finish();
                break;

            default:
                L.w("Unknown dialog id: " + requestId);
                break;
        }
    }

    @Override
    public void onNegativeButtonClick(int requestId) {
        switch (requestId) {
            case DIALOG_ID_GET_CONFIG:
                break;

            default:
                L.w("Unknown dialog id: " + requestId);
                break;
        }
    }

    /**
     * The next button of the password dialog checks the typed password.
     */
    @Override
    public void onClick(View clickObj) {
        switch (clickObj.getId()) {
            case R.id.nextTextView:
                authenticatePassword();
                break;

            default:
                break;
        }

        L.w("Unknown button id: " + clickObj.getId());
    }


    /**
     * Creates a new non-cancelable spinner on every call and overwrites loader, which the save
     * callbacks dismiss.
     */
    private void showLoader() {
        loader = new ProgressDialog(activity);
        loader.setCancelable(false);
        loader.setMessage("Please wait ...");
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setProgress(0);
        loader.show();
    }

    /**
     * Saves the chosen channel for this machine application on the server, then reloads the player
     * config. If the channel changed, it clears the stored media plan. It then records the channel
     * id and posts ChannelChangeEvent. Each failing step dismisses loader and shows the save-error
     * toast.
     */
    private void saveChannelAndPLay() {
        isInteract=true;
        showLoader();
        // Here the token is fetched by waiting on AsyncTask.get, so the calling thread waits for
        // authorization. An interrupted or failed wait leaves authToken at -1, and the check below
        // stops the save.
        if (authToken == -1) {
            try {
                authToken = new AuthTokenGet().execute().get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (authToken < 0) {
            loader.dismiss();
            Toast.makeText(activity, R.string.message_error_in_saving_player, Toast.LENGTH_LONG).show();
            return;
        }
        // Without a stored player config there is no machine application id to send, so the save
        // stops quietly after hiding the spinner.
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (config == null) {
            loader.dismiss();
            return;
        }
        // If the user never moved or tapped, the highlighted default channel is saved.
        if (selectedChannelIndex == -1) {
            selectedChannelIndex = defSelChIndex;
        }

        // The config's machine application id is narrowed to int for the request.
        PlayerChannelSaveRequest playerChannelSaveRequest = new PlayerChannelSaveRequest(authToken, (int) config.getMachineApplicationId(), selectedChannelDTOs.get(selectedChannelIndex).getChannelID());
        mImsContentServer.savePlayerChannel(playerChannelSaveRequest, new Callback<PlayerChannelSaveResult>() {
            @Override
            public void success(PlayerChannelSaveResult result, Response response) {
                isInteract=true;
                if (result != null) {
                    // A value of 1 or more counts as saved; anything lower is reported with the
                    // same error toast as a failed call.
                    if (result.isResult() >= 1) {
                        // The config listener removes itself on its first call, so a later
                        // callback cannot repeat the channel switch.
                        final PlayerConfigGet playerConfigGet = new PlayerConfigGet();
                        playerConfigGet.setOnPlayerConfigListener(new PlayerConfigGet.PlayerConfigListener() {
                            @Override
                            public void onPostPlayerConfig(PlayerConfig config) {
                                playerConfigGet.setOnPlayerConfigListener(null);
                                if (config != null) {
                                    isInteract=true;
                                    if (mExecutorService != null) {
                                        mExecutorService.shutdownNow();
                                    }
                                    // Stored media plan rows are deleted only when the channel
                                    // really changed; the query first checks that at least one row
                                    // exists. The comparison uses defSelChIndex, which the key and
                                    // tap handlers keep equal to selectedChannelIndex.
                                    if (PreferencesManager.getInstance().getLastChannelPlayedId() != selectedChannelDTOs.get(defSelChIndex).getChannelID()) {
                                        Cursor cs = activity.getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null);
                                        if (cs != null) {
                                            if (cs.getCount() > 0) {
                                                int count = activity.getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
                                                L.d("Deleted " + count + " rows.");
                                            }
                                            cs.close();
                                        }
                                    }
                                    // Save new channel id
                                    PreferencesManager.getInstance().setLastChannelPlayedId(selectedChannelDTOs.get(defSelChIndex).getChannelID());
                                    // On the main thread, the popup closes after 500 ms. Only in a
                                    // later posted message is audio playback flagged off and
                                    // ChannelChangeEvent posted on the app bus, carrying the
                                    // still-visible loader.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (popupWindow != null) {
                                                        popupWindow.setFocusable(false);
                                                        popupWindow.dismiss();
                                                    }


                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PlayerApp.getInstance().setIsPlayingAudio(false);
                                                            // Play new channel
                                                            PlayerApp.getInstance().getBus().post(new ChannelChangeEvent(loader));
                                                        }
                                                    });
                                                }
                                            }, 500);
                                        }
                                    });

                                } else {
                                    // A null config after a successful save is reported as a save
                                    // error; the loader and the toast are reached through
                                    // runOnUiThread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loader.dismiss();
                                            Toast.makeText(activity, R.string.message_error_in_saving_player, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                        playerConfigGet.execute();
                    } else {
                        loader.dismiss();
                        Toast.makeText(activity, R.string.message_error_in_saving_player, Toast.LENGTH_LONG).show();
                    }
                } else {
                    loader.dismiss();
                    L.w("Error in saving player channel");
                    Toast.makeText(activity, R.string.message_error_in_saving_player, Toast.LENGTH_LONG).show();
                }
            }

            // Network or conversion errors from the save call end the same way as a rejected save.
            @Override
            public void failure(RetrofitError error) {
                loader.dismiss();
                L.w("Error in saving player channel");
                Toast.makeText(activity, R.string.message_error_in_saving_player, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Only the Done action of the password field is consumed. Other actions and fields return
     * false, so the default editor handling runs.
     */
    @Override
    public boolean onEditorAction(TextView editText, int actionId, KeyEvent keyEvent) {
        switch (editText.getId()) {
            case R.id.passwordEditText:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    authenticatePassword();
                    return true;
                }

                break;

            default:
                L.w("Unhandled onClick event for view id: " + editText.getId());
                break;
        }

        return false;
    }

    /**
     * Builds a new dialog on each call and rebinds passwordEditText and nextTextView to it, so
     * authenticatePassword always reads the latest dialog. The centre key submits on release and
     * back dismisses on release; both are consumed in either phase, and other keys pass through.
     */
    private void showPasswordDialog() {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.password_fragment);
        dialog.setTitle("PASSWORD");
        passwordEditText = (EditText) dialog.findViewById(R.id.passwordEditText);
        nextTextView = (TextView) dialog.findViewById(R.id.nextTextView);
        nextTextView.setOnClickListener(this);
        passwordEditText.setOnEditorActionListener(this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                L.v("onKeyUp: keyCode: " + i + ", event: " + keyEvent.toString());
                switch (i) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            authenticatePassword();
                        }
                        return true;

                    case KeyEvent.KEYCODE_BACK:
                        if (keyEvent.getRepeatCount() == 0 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            dialogInterface.dismiss();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        dialog.show();
    }

    /**
     * Empty input only shows a hint. The typed text is compared exactly, with String.equals, to
     * the highlighted channel's subscriber password. On a match the dialog closes before the save
     * starts.
     */
    private void authenticatePassword() {
        isInteract=true;
        if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            Toast.makeText(activity, "Enter password", Toast.LENGTH_LONG).show();
        } else if (passwordEditText.getText().toString().equals(selectedChannelDTOs.get(defSelChIndex).getSubscriberPassword())) {
            dialog.dismiss();
            saveChannelAndPLay();
        } else {
            Toast.makeText(activity, "Wrong Password", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a progress dialog and requests the location's channels. Success hands off to
     * displayingChannels; failure dismisses the dialog and calls showRetryDialog.
     */
    private void init() {

        isInteract=true;
        //Initialize progress dialog
        mProgressDialog = ProgressDialog.show(activity, "Please wait ...", "Loading..", true);

        // With no usable token, fetches one in the background and returns. onPostExecute dismisses
        // this dialog and calls init again only for a positive token, so a failed authorization
        // leaves the list empty with no retry.
        if (authToken <= 0) {
            new AuthTokenGet() {
                @Override
                protected void onPostExecute(Double token) {
                    isInteract=true;
                    mProgressDialog.dismiss();
                    authToken = token;
                    if (authToken > 0) {
                        init();
                    }
                }
            }.execute();
            return;
        }
        DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        // Without a stored location there is nothing to request, so the dialog is closed.
        if (dbMachineLocation == null || authToken <= 0) {
            mProgressDialog.dismiss();
            return;
        }
        // The location and customer ids are narrowed to int for the request.
        LocationGetChannelsRequestData locationGetChannelsRequestData = new LocationGetChannelsRequestData(authToken, (int) dbMachineLocation.getLocationID(), -1, -1, (int) dbMachineLocation.getCustomerID());
        mImsContentServer.getLocationChannels(locationGetChannelsRequestData, new Callback<LocationGetChannelsResult>() {
            @Override
            public void success(LocationGetChannelsResult result, Response response) {
                L.d("success");
                isInteract=true;
                if (result != null) {
                    // A result without a channel list ends the load; the stored response and the
                    // shown list stay as they were.
                    if (result.getChannelDTOs() == null) {
                        L.w("Location channels not found!");
                        mProgressDialog.dismiss();
                        return;
                    }
                    locationGetChannels = result;
                    displayingChannels();
                } else {
                    mProgressDialog.dismiss();
                    L.w("Location channels not found!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                isInteract=true;
                mProgressDialog.dismiss();
                L.w("getLocationChannels: " + error.getMessage(), error);
                showRetryDialog(error, DIALOG_ID_GET_CONFIG, R.string.message_error_loading_config_retry);
            }
        });

    }

    private void showRetryDialog(RetrofitError error, int id, int message) {
        boolean showRetry = true;
        if (error.getCause() instanceof NoConnectivityException) {
            showRetry = false;
        }
    }

    /**
     * Rebuilds selectedChannelDTOs from the last response. Null and customer-background channels
     * are dropped. A config content type of A keeps only channels of type A; any other config
     * keeps only channels with a non-empty type other than A, compared without regard to case.
     */
    private void displayingChannels() {
        isInteract=true;
        selectedChannelDTOs.clear();
        ArrayList<ChannelDTO> channelDTOs = locationGetChannels.getChannelDTOs();
        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        ChannelDTO configChannelDTO = null;
        // Without a player config the list stays empty after the clear above, and no adapter is
        // built.
        if (playerConfig == null) {
            return;
        }
        int configPosition = 0;
        for (int i = 0; i < channelDTOs.size(); i++) {
            if (channelDTOs.get(i) == null || channelDTOs.get(i).isCustomerBackground()) {
                continue;
            }
            if (playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("A")) {
                if (!TextUtils.isEmpty(channelDTOs.get(i).getContentType()) && channelDTOs.get(i).getContentType().equalsIgnoreCase("A")) {
                    // When isAppRunInAmazonFS is true, channels with isOrientation set are skipped
                    // as well.
                    if (PlayerApp.getInstance().isAppRunInAmazonFS()) {
                        if(!channelDTOs.get(i).isOrientation())
                            selectedChannelDTOs.add(channelDTOs.get(i));

                    }else{
                        selectedChannelDTOs.add(channelDTOs.get(i));
                    }

                }
            } else {
                if (!TextUtils.isEmpty(channelDTOs.get(i).getContentType()) && !channelDTOs.get(i).getContentType().equalsIgnoreCase("A")) {
                    if (PlayerApp.getInstance().isAppRunInAmazonFS()) {
                        if(!channelDTOs.get(i).isOrientation())
                            selectedChannelDTOs.add(channelDTOs.get(i));
                    }else{
                        selectedChannelDTOs.add(channelDTOs.get(i));
                    }

                }
            }
            // The configured channel is matched by id among all non-null, non-background channels,
            // including ones the type filter dropped.
            if (playerConfig.getChannelId() == channelDTOs.get(i).getChannelID()) {
                configChannelDTO = channelDTOs.get(i);
            }

        }
        // Sorting uses ChannelDTO's own ordering, so every index is taken after this call.
        Collections.sort(selectedChannelDTOs);
        if(configChannelDTO==null){
            defSelChIndex=0;
        }else{
            // The default highlight is the configured channel's position after sorting. If that
            // channel was filtered out, indexOf gives -1 and configPosition is used, which is
            // always 0 here.
            defSelChIndex = selectedChannelDTOs.indexOf(configChannelDTO) != -1 ? selectedChannelDTOs.indexOf(configChannelDTO) : configPosition;
        }
        playerChannelsAdaptor = new PlayerChannelsAdaptor(activity, R.layout.channel_row, selectedChannelDTOs, defSelChIndex);
        setChannelListAdaptor();

    }

    /**
     * An empty filtered list closes the spinner and leaves the list view without an adapter.
     * Otherwise the adapter built in displayingChannels is attached with this class as its
     * listener, the default row is selected, and its name, description and logo are shown.
     */
    private void setChannelListAdaptor() {
        if ((selectedChannelDTOs == null || selectedChannelDTOs.size() == 0)) {
            mProgressDialog.dismiss();
            return;
        }

        isInteract=true;
        mProgressDialog.dismiss();

        playerChannelsAdaptor.setOnChannelsListListener(this);
        listView.setAdapter(playerChannelsAdaptor);
        listView.setSelection(defSelChIndex);
        channelNameTextView.setText(selectedChannelDTOs.get(defSelChIndex).getChannelName());
        channelDescriptionTextView.setText(selectedChannelDTOs.get(defSelChIndex).getDescription());
        ImageLoader.getInstance().displayImage(String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=CHANNELID&tn=1&tmp=001&nodef=1", selectedChannelDTOs.get(defSelChIndex).getChannelID()), channelLogoImageView, mDisplayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                channelLogoImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                channelLogoImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                channelLogoImageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Authorizes against the content server on a background thread and returns the token, or -1
     * for a negative token or any exception. A valid token is stored in preferences under an
     * explicit key and through setAuthToken, so later popups read it at construction.
     */
    private class AuthTokenGet extends AsyncTask<Void, Void, Double> {

        @Override
        protected Double doInBackground(Void... voids) {
            try {
                isInteract=true;
                AuthorizeRequestData data = new AuthorizeRequestData("player@company.example", "PASSWORD_PLACEHOLDER");
                AuthorizeResult result = mImsContentServer.authorize(data);
                // A negative token counts as a failure and is not stored.
                if (result.getAuthToken() < 0) {
                    return new Double(-1);
                }
                PreferencesManager.getInstance().setValue("net.dravavan.android.imsmediaplayer.common.KEY_AUTH_TOKEN", result.getAuthToken());
                PreferencesManager.getInstance().setAuthToken(result.getAuthToken());
                return result.getAuthToken();
            } catch (Exception e) {
                L.v("Error:" + e.getMessage());
                return new Double(-1);
            }
        }
    }

    /**
     * Idle tick. If anything set isInteract since the last tick, it clears the flag and schedules
     * the next tick 30 seconds out. Otherwise it stops the executor and closes the popup, whose
     * dismiss listener removes any further ticks.
     */
    private void onDismiss() {
        if (isInteract) {
            isInteract = false;
            mHandler.removeCallbacks(mDismissRunnable);
            mHandler.postDelayed(mDismissRunnable, 30 * 1000);
        } else {
            if (mExecutorService != null) {
                mExecutorService.shutdownNow();
            }
            if (popupWindow != null) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        }

    }

    /**
     * Downloads one logo from logoURL on whatever thread runs it, stores the bitmap on the channel
     * DTO and writes the DTO back at indexToSet. It then rebuilds the list on the main thread so
     * the row shows the logo. A null decode result leaves the list unchanged, and an index outside
     * selectedChannelDTOs makes set throw, which the catch absorbs.
     */
    private class LoadChannelLogo implements Runnable{
        String logoURL;
        ChannelDTO channelDTO;
        int indexToSet;

        public LoadChannelLogo(String logoURL, ChannelDTO channelDTO, int indexToSet) {
            this.logoURL = logoURL;
            this.channelDTO=channelDTO;
            this.indexToSet = indexToSet;
        }


        @Override
        public void run() {
            try {
                URL url = new URL(logoURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                if (myBitmap == null) {
                    return;
                }
                channelDTO.setChannelLogo(myBitmap);
                selectedChannelDTOs.set(indexToSet, channelDTO);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setChannelListAdaptor();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }
}
