package net.dravavan.android.imsmediaplayer.omniplay.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.exception.NoConnectivityException;
import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalDataBackUp;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AuthChannelRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AuthChannelResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentHandlerServer;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.DialogHelper;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.OnDialogListener;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.ProgressDialogFragment;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.PlayerAppStage;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.ConnectionChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigUpdateEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ServerUrlChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaDownloadService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.NetworkRecoveryManager;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfigDialogFragment extends DialogFragment implements View.OnClickListener, OnDialogListener,
        TextView.OnEditorActionListener {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView, so the fetched config
     * and media plan survive fragment recreation.
     */
    private final static String EXTRA_KEY_PLAYER_CONFIG = "EXTRA_KEY_PLAYER_CONFIG";
    private final static String EXTRA_KEY_MEDIA_PLAN = "EXTRA_KEY_MEDIA_PLAN";
    /**
     * Dialog ids are passed to DialogHelper and come back in onPositiveButtonClick and
     * onNegativeButtonClick, which use them to tell which request to repeat.
     */
    private final static int DIALOG_ID_GET_CONFIG = 100;
    private final static int DIALOG_ID_GET_MEDIA_PLAN = 101;
    private final static int DIALOG_ID_CHECK_PASSWORD = 102;
    private final static int DIALOG_ID_REBOOT_DEVICE = 103;
    /**
     * One progress dialog is shared by every request. It is shown only when it is not already
     * visible and the call is not an automatic retry, and it is dismissed when each response
     * arrives.
     */
    private final ProgressDialogFragment mProgressDialog = ProgressDialogFragment.newInstance(R.string.message_loading);
    private EditText mMachineNameEditText;
    private CheckBox mLocalServerCheckBox;
    private CheckBox mSSLCheckBox;
    private EditText mLocalServerUrlEditText;
    private View mPasswordLayout;
    private EditText mPasswordEditText;
    private EditText mChannelNameEditText;
    private TextView mFilesCountTextView;
    private TextView mDurationTextView;
    private TextView mFilesSizeTextView;
    private CheckBox mIsBetaCheckbox;
    private TextView serialNoTextView;
    private TextView ipAddressTextView;
    /**
     * The content server client is re-read in executePlayerConfigGetProcess after the server URL
     * changes, so it always targets the currently saved address.
     */
    private ImsContentServer mImsContentServer;
    private ImsContentHandlerServer mImsContentHandlerServer;
    private OnConfigDialogListener mOnConfigDialogListener;
    /**
     * The config obtained for currentMachineName. Whether it is non-null when the view is created
     * decides between the 60-second auto-start and the retry countdown.
     */
    private PlayerConfig mPlayerConfig;
    /**
     * The media plan of a protected channel, shown in the file count, duration and size views
     * while the password is awaited.
     */
    private MediaPlanResult mMediaPlanResult;
    private ExecutorService executorService;
    /**
     * Created on the fragment's creating thread. It runs all delayed runnables below, and
     * onDestroy removes every pending callback from it.
     */
    private final Handler mHandler = new Handler();
    private Runnable retryConfigRunnable;
    private Runnable startPlayRunnable;
    private Runnable retryConfigCounterRunnable;
    /**
     * Countdown ticks left, one per second. It is reset to 60 once it reaches zero and an attempt
     * has been started.
     */
    private int retryConfigCounter = 60;
    private TextView mRetryTextView;
    /**
     * The machine name that mPlayerConfig belongs to. executePlayerConfigGetProcess compares it
     * with the text field to decide whether a new fetch is needed.
     */
    private String currentMachineName;
    private boolean isHTTPs;
    private String serviceURL;

    /**
     * Supplies the empty argument bundle that onCreate insists on, and makes the dialog
     * non-cancelable so it cannot be closed by back press or an outside touch.
     */
    public static ConfigDialogFragment newInstance() {
        Bundle args = new Bundle();
        ConfigDialogFragment fragment = new ConfigDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * The no-title feature must be requested before the dialog gets its content, which is why it
     * is set here, right after super creates the bare dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Sets the app-wide flag for an open config dialog and fails fast when the fragment was not
     * built through newInstance. It then caches both server clients from the application.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerApp.getInstance().setIsDialogConfigOpen(true);
        if (getArguments() == null) throw new IllegalArgumentException("Use "
                + ConfigDialogFragment.class.getSimpleName() + ".newInstance method.");
        mImsContentServer = PlayerApp.getInstance().getImsContentServer();
        mImsContentHandlerServer = PlayerApp.getInstance().getImsContentHandlerServer();
    }

    /**
     * Builds and fills the form from saved preferences, restores the state from the bundle or the
     * config backup file, and schedules either the auto-start or the retry countdown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_config, container, false);

        mMachineNameEditText = (EditText) layout.findViewById(R.id.machineNameEditText);
        mMachineNameEditText.setOnEditorActionListener(this);
        // Typed machine names are forced to upper case. Comparisons with currentMachineName
        // elsewhere ignore case anyway.
        mMachineNameEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mLocalServerCheckBox = (CheckBox) layout.findViewById(R.id.localServerCheckBox);
        mSSLCheckBox = (CheckBox) layout.findViewById(R.id.sslCheckBox);
        mRetryTextView = (TextView) layout.findViewById(R.id.retryText);
        mLocalServerUrlEditText = (EditText) layout.findViewById(R.id.localServerUrlEditText);
        mLocalServerUrlEditText.setSelectAllOnFocus(true);
        // Restores the local-server section from preferences. The URL field shows only the domain
        // part of the saved URL, as returned by Utils.getDomainName.
        if (PreferencesManager.getInstance().isLocalServer()) {
            isHTTPs = PreferencesManager.getInstance().isHTTPs();

            if (isHTTPs) {
                mSSLCheckBox.setChecked(true);
                mSSLCheckBox.setTextColor(Color.parseColor("#FF00FF0B"));
            } else {
                mSSLCheckBox.setChecked(false);
                mSSLCheckBox.setTextColor(Color.LTGRAY);
            }
            mLocalServerCheckBox.setChecked(true);
            mLocalServerUrlEditText.setVisibility(View.VISIBLE);
            mSSLCheckBox.setVisibility(View.VISIBLE);
            serviceURL = PreferencesManager.getInstance().getServerUrl();

            // Null becomes an empty field, an empty URL is shown as it is, and any other URL is
            // reduced to its domain.
            mLocalServerUrlEditText.setText(serviceURL != null ? serviceURL.length() > 0 ? Utils.getDomainName(serviceURL) : serviceURL : "");
        } else {
            mLocalServerCheckBox.setChecked(false);
            mLocalServerUrlEditText.setVisibility(View.INVISIBLE);
            mSSLCheckBox.setVisibility(View.INVISIBLE);
            mSSLCheckBox.setChecked(false);
            mSSLCheckBox.setTextColor(Color.LTGRAY);
            mLocalServerUrlEditText.setText("");
        }

        // Toggling writes the local-server flag to preferences and the backup at once, before any
        // confirm. Checking reloads the saved URL into the field, and unchecking clears it,
        // unticks SSL and resets the global HTTP prefix to https.
        mLocalServerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLocalServerUrlEditText.setVisibility(View.VISIBLE);
                    mSSLCheckBox.setVisibility(View.VISIBLE);
                    PreferencesManager.getInstance().setLocalServer(true);
                    PlayerConfigurationalDataBackUp.getInstance().setLocalServer(true);
                    serviceURL = PreferencesManager.getInstance().getServerUrl();
                    mLocalServerUrlEditText.setText(serviceURL != null ? serviceURL.length() > 0 ? Utils.getDomainName(serviceURL) : serviceURL : "");
                } else {
                    mLocalServerUrlEditText.setVisibility(View.INVISIBLE);
                    mSSLCheckBox.setVisibility(View.INVISIBLE);
                    mSSLCheckBox.setChecked(false);
                    PreferencesManager.getInstance().setLocalServer(false);
                    PlayerConfigurationalDataBackUp.getInstance().setLocalServer(false);
                    mLocalServerUrlEditText.setText("");
                    Constants.HTTP_PREFIX = "https://";
                }
            }
        });
        // Only the label color reacts here. The SSL choice itself is persisted, and turned into
        // the HTTP prefix, when executePlayerConfigGetProcess runs.
        mSSLCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSSLCheckBox.setTextColor(Color.parseColor("#FF00FF0B"));
                } else {
                    mSSLCheckBox.setTextColor(Color.LTGRAY);
                }
            }
        });
        // The password row stays hidden until a config for a protected channel is known.
        mPasswordLayout = layout.findViewById(R.id.passwordLayout);
        mPasswordLayout.setVisibility(View.GONE);
        ((CheckBox) layout.findViewById(R.id.showPasswordCheckBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A null transformation method shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again.
                mPasswordEditText.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
            }
        });
        mPasswordEditText = (EditText) layout.findViewById(R.id.passwordEditText);
        mPasswordEditText.setOnEditorActionListener(this);
        mChannelNameEditText = (EditText) layout.findViewById(R.id.channelNameEditText);
        mFilesCountTextView = (TextView) layout.findViewById(R.id.filesCountTextView);

        ipAddressTextView = (TextView) layout.findViewById(R.id.ipAddressTextView);
        mDurationTextView = (TextView) layout.findViewById(R.id.durationTextView);
        mFilesSizeTextView = (TextView) layout.findViewById(R.id.filesSizeTextView);
        mIsBetaCheckbox = (CheckBox) layout.findViewById(R.id.chkBoxIsBeta);
        serialNoTextView = (TextView) layout.findViewById(R.id.serialNoTextView);
        layout.findViewById(R.id.okTextView).setOnClickListener(this);
        layout.findViewById(R.id.configureTextView).setOnClickListener(this);
        layout.findViewById(R.id.rebootImageBtn).setOnClickListener(this);
        // The box is ticked before its listener is attached further down, so restoring the saved
        // state does not send an app-stage update to the server.
        boolean isAppInBetaMode = PreferencesManager.getInstance().isBeta();
        mIsBetaCheckbox.setChecked(isAppInBetaMode);
        if (mChannelNameEditText.hasFocus()) {
            if (Objects.requireNonNull(getActivity()).getWindow() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        String ipAddress = NetworkUtils.getIPAddress(true);
        if (serialNoTextView != null) {
            serialNoTextView.setText(SystemUtils.getSerial(PlayerApp.getInstance()));
        }
        // Each toggle stores the beta flag locally and reports either the BETA or the PRODUCTION
        // stage id to the server right away.
        mIsBetaCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.getInstance().setIsBeta(isChecked);
                PlayerConfigurationalData.getInstance().setIsBeta(isChecked);
                if (isChecked) {
                    DravavanApiUtil.updateAppStageToServer(String.valueOf(PlayerAppStage.BETA.getID()));
                } else {
                    DravavanApiUtil.updateAppStageToServer(String.valueOf(PlayerAppStage.PRODUCTION.getID()));
                }
            }
        });
        // The IP address is shown only when one is found. A wifi icon is shown when the network
        // type name is "wifi", a LAN icon when LAN is on, and otherwise no icon.
        if (ipAddress != null) {
            ipAddressTextView.setText(ipAddress);
            String interfaceType = NetworkUtils.getNetworkTypeName(getActivity());
            boolean isWifi = interfaceType != null && interfaceType.equalsIgnoreCase("wifi");
            if (isWifi) {
                ipAddressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wifi, 0, 0, 0);
            } else {
                if (NetworkUtils.isLanOn()) {
                    ipAddressTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lan, 0, 0, 0);
                }
            }
        }

        currentMachineName = PreferencesManager.getInstance().getMachineName();
        if (!TextUtils.isEmpty(currentMachineName)) {
            mMachineNameEditText.setText(currentMachineName);
            mMachineNameEditText.setSelection(mMachineNameEditText.getText().length());
        }

        // After recreation, a protected channel locks the machine name field and brings back the
        // channel name and password row. The saved media plan is shown again, and
        // updateChannelInfo ignores a null plan.
        if (savedInstanceState != null) {
            mPlayerConfig = (PlayerConfig) savedInstanceState.getSerializable(EXTRA_KEY_PLAYER_CONFIG);
            mMediaPlanResult = (MediaPlanResult) savedInstanceState.getSerializable(EXTRA_KEY_MEDIA_PLAN);
            if (mPlayerConfig != null && mPlayerConfig.isChannelProtected()) {
                mMachineNameEditText.setEnabled(false);
                mChannelNameEditText.setText(mPlayerConfig.getChannelName());
                mPasswordLayout.setVisibility(View.VISIBLE);
                mPasswordLayout.requestFocus();
            }
            updateChannelInfo(mMediaPlanResult);
        } else {
            // On a fresh start, the config stored in the backup file decides whether a password is
            // needed. Without such a config, mPlayerConfig stays null and the retry countdown
            // below is scheduled.
            mPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (mPlayerConfig != null && mPlayerConfig.isChannelProtected()) {
                mPasswordLayout.setVisibility(View.VISIBLE);
                mPasswordLayout.requestFocus();
            }
        }
        // Registered on the application bus here and unregistered in onDestroy.
        PlayerApp.getInstance().getBus().register(this);


        // Posted on mHandler, it hops to the UI thread through the activity and runs whatever
        // counter runnable the field holds at that moment. It does nothing once the fragment is
        // detached.
        retryConfigRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(retryConfigCounterRunnable);
            }
        };
        // Closes the dialog, clears the device-locked and out-of-service flags, then starts
        // playback through SplashActivity when that is the host, or otherwise launches the home
        // activity.
        startPlayRunnable = new Runnable() {
            @Override
            public void run() {
                L.v("Start player activity >>>>>>>+++++++++++++++>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                ConfigDialogFragment.this.dismissAllowingStateLoss();
                PlayerApp.getInstance().setDeviceLocked(false);
                PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
                if (getActivity() != null && getActivity() instanceof SplashActivity) {
                    ((SplashActivity) getActivity()).startPlayerActivityAndClose();
                } else {
                    PlayerApp.getInstance().launchHomeActivity();
                }
            }
        };
        // With a known config, playback starts on its own after 60 seconds unless the user
        // confirms first. Without one, the countdown begins after 5 seconds.
        if (mPlayerConfig != null) {
            mHandler.postDelayed(startPlayRunnable, TimeUnit.SECONDS.toMillis(60));
        } else {
            mHandler.postDelayed(retryConfigRunnable, TimeUnit.SECONDS.toMillis(5));
            retryConfigCounterRunnable = new Runnable() {
                @Override
                public void run() {
                    // The countdown starts at 60, so the first tick shows 59, and the 60th tick,
                    // about 60 seconds later, reaches 0 and starts an attempt. The finally block
                    // keeps ticking every second while the count is positive, or resets it to 60
                    // without reposting, so a new countdown needs retryConfigRunnable to be posted
                    // again by a failure handler.
                    try {
                        retryConfigCounter--;
                        if (retryConfigCounter > 0) {
                            if (getActivity() != null && mRetryTextView != null)
                                mRetryTextView.setText(getActivity().getString(R.string.message_config_retry, retryConfigCounter));
                            if (mRetryTextView != null)
                                mRetryTextView.setVisibility(View.VISIBLE);
                        } else {
                            // When no machine name has been saved yet, the name is first resolved
                            // from the serial number and MAC address.
                            if (TextUtils.isEmpty(currentMachineName)) {
                                getPlayerNameBySNMAC(false, true);
                            } else {
                                executePlayerConfigGetProcess(false, true);
                            }
                        }
                    } finally {
                        if (retryConfigCounter > 0) {
                            mHandler.postDelayed(retryConfigCounterRunnable, TimeUnit.SECONDS.toMillis(1));
                        } else {
                            retryConfigCounter = 60;
                        }
                    }
                }
            };
        }
        return layout;
    }

    /**
     * Keeps the fetched config and media plan so onCreateView can rebuild the protected-channel
     * state after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_KEY_PLAYER_CONFIG, mPlayerConfig);
        outState.putSerializable(EXTRA_KEY_MEDIA_PLAN, mMediaPlanResult);
    }

    /**
     * OK starts a manual attempt with password verification. Configure opens the system settings.
     * Reboot first asks for confirmation, and the reboot happens in onPositiveButtonClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okTextView:
                executePlayerConfigGetProcess(true, false);
                break;
            case R.id.configureTextView:
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                break;
            case R.id.rebootImageBtn:
                DialogHelper.showQuestionDialog(getActivity(), DIALOG_ID_REBOOT_DEVICE, R.string.title_warning,
                        R.string.message_restart_player, this);
                break;
            default:
                net.dravavan.android.imsmediaplayer.common.utils.L.w("Unhandled onClick event for view id: " + v.getId());
                break;
        }
    }

    /**
     * Done on the machine name, server URL or password field works like OK. Returning true
     * consumes the action, and any other action returns false so default handling goes on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.machineNameEditText:
            case R.id.localServerUrlEditText:
            case R.id.passwordEditText:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    executePlayerConfigGetProcess(true, false);
                    return true;
                }
                break;
            default:
                net.dravavan.android.imsmediaplayer.common.utils.L.w("Unhandled onClick event for view id: " + v.getId());
                break;
        }
        return false;
    }

    /**
     * Passes the cancel on to the listener when one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnConfigDialogListener != null) {
            mOnConfigDialogListener.onCancelled();
        }
    }

    /**
     * Otto throws when an object that is not registered is unregistered, hence the catch. Removing
     * all handler callbacks stops the auto-start and countdown runnables from acting on a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + e.getMessage());
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A positive answer in a retry dialog repeats the failed request as a manual attempt. A
     * positive answer for the reboot question restarts the device.
     */
    @Override
    public void onPositiveButtonClick(int dialogId) {
        switch (dialogId) {
            case DIALOG_ID_GET_CONFIG:
                getPlayerConfig(true, false);
                break;
            case DIALOG_ID_GET_MEDIA_PLAN:
                getMediaPlanForChannel();
                break;
            case DIALOG_ID_CHECK_PASSWORD:
                sendPasswordCheckRequest();
                break;
            case DIALOG_ID_REBOOT_DEVICE:
                PlayerApp.getInstance().rebootDevice(false);
                break;
            default:
                net.dravavan.android.imsmediaplayer.common.utils.L.w("Unknown dialog id: " + dialogId);
                break;
        }
    }

    /**
     * A negative answer only closes the dialog, so no request is repeated and no timer is
     * restarted.
     */
    @Override
    public void onNegativeButtonClick(int dialogId) {
        switch (dialogId) {
            case DIALOG_ID_GET_CONFIG:
            case DIALOG_ID_GET_MEDIA_PLAN:
            case DIALOG_ID_CHECK_PASSWORD:
            case DIALOG_ID_REBOOT_DEVICE:
                break;
            default:
                net.dravavan.android.imsmediaplayer.common.utils.L.w("Unknown dialog id: " + dialogId);
                break;
        }
    }

    /**
     * Persists the beta flag and, in local-server mode, the URL and SSL choice. It then resets the
     * API client and picks a path: a password check, a quick start with the known config, or a new
     * fetch. Any exception is only logged, and nothing is shown to the user.
     */
    private void executePlayerConfigGetProcess(boolean toBeChannelPasswordVerified, boolean isRetry) {
        try {
            PreferencesManager.getInstance().setIsBeta(mIsBetaCheckbox.isChecked());
            PlayerConfigurationalData.getInstance().setIsBeta(mIsBetaCheckbox.isChecked());
            if (mLocalServerCheckBox.isChecked()) {
                // An empty URL in local-server mode shows a warning and stops before any request
                // is made, so an automatic retry that lands here schedules no further retry.
                if (TextUtils.isEmpty(mLocalServerUrlEditText.getText())) {
                    DialogHelper.showMessageDialog(getActivity(), R.string.title_warning, R.string.message_enter_server_url);
                    return;
                }
                if (mSSLCheckBox.isChecked()) {
                    Constants.HTTP_PREFIX = "https://";
                } else Constants.HTTP_PREFIX = "http://";
                PreferencesManager.getInstance().setServerUrl(mLocalServerUrlEditText.getText().toString().trim());
                PlayerConfigurationalDataBackUp.getInstance().setServerUrl(mLocalServerUrlEditText.getText().toString().trim());
                PreferencesManager.getInstance().setHTTPs(mSSLCheckBox.isChecked());
                PlayerConfigurationalDataBackUp.getInstance().setHTTPs(mSSLCheckBox.isChecked());
            }
            // The virtual directory is always stored as "/wcf", whichever server mode is selected.
            PreferencesManager.getInstance().setVirtualDir("/wcf");
            PlayerConfigurationalDataBackUp.getInstance().setVirtualDir("/wcf");
            // Rebuilds the API for the newly saved URL and prefix. The client must be fetched
            // again afterwards, or requests would still go to the old address.
            PlayerApp.getInstance().onServerUrlChange(new ServerUrlChangeEvent());// to reset the api
            mImsContentServer = PlayerApp.getInstance().getImsContentServer();
            if (mPlayerConfig != null) {
                net.dravavan.android.imsmediaplayer.common.utils.L.v("mMachineNameEditText.getText().toString() " + mMachineNameEditText.getText().toString() + " currentMachineName" + currentMachineName);
                // The trimmed field is compared ignoring case. For example, currentMachineName
                // "LOBBY1" and the field "lobby1 " count as the same player, so no new fetch is
                // made.
                if (mMachineNameEditText.getText() == null || mMachineNameEditText.getText().toString().trim().equalsIgnoreCase(currentMachineName)) {
                    if (toBeChannelPasswordVerified && mPlayerConfig.isChannelProtected()) {
                        sendPasswordCheckRequest(isRetry);
                    } else {
                        // Cancels the pending 60-second auto-start and posts it again with a 100
                        // ms delay, so a confirm without a password check starts playback almost
                        // at once.
                        if (startPlayRunnable != null) {
                            mHandler.removeCallbacks(startPlayRunnable);
                        }
                        mHandler.postDelayed(startPlayRunnable, TimeUnit.MILLISECONDS.toMillis(100));
                    }
                } else {
                    getPlayerConfig(toBeChannelPasswordVerified, isRetry);
                }
            } else {
                getPlayerConfig(toBeChannelPasswordVerified, isRetry);
            }
        } catch (Exception e) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in on executePlayerConfigGetProcess: " + e.getMessage());
            Logging.log("Error in executePlayerConfigGetProcess: " + e.getMessage(), this.getClass().getName());
        }
    }

    /**
     * Cancels and drops all three timer runnables and clears the retry text. After a config
     * response, no auto-start or countdown can fire any more.
     */
    private void removeRetriesRunnable() {
        if (retryConfigRunnable != null) {
            mHandler.removeCallbacks(retryConfigRunnable);
            retryConfigRunnable = null;
        }
        if (startPlayRunnable != null) {
            mHandler.removeCallbacks(startPlayRunnable);
            startPlayRunnable = null;
        }
        if (retryConfigCounterRunnable != null) {
            mHandler.removeCallbacks(retryConfigCounterRunnable);
            retryConfigCounterRunnable = null;
        }
        if (mRetryTextView != null)
            mRetryTextView.setText("");
    }

    /**
     * Asks the server for the config of the typed machine name, and sends along a player info
     * string made of the IP address, wlan0 MAC, eth0 MAC and "sn_" plus the serial, separated by
     * spaces. isRetry switches feedback from dialogs to the inline retry text.
     */
    private void getPlayerConfig(boolean toBeChannelPasswordVerified, boolean isRetry) {
        final String machineName = mMachineNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(machineName)) {
            DialogHelper.showMessageDialog(getActivity(), R.string.title_warning, R.string.message_enter_player_name);
            return;
        }
        if (!mProgressDialog.isDialogVisible() && !isRetry) {
            mProgressDialog.show(getChildFragmentManager(), null);
        }
        String playerInfo = NetworkUtils.getIPAddress(true) + " " + NetworkUtils.getMACAddress("wlan0") + " " + NetworkUtils.getMACAddress("eth0") + " sn_" + SystemUtils.getSerial(PlayerApp.getInstance());
        GetPlayerConfigRequestData requestData = new GetPlayerConfigRequestData(machineName, playerInfo);
        mImsContentServer.getPlayerConfig(requestData, new Callback<GetPlayerConfigResult>() {
            @Override
            public void success(GetPlayerConfigResult getPlayerConfigResult, Response response) {
                net.dravavan.android.imsmediaplayer.common.utils.L.d("success: " + getPlayerConfigResult);
                if (getActivity() == null) return;
                currentMachineName = machineName;
                removeRetriesRunnable();
                FileUtils.cleanLocalBackupFiles();
                clearMediaPlanAndRunningTasksOfLastPlayerID();
                PlayerApp.getInstance().getMediaQueue().clear();
                if (getPlayerConfigResult != null && getPlayerConfigResult.getConfigs() != null && !getPlayerConfigResult.getConfigs().isEmpty()) {
                    // Only the first config in the list is used.
                    mPlayerConfig = getPlayerConfigResult.getConfigs().get(0);
                    if (mPlayerConfig == null) {
                        if (!isRetry) {
                            mProgressDialog.dismissAllowingStateLoss();
                            DialogHelper.showMessageDialog(getActivity(), R.string.title_warning, R.string.message_player_config_not_found);
                        } else {
                            if (mRetryTextView != null && getActivity() != null) {
                                mRetryTextView.setText(getActivity().getString(R.string.message_player_config_not_found));
                                mRetryTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        return;
                    }
                    // A protected channel with verification requested locks the name field, shows
                    // the channel and password row, and loads the media plan. Configuration then
                    // finishes only in sendPasswordCheckRequest.
                    if (mPlayerConfig.isChannelProtected() && toBeChannelPasswordVerified) {
                        mMachineNameEditText.setEnabled(false);
                        mChannelNameEditText.setText(mPlayerConfig.getChannelName());
                        mPasswordLayout.setVisibility(View.VISIBLE);
                        mPasswordLayout.requestFocus();
                        getMediaPlanForChannel(isRetry);
                    } else {
                        // An unprotected channel, or one where verification was not requested, is
                        // accepted at once. The name, the first-run flag, the config backup and
                        // the player name are saved, and the app stage is updated only when it
                        // differs from the stored one.
                        PreferencesManager.getInstance().setMachineName(TextUtils.isEmpty(currentMachineName) ? "" : currentMachineName);
                        PreferencesManager.getInstance().setIsFirstRun(true);
                        PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
                        PlayerConfigurationalData.getInstance().setPlayerName(!TextUtils.isEmpty(currentMachineName) ? currentMachineName : "");
                        if (PreferencesManager.getInstance().getPlayerAppStage() != mPlayerConfig.getPlayerAppStage()) {
                            Utils.updatePlayerAppStatus(mPlayerConfig);
                        }
                        if (!isRetry) {
                            mProgressDialog.dismissAllowingStateLoss();
                        }
                        onConfigured();
                    }
                } else {
                    // No config list came back: the stored config is cleared, but the typed name
                    // is still saved as the machine name and player name.
                    net.dravavan.android.imsmediaplayer.common.utils.L.w("Player config not found!");
                    if (!isRetry) {
                        mProgressDialog.dismissAllowingStateLoss();
                    }
                    PlayerConfigBackFile.getInstance().setPlayerConfig(null);
                    mPlayerConfig = null;
                    PreferencesManager.getInstance().setIsFirstRun(true);
                    PreferencesManager.getInstance().setMachineName(TextUtils.isEmpty(machineName) ? "" : machineName);
                    PlayerConfigurationalData.getInstance().setPlayerName(!TextUtils.isEmpty(machineName) ? machineName : "");
                    if (!isRetry) {
                        DialogHelper.showMessageDialog(getActivity(), R.string.title_warning, R.string.message_player_config_not_found);
                    } else {
                        showRetryMessage(R.string.message_player_config_not_found, true, "white");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                net.dravavan.android.imsmediaplayer.common.utils.L.w("getPlayerConfig: " + error.getMessage(), error);
                // The config is cleared before the detach check, so the next confirm always
                // fetches again. A retry shows inline text and restarts the countdown after 5
                // seconds, while a manual attempt offers a retry dialog with DIALOG_ID_GET_CONFIG.
                mPlayerConfig = null;
                if (getActivity() == null) return;
                if (isRetry) {
                    showRetryMessage(error, R.string.message_error_loading_config_retry, true, "white");
                    mHandler.removeCallbacks(retryConfigRunnable);
                    mHandler.postDelayed(retryConfigRunnable, TimeUnit.SECONDS.toMillis(5));
                } else {
                    mProgressDialog.dismissAllowingStateLoss();
                    showRetryMessage(error, DIALOG_ID_GET_CONFIG, R.string.message_error_loading_config_retry);
                }
            }
        });

    }

    /**
     * Resets all app-wide playback state left by the previous player before a new config is used.
     * The executors' running tasks are interrupted through shutdownNow, and their static
     * references are dropped.
     */
    private void clearMediaPlanAndRunningTasksOfLastPlayerID() {
        //shutdown all media download tasks
        if (MediaDownloadService.mExecutorService != null) {
            MediaDownloadService.mExecutorService.shutdownNow();
            MediaDownloadService.mExecutorService = null;
        }
        if (MediaPlanUpdateService.mediaPlanExecutorService != null) {
            MediaPlanUpdateService.mediaPlanExecutorService.shutdownNow();
            MediaPlanUpdateService.mediaPlanExecutorService = null;
        }
        if (MediaPlanUpdateService.mOldAudioMediaPlan != null) {
            MediaPlanUpdateService.mOldAudioMediaPlan = null;
        }
        if (MediaPlanUpdateService.mOldMediaPlan != null) {
            MediaPlanUpdateService.mOldMediaPlan = null;
        }
        //clear db
        if (getActivity() != null) {
            // Media plan rows are deleted only when the query returns at least one row, and the
            // number of deleted rows is logged. The cursor is closed in both cases.
            Cursor cur = getActivity().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null);
            if (cur != null) {
                if (cur.getCount() > 0)
                    net.dravavan.android.imsmediaplayer.common.utils.L.d("Deleted " + getActivity().getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null) + " rows.");
                cur.close();
            }
        }
        PlayerApp.getInstance().setLastWebPageView(null);
        PlayerApp.getInstance().setDownloadStop(true);
        //clearQueue
        PlayerApp.getInstance().getMediaQueue().clear();
        //clear the files downloading progress
        PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks().clear();
        PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().clear();
        PlayerApp.getInstance().getRunningCiCPlayerSettings().clear();
        // The CiC widget settings are replaced with an empty list, the play index is reset to 0
        // and all services are stopped, so nothing from the old channel keeps playing or
        // downloading.
        CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(new ArrayList<>());
        PlayerApp.getInstance().getCurrentPlayIndex().set(0);
        //stop all running services
        PlayerApp.getInstance().stopAllServices();
        UIUtils.turnOffLed();
        net.dravavan.android.imsmediaplayer.common.utils.L.v("Clearing cache...");
        if (getActivity() != null)
            NetworkRecoveryManager.getInstance().resetNetworkRecoveryProcess();
    }

    /**
     * Loads the file count, duration and size for the protected channel shown while the password
     * is awaited. It needs mPlayerConfig for the channel id and machine application id, and it
     * resets the two audio channel flags first.
     */
    private void getMediaPlanForChannel(boolean isRetry) {
        if (mPlayerConfig == null) {
            net.dravavan.android.imsmediaplayer.common.utils.L.w("Player config not found!");
            return;
        }
        PlayerApp.getInstance().setTidalAudioChannel(false);
        PlayerApp.getInstance().setFryAudioChannel(false);
        if (!mProgressDialog.isDialogVisible() && !isRetry) {
            mProgressDialog.show(getChildFragmentManager(), null);
        }
        MediaPlanRequestData requestData = new MediaPlanRequestData(mPlayerConfig.getChannelId(), mPlayerConfig.getMachineApplicationId());
        mImsContentServer.getMediaPlanForChannel(requestData, new Callback<MediaPlanResult>() {
            @Override
            public void success(MediaPlanResult mediaPlanResult, Response response) {
                net.dravavan.android.imsmediaplayer.common.utils.L.d("success");
                if (getActivity() == null) return;
                mMediaPlanResult = mediaPlanResult;
                mProgressDialog.dismissAllowingStateLoss();
                updateChannelInfo(mediaPlanResult);
            }

            // The info views are set to not-available and a retry dialog is offered with
            // DIALOG_ID_GET_MEDIA_PLAN.
            @Override
            public void failure(RetrofitError error) {
                net.dravavan.android.imsmediaplayer.common.utils.L.w("getMediaPlanForChanel: " + error.getMessage(), error);
                mMediaPlanResult = null;
                clearChannelInfo();
                mProgressDialog.dismissAllowingStateLoss();
                showRetryMessage(error, DIALOG_ID_GET_MEDIA_PLAN, R.string.message_error_loading_media_plan_retry);
            }
        });
    }

    /**
     * No-argument overloads used by the retry dialog's positive button. They always run as manual
     * attempts.
     */
    private void getMediaPlanForChannel() {
        getMediaPlanForChannel(false);
    }

    private void sendPasswordCheckRequest() {
        sendPasswordCheckRequest(false);
    }

    /**
     * Checks the typed password for the config's channel. The password is sent exactly as typed,
     * without trimming. A missing config is fetched again with verification instead.
     */
    private void sendPasswordCheckRequest(boolean isRetry) {
        if (mPlayerConfig == null) {
            net.dravavan.android.imsmediaplayer.common.utils.L.w("Player config not found!");
            getPlayerConfig(true, false);
            return;
        }
        if (!mProgressDialog.isDialogVisible() && !isRetry) {
            mProgressDialog.show(getChildFragmentManager(), null);
        }
        long channelId = mPlayerConfig.getChannelId();
        String password = mPasswordEditText.getText().toString();
        AuthChannelRequestData requestData = new AuthChannelRequestData(channelId, password);
        mImsContentServer.authenticateChannel(requestData, new Callback<AuthChannelResult>() {
            @Override
            public void success(AuthChannelResult authChannelResult, Response response) {
                if (getActivity() == null) return;
                mProgressDialog.dismissAllowingStateLoss();
                // On acceptance, the machine name is taken from the config, not from the text
                // field. The pending auto-start is cancelled because onConfigured takes over.
                if (authChannelResult.isResult()) {
                    String machineName = mPlayerConfig.getMachineName();
                    PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
                    PreferencesManager.getInstance().setMachineName(machineName);
                    if (startPlayRunnable != null) {
                        mHandler.removeCallbacks(startPlayRunnable);
                    }
                    onConfigured();
                } else {
                    // A rejected password leaves the dialog open, puts the error on the field and
                    // moves the cursor to its end for correction.
                    mPasswordEditText.setError(getString(R.string.label_error_wrong_password));
                    mPasswordEditText.requestFocus();
                    mPasswordEditText.setSelection(mPasswordEditText.length());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                net.dravavan.android.imsmediaplayer.common.utils.L.w("authenticateChannel: " + error.getMessage(), error);
                mProgressDialog.dismissAllowingStateLoss();
                showRetryMessage(error, DIALOG_ID_CHECK_PASSWORD, R.string.message_error_loading_media_plan_retry);
            }
        });
    }

    /**
     * Resolves the machine name from the serial number and the MAC address: wlan0 when the network
     * type is wifi, otherwise eth0. It gives up with an inline message when no network type is
     * reported and the serial is empty, and schedules no retry in that case.
     */
    private void getPlayerNameBySNMAC(final boolean toBeChannelPasswordVerified, final boolean isRetry) {
        String interfaceType = NetworkUtils.getNetworkTypeName(PlayerApp.getInstance());
        boolean isWifi = interfaceType != null && interfaceType.equalsIgnoreCase("wifi");
        String macAddress = NetworkUtils.getMACAddress(isWifi ? "wlan0" : "eth0");
        if (TextUtils.isEmpty(interfaceType) && TextUtils.isEmpty(SystemUtils.getSerial(PlayerApp.getInstance()))) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("MAC and SN both are empty, no way to get player name from OMNI");
            showRetryMessage(R.string.message_device_recognised_by_omni, true, "white");
            return;
        }
        mImsContentHandlerServer.getPlayerNameBySNMAC(SystemUtils.getSerial(PlayerApp.getInstance()), macAddress, new Callback<String>() {
            @Override
            public void success(String playerName, Response response) {
                if (TextUtils.isEmpty(playerName)) {
                    showRetryMessage(R.string.message_device_recognised_by_omni, true, "white");
                } else {
                    if (mMachineNameEditText != null) {
                        mMachineNameEditText.setText(playerName);
                        mMachineNameEditText.setSelection(mMachineNameEditText.getText().length());
                    }
                    PreferencesManager.getInstance().setMachineName(playerName);
                    PlayerConfigurationalData.getInstance().setPlayerName(playerName);
                    executePlayerConfigGetProcess(toBeChannelPasswordVerified, isRetry);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure is shown inline and the countdown restarts after 5 seconds, so name
                // lookup is retried automatically.
                net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in getting player name: " + error.getCause());
                showRetryMessage(error, R.string.message_error_loading_player_name_retry, true, "white");
                mHandler.removeCallbacks(retryConfigRunnable);
                mHandler.postDelayed(retryConfigRunnable, TimeUnit.SECONDS.toMillis(5));
            }
        });
    }

    /**
     * A null plan leaves the views as they are, which is what happens when a restored state has no
     * media plan.
     */
    private void updateChannelInfo(MediaPlanResult mediaPlanResult) {
        if (mediaPlanResult == null) return;
        mFilesCountTextView.setText(getString(R.string.label_s_files, mediaPlanResult.getFilesCount()));
        mDurationTextView.setText(Utils.getFormattedDurationWithTitles(mediaPlanResult.getDuration()));
        mFilesSizeTextView.setText(Utils.getFormattedSize(mediaPlanResult.getFilesSize()));
    }

    private void clearChannelInfo() {
        mFilesCountTextView.setText(R.string.label_not_available);
        mDurationTextView.setText(R.string.label_not_available);
        mFilesSizeTextView.setText(R.string.label_not_available);
    }

    /**
     * The dialog is dismissed and the listener called only when a listener is set; without one,
     * the dialog stays open.
     */
    private void onConfigured() {
        if (mOnConfigDialogListener != null) {
            dismissAllowingStateLoss();
            mOnConfigDialogListener.onConfigured();
        }
    }

    /**
     * Inline-only overload. Callers here always pass true for isRetry, so the dialog id 0 is never
     * used.
     */
    private void showRetryMessage(int messageResId, boolean isRetry, String messageColor) {
        showRetryMessage(null, 0, messageResId, isRetry, messageColor);
    }

    private void showRetryMessage(RetrofitError error, int messageResId, boolean isRetry, String messageColor) {
        showRetryMessage(error, 0, messageResId, isRetry, messageColor);

    }

    /**
     * Dialog overload used for manual attempts, with the default color.
     */
    private void showRetryMessage(RetrofitError error, int dialogId, int messageResId) {
        showRetryMessage(error, dialogId, messageResId, false, null);
    }

    /**
     * In retry mode the message is shown inline, wrapped in a font tag with the given color, white
     * by default. Otherwise a retry dialog is shown with dialogId, and its positive button repeats
     * the request. A NoConnectivityException cause replaces the message with the no-internet text
     * in both modes.
     */
    private void showRetryMessage(RetrofitError error, int dialogId, int messageResId, boolean isRetry, String messageColor) {
        if (TextUtils.isEmpty(messageColor)) messageColor = "white";
        if (isRetry) {
            if (mRetryTextView != null && getActivity() != null) {
                mRetryTextView.setText(Html.fromHtml("<font color=" + messageColor + ">" + getActivity().getString((error != null && error.getCause() != null && error.getCause() instanceof NoConnectivityException)
                        ? R.string.message_no_internet : messageResId) + "</font>"));
                mRetryTextView.setVisibility(View.VISIBLE);
            }
        } else if (getActivity() != null) {
            DialogHelper.showRetryDialog(getActivity(), dialogId, R.string.title_warning,
                    (error != null && error.getCause() != null && error.getCause() instanceof NoConnectivityException) ? R.string.message_check_internet_connection : messageResId, this);
        }
    }

    /**
     * Must be set before a confirm succeeds, since onConfigured and onCancel do nothing without a
     * listener.
     */
    public void setOnConfigDialogListener(OnConfigDialogListener listener) {
        this.mOnConfigDialogListener = listener;
    }

    @Subscribe
    public void onConnectionChange(ConnectionChangeEvent connectionChangeEvent) {

    }

    @Subscribe
    public void onPlayerConfigUpdate(PlayerConfigUpdateEvent playerConfigUpdateEvent) {

    }

    /**
     * onConfigured is called after a config or password is accepted and the dialog is dismissed;
     * onCancelled is called from onCancel.
     */
    public interface OnConfigDialogListener {
        void onConfigured();

        void onCancelled();
    }
}
