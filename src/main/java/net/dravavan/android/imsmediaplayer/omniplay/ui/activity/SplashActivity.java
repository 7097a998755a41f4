/*
 * Runs the player's startup chain before handing over to PlayerActivity. After the storage
 * permission step, startApp resolves the player name and waits briefly for a network. getPC then
 * fetches the player config, falling back to the cached copy. When auto update is enabled, the app
 * checks a version file, downloads the APK on a worker thread and installs it by a device-specific
 * route while a 30-minute reboot timer runs. Every path that does not install an update meets in
 * checkLocalNetworkAndServerConnection, which reports network or server trouble, lets
 * getTidalSession fetch a session for audio channels, and ends in setDefaultContentView, which
 * starts the renderer loader, the reports and the background services. The steps hand off through
 * delayed posts on mHandler, the stored onCreate bundle, static retry counters and bus events, and
 * a missing config at any point diverts to ConfigDialogFragment.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.exception.NoConnectivityException;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DravavanOnlineRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DravavanOnlineResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.DialogHelper;
import net.dravavan.android.imsmediaplayer.common.ui.dialog.OnDialogListener;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.AutoDatetimeSettingChangedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.CheckApplicationUpdateEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigUpdateEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ServerUrlChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.model.UpdateInfo;
import net.dravavan.android.imsmediaplayer.omniplay.network.UpdateServer;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;
import net.dravavan.android.imsmediaplayer.omniplay.service.AssetSaveService;
import net.dravavan.android.imsmediaplayer.omniplay.service.HeartbeatService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.service.PlayerConfigUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.dialog.ConfigDialogFragment;
import net.dravavan.android.imsmediaplayer.omniplay.utils.AppUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.TidalSessionGet;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The config dialog reports back through onConfigured and onCancelled, so every
 * showConfigDialogFragment call binds this activity as its listener.
 */
public class SplashActivity extends FragmentActivity implements ConfigDialogFragment.OnConfigDialogListener {

	public static final String KEY_EXTRA_IS_AFTER_CRASH = "KEY_EXTRA_AFTER_CRASH";
	/**
	 * Boolean intent extra read by startApp; when true, the network wait and config fetch are
	 * skipped, reset state is set in PlayerApp and the config dialog is shown instead.
	 */
	public static final String IS_RESET_PLAYER="IS_RESET_PLAYER";

	/**
	 * Passed with the downloaded APK path to startPhilipsAppUpdate, naming this activity to that
	 * update routine.
	 */
	private static final String ACTIVITY_PATH = "net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity";

	/**
	 * Result keys dispatched by the switch in postProgress; that switch compares string contents,
	 * so the keys only need distinct values.
	 */
	private final static String APP_INSTALLING = "APP_INSTALLING";
	private final static String APP_INSTALLING_FAILED = "APP_INSTALLING_FAILED";
	private final static String APP_DOWNLOADING = "APP_DOWNLOADING";
	private final static String APP_DOWNLOADING_FAILED = "APP_DOWNLOADING_FAILED";

	/** Request code of the renderer activity */
	private static final int REQUEST_CODE_RENDERED = 100;

	/** Request code to check internal storage write permission.*/
	private static final int REQUEST_CODE_INTERNAL_STORAGE = 101;

	/**
	 * Fragment tag that lets showConfigDialogFragment find a dialog already on screen and re-bind
	 * it instead of adding a second one.
	 */
	private static final String TAG_PLAYER_CONFIG = "TAG_PLAYER_CONFIG";
	/**
	 * 30 minutes, i.e. 1,800,000 ms. The timer is armed when an APK download starts and cleared by
	 * removeAppUpdateRetryRunnableAndStartPlayer; if it is still pending when the time runs out,
	 * it reports an install failure and reboots.
	 */
	private static final long FORCE_REBOOT_TIMEOUT = TimeUnit.MINUTES.toMillis(30);
	private ProgressBar mProgressBar;
	/**
	 * Set in onPause and cleared in onResume; while it is true, setDefaultContentView returns
	 * before doing any view or service work.
	 */
	private boolean isActivityPaused;
	private TextView mPleaseWaitTextView;
	private ExecutorService mExecutorService;
	private TextView mProgressTextView;
	private AlarmManager mAlarmManager;
	/**
	 * Kept apart from mHandler so startApp can clear every pending retry with
	 * removeCallbacksAndMessages(null) without also cancelling the delayed steps queued on
	 * mHandler.
	 */
	private final Handler mNetworkConnectionCheckHandler = new Handler();
	/**
	 * Created with the activity on the main thread, so everything posted here, including the
	 * install step and the reboot timers, runs on the UI thread. Removing a Runnable cancels only
	 * posts of that same instance.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Bundle from onCreate, kept for later steps. It is null on a fresh start, which makes
	 * setDefaultContentView open RendererLoaderActivity instead of checking the cached config
	 * directly.
	 */
	private Bundle savedInstanceState;
	/**
	 * Static, so it survives across SplashActivity instances in one process. It starts at 5, so a
	 * first startApp on an offline device retries at 2, 4, 6, 8 and 10 seconds and then calls
	 * getPC anyway; later paths set it to 15.
	 */
	private static int networkCheckCounter = 5;
	/**
	 * Removing its own pending posts first means several startPlayerActivityAndClose calls within
	 * the one-second delay launch PlayerActivity only once.
	 */
	private final Runnable mStartPlayerRunnable = new Runnable() {

		@Override
		public void run() {
			mHandler.removeCallbacks(mStartPlayerRunnable);
			L.v("Start player activity >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
			// Any activity still registered as player info provider is finished and the reference
			// cleared before a new PlayerActivity starts.
			if (PlayerApp.getInstance().getPlayerInfoProvider() != null) {
				PlayerApp.getInstance().getPlayerInfoProvider().finishActivity();
				PlayerApp.getInstance().setPlayerInfoProvider(null);
			}
			PlayerActivity.startActivity(SplashActivity.this);
			// The splash is closed so it does not stay under the player in the back stack.
			finish();
		}
	};

	/**
	 * Re-runs checkForUpdate on the main thread. onUpdateInfoFailure posts it 3 seconds after a
	 * failed version query, and every path that ends the update check removes it.
	 */
	private Runnable mAttemptingApplicaionUpdateRunnable;
	private String playerName;
	/**
	 * Static budget for version-file queries. onUpdateInfoFailure decrements before testing, so
	 * the first three failures leave 3, 2 and 1 and each retries; the fourth leaves 0 and gives
	 * up, for at most four queries per process.
	 */
	private static int appUpdateCounter = 4;
	/**
	 * Set by onActivityResult and consumed in onPostResume, which moves checkForCachedConfig to
	 * after the activity has resumed.
	 */
	private boolean mCheckForCachedConfig = false;

	private final BroadcastReceiver mReceiver = null;
	/**
	 * Replaced by a fresh executor whenever an offline poll starts, and shut down by
	 * appStartInUIThread.
	 */
	private ScheduledExecutorService networkCheckExecutorService = Executors.newSingleThreadScheduledExecutor();

	/**
	 * Reports an install failure with isReboot true, so rebootingPlayer shows the failure text and
	 * reboots 15 seconds later.
	 */
	private final Runnable mForceRebootRunnable = new Runnable() {
		@Override
		public void run() {
			postProgress(APP_INSTALLING_FAILED, true);
		}
	};// forces a reboot in case the app update process does not finish

	/**
	 * Launches a HOME intent while this component is explicitly enabled, then returns the
	 * component to its manifest default state. FLAG_ACTIVITY_NEW_TASK is required because the
	 * given context need not be an activity.
	 */
	public static void resetPreferredLauncherAndOpenChooser(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, SplashActivity.class);
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		Intent selector = new Intent(Intent.ACTION_MAIN);
		selector.addCategory(Intent.CATEGORY_HOME);
		selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(selector);

		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				PackageManager.DONT_KILL_APP);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.v("SplashActivity Created.");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		Logging.log("SplashActivity Created", getClass().getName());

		this.savedInstanceState = savedInstanceState;
		PlayerApp.getInstance().setFont(Typeface.createFromAsset(getAssets(), "fonts/OpenSansRegular.ttf"));
		PlayerApp.getInstance().getBus().register(this);

		UIUtils.setRealDeviceWidthAndHeight(this);

		// The runnable captures this method's savedInstanceState parameter rather than the field;
		// both hold the same bundle.
		this.mAttemptingApplicaionUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				checkForUpdate(savedInstanceState);
			}
		};

		// if any pending runnable present for app reset
		if (PlayerApp.getInstance().getAppRestartRunnable() != null) {
			PlayerApp.getInstance().getAppGlobalHandler().removeCallbacks(PlayerApp.getInstance().getAppRestartRunnable());
			PlayerApp.getInstance().setAppRestartRunnable(null);
		}
		askForStoragePermission();
	}

	/**
	 * Picks the delay before setDefaultContentView. Only content type "A", in any case, takes the
	 * audio path. FRY channels start at once. TidalSessionGet channels that have a connection and
	 * both licence fields set fetch a session after timeout ms, and wait 30 seconds behind an
	 * error screen if none comes back. All other channels, and any exception, start at once.
	 */
	private void getTidalSession(final PlayerConfig playerConfig, final Bundle savedInstanceState, long timeout) {
		try {
			if (playerConfig != null && playerConfig.getContentType() != null &&
					playerConfig.getContentType().equalsIgnoreCase("A")) {
						if(AppUtils.isChannelFRY(this)){
							Logging.log("channel is fry type, starting player",getClass().getName());
							startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
						}else {
							if (NetworkUtils.isConnected(SplashActivity.this) && AppUtils.isChannelTidal(SplashActivity.this)
									&& !TextUtils.isEmpty(playerConfig.getLicenceUserName())
									&& !TextUtils.isEmpty(playerConfig.getLicencePassword())
							) {
								Logging.log("channel is tidal audio type, trying to get tidal session", getClass().getName());
								// timeout is 30 seconds when the server reported itself offline,
								// which keeps that message on screen before the session request
								// runs.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										TidalSessionGet tidalSessionGet = new TidalSessionGet();
										tidalSessionGet.setOnTidalSessionListener((TidalSessionResult tidalSessionResult) -> {
											if (tidalSessionResult == null) {
												Logging.log("tidal session null", getClass().getName());
												if (playerConfig.isPortrait()) {
													UIUtils.displayScreenMessage(R.drawable.bnr_default_port, R.drawable.ic_flag, R.string.label_invalid_tidal_configuration, R.string.label_contact_dravavan_administrator, false, SplashActivity.this, playerConfig.isPortrait(), R.id.rootLayout, false);
												} else {
													UIUtils.displayScreenMessage(R.drawable.bnr_default, R.drawable.ic_flag, R.string.label_invalid_tidal_configuration, R.string.label_contact_dravavan_administrator, false, SplashActivity.this, playerConfig.isPortrait(), R.id.rootLayout, false);
												}
												// The 30-second delay keeps the
												// invalid-configuration message visible, because
												// setDefaultContentView resets the layout.
												startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(30));
											} else {
												startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
											}
										});
										tidalSessionGet.execute();
									}
								}, timeout);
							} else {
								Logging.log("channel is audio but not tidal, starting player", getClass().getName());
								startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
							}
						}
			} else {
				Logging.log("channel is video type, starting player", getClass().getName());
				startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
			}
		} catch (Exception e) {
			L.v("Error in getting tidal session: " + e.getMessage());
			Logging.log("Error in getting tidal session:" + e.getMessage(), getClass().getName());
			startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
		}
	}

	/**
	 * Runs once a config is known and no update is in progress. Without a cached config it shows
	 * the config dialog. Offline, it shows a no-network screen and polls. Online, it asks the
	 * content server whether it is reachable and passes the answer on to getTidalSession as a 0-
	 * or 30-second delay. Any exception starts the player at once.
	 */
	private void checkLocalNetworkAndServerConnection(final Bundle savedInstanceState) {
		try {
			// Budget for the poll below: the first tick at 0 s turns 15 into 14, ticks every 2 s
			// bring it to 0 at 28 s, and the tick at 30 s starts the app even if still offline,
			// matching the 30-second message.
			networkCheckCounter = 15;
			final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
			if (playerConfig != null) {

				if (!NetworkUtils.isConnected(this)) {
					Logging.log("No network, player will start in 30 sec", this.getClass().getName());
					if (playerConfig.isPortrait()) {
						UIUtils.displayScreenMessage(R.drawable.bnr_no_network_port, R.drawable.ic_nonetwork, R.string.text_head_no_network_connection_port, R.string.text_ensure_that_the_network_is_connected_port, true, this, playerConfig.isPortrait(), R.id.rootLayout, false);
					} else {
						UIUtils.displayScreenMessage(R.drawable.bnr_no_network, R.drawable.ic_nonetwork, R.string.text_head_no_network_connection, R.string.text_ensure_that_the_network_is_connected, true, this, playerConfig.isPortrait(), R.id.rootLayout, false);
					}

					// Any earlier poll is stopped first, so only one polling task runs at a time.
					if (networkCheckExecutorService != null) {
						networkCheckExecutorService.shutdownNow();
						networkCheckExecutorService = null;
					}
					networkCheckExecutorService = Executors.newSingleThreadScheduledExecutor();
					// This task runs on the executor thread, so it reaches the UI only through
					// appStartInUIThread. It keeps firing until that call shuts the executor down.
					networkCheckExecutorService.scheduleAtFixedRate(new Runnable() {
						@Override
						public void run() {
							try {
								if (!NetworkUtils.isConnected(SplashActivity.this) && networkCheckCounter > 0) {
									L.v("network is still not available, will try after 1 sec, total retry left: " + networkCheckCounter);
									networkCheckCounter--;
								} else {
									L.v("Either network gets connected or max tries reached, going to start app now.");
									appStartInUIThread();
								}
							} catch (Exception e) {
								L.v("Error in checking network connection: " + e.getMessage());
								Logging.log("Error in checking network connection:  " + e.getMessage(), getClass().getName());
								L.v("Going to start app");
								appStartInUIThread();
							}
						}
					}, 0, 2, TimeUnit.SECONDS);
				} else {
					PlayerApp.getInstance().getImsContentServer().isDravavanOnline(new DravavanOnlineRequestData(), new Callback<DravavanOnlineResult>() {
						@Override
						public void success(DravavanOnlineResult dravavanOnlineResult, Response response) {
							// Only an explicit offline answer shows the message; a null result is
							// treated as online.
							if (dravavanOnlineResult != null && !dravavanOnlineResult.isDravavanOnline()) {
								Logging.log("Acmecast server is not connected", getClass().getName());
								if (playerConfig != null && playerConfig.isPortrait()) {
									UIUtils.displayScreenMessage(R.drawable.bnr_no_server_con_port, R.drawable.ic_nodatabeat, R.string.text_head_no_dravavan_server_connection_port, R.string.text_cannot_to_the_databeatomni_server_port, true, SplashActivity.this, playerConfig.isPortrait(), R.id.rootLayout, false);
								} else {
									UIUtils.displayScreenMessage(R.drawable.bnr_no_server_con, R.drawable.ic_nodatabeat, R.string.text_head_no_dravavan_server_connection, R.string.text_cannot_to_the_databeatomni_server, true, SplashActivity.this, playerConfig.isPortrait(), R.id.rootLayout, false);
								}
								getTidalSession(playerConfig, savedInstanceState, TimeUnit.SECONDS.toMillis(30));
							} else {
								Logging.log("Acmecast server is connected", getClass().getName());
								getTidalSession(playerConfig, savedInstanceState, TimeUnit.SECONDS.toMillis(0));
							}

						}

						@Override
						public void failure(RetrofitError error) {
							L.v("Error in getting acmecast online status: " + error);
							Logging.log("Error in getting acmecast online status: " + error, getClass().getName());
							// A failed status query is treated like an online server, and start-up
							// continues without delay.
							getTidalSession(playerConfig, savedInstanceState, TimeUnit.SECONDS.toMillis(0));
						}
					});
				}
			} else {
				Logging.log("Player config not found", getClass().getName());
				// Hides the busy indicators so the config dialog is not shown over a spinner.
				if (mProgressBar != null) {
					mProgressBar.setVisibility(View.INVISIBLE);
				}
				findViewById(R.id.pleaseWaitTextView).setVisibility(View.INVISIBLE);
				showConfigDialogFragment();
			}
		} catch (Exception e) {
			L.v("Error in checking local network and server connection : " + e.getMessage());

			L.v("Going to start player..");
			Logging.log("Error in checking local network and server connection, restarting player", getClass().getName());
			// Any exception in this check starts the player at once rather than leaving the device
			// on the splash screen.
			startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
		}

	}

	/**
	 * Called from the poll executor's thread. The executor is shut down on the UI thread, and
	 * startAppTimeout then uses the stored onCreate bundle.
	 */
	private void appStartInUIThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				L.v("Shutting down the network check service");
				if (networkCheckExecutorService != null) {
					networkCheckExecutorService.shutdownNow();
					networkCheckExecutorService = null;
				}
				startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
			}
		});
	}

	/**
	 * Posts setDefaultContentView on mHandler after timeout ms. Even a timeout of 0 queues the
	 * step, so the caller returns before it runs.
	 */
	private void startAppTimeout(final Bundle savedInstanceState, long timeout) {

		L.v("startAppTimeout: timeout" + timeout);
		Logging.log("startAppTimeout: timeout" + timeout, getClass().getName());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setDefaultContentView(savedInstanceState);
			}
		}, timeout);
	}

	/**
	 * Last startup step. It resets the splash layout, which also removes any screen message or
	 * install view, and shows the machine name and version. It then either diverts to the config
	 * dialog or starts the renderer loader, the pending reports, a heartbeat and the background
	 * services.
	 */
	private void setDefaultContentView(Bundle savedInstanceState) {
		L.v("Step 6");
		setContentView(R.layout.activity_splash);
		Logging.log("setting content view", getClass().getName());
		if (isActivityPaused) {
			Logging.log("isActivityPaused", getClass().getName());
			return;
		}//don't change UI in on pause

		mPleaseWaitTextView = (TextView) findViewById(R.id.pleaseWaitTextView);

		String machineName = PreferencesManager.getInstance().getMachineName();
		// For a version name of 1.2, this stores "v1.2" and shows it under the machine name.
		String versionName = String.format("v%s", UIUtils.getPlayerAppVersion());
		PreferencesManager.getInstance().setMachineVersion(versionName);
		((TextView) findViewById(R.id.versionTextView)).setText(String.format("%s\n%s", machineName, versionName));

		if (mProgressBar == null) {
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		}

		PlayerConfig pc=PlayerConfigBackFile.getInstance().getPlayerConfig();
		// audio content needs the required certificates
		if (pc != null && pc.getContentType() != null &&
				pc.getContentType().equalsIgnoreCase("A")) {
			Utils.getAllRequiredCertificate();
		}
		// Show config dialog
		if (pc == null) {
				L.w("Player config not found.");
				Logging.log("Player config not found.", getClass().getName());
				mProgressBar.setVisibility(View.INVISIBLE);
				mPleaseWaitTextView.setVisibility(View.INVISIBLE);
				showConfigDialogFragment();
			return;
		}

		// A fresh start goes through RendererLoaderActivity, whose result sets
		// mCheckForCachedConfig so that onPostResume calls checkForCachedConfig. A restored
		// activity checks the cached config directly.
		if (savedInstanceState == null) {
			Intent rendererLoaderIntent = new Intent(SplashActivity.this, RendererLoaderActivity.class);
			startActivityForResult(rendererLoaderIntent, REQUEST_CODE_RENDERED);
		} else {
			Logging.log("checkForCachedConfig", getClass().getName());
			checkForCachedConfig();
		}

		// Each report flag is cleared before its report is sent, so one set flag produces at most
		// one report.
		if (PreferencesManager.getInstance().isReportAfterRestart()) {
			PreferencesManager.getInstance().setIsReportAfterRestart(false);
			PlayerApp.getInstance().sendCommandReport("restart");
		}

		if (PreferencesManager.getInstance().isReportChannel()) {
			PreferencesManager.getInstance().setReportChannel(false);
			PlayerApp.getInstance().sendCommandReport("channelchange");
		}

		// The version report names the channel: "beta" when isBeta is set, otherwise "production".
		if (PreferencesManager.getInstance().isReportVersion()) {
			PreferencesManager.getInstance().setIsReportVersion(false);
			if (PreferencesManager.getInstance().isBeta()) {
				PlayerApp.getInstance().sendCommandReport("beta");
			} else {
				PlayerApp.getInstance().sendCommandReport("production");
			}

		}

		if (PreferencesManager.getInstance().isReportAfterReboot()) {
			PreferencesManager.getInstance().setIsReportAfterReboot(false);
			PlayerApp.getInstance().sendCommandReport("reboot");
		}

		Logging.log("Sending HB", getClass().getName());
		sendHeartBeat(); //send HB as soon as it launches

		Logging.log("Invoking Media plan along with location and screen designs services", getClass().getName());
		// These extras ask MediaPlanUpdateService to also run the location and screen design
		// updates; the keys must match the service's spelling exactly.
		Intent updateMediaPlanServiceIntent = new Intent(this, MediaPlanUpdateService.class);
		updateMediaPlanServiceIntent.putExtra("INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO", true);
		updateMediaPlanServiceIntent.putExtra("INTENT_IS_SCEEN_DESIGNS_SERVICE_INVOKE_ALSO", true);
		startService(updateMediaPlanServiceIntent);

		Logging.log("Reporting asset", getClass().getName());
		startService(new Intent(this, AssetSaveService.class)); //report asset

		Logging.log("update sleep status", getClass().getName());
		DravavanApiUtil.reportMachineAttribute(10013, "0");

	}


	/**
	 * IS_ON_DEMAND marks the heartbeat as requested now. It is sent at launch, when an update is
	 * found, when installing starts and when an update fails.
	 */
	void sendHeartBeat() {
		Intent heartbeatIntent = new Intent(SplashActivity.this, HeartbeatService.class);
		heartbeatIntent.putExtra("IS_ON_DEMAND", true);
		startService(heartbeatIntent);
	}


	/**
	 * Only the storage request reaches here, and only the first result is read. Granted or unknown
	 * results, devices below Android M and any exception all continue with startApp. A denial with
	 * rationale asks again, so the request repeats until the permission is granted or permanently
	 * refused. A permanent denial offers the app settings or exiting.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			L.v("Permission: " + permissions[0] + "was " + grantResults[0]);
			Logging.log("Permission granted", getClass().getName());
			startApp();
		} else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					if (shouldShowRequestPermissionRationale(permissions[0])) {
						Logging.log("Again ask for permission", getClass().getName());
						askForStoragePermission();
					} else {
						Logging.log("showing permission popup", getClass().getName());
						//code for deny from Settings
						DialogHelper.showQuestionDialog(SplashActivity.this, 1212, "Message", "Write internal storage permission is necessary for the app. Click the 'App Settings' below to go to the app info and allow it\nAnd then please restart the app.", "App Settings", "Exit App", new OnDialogListener() {
							@Override
							public void onPositiveButtonClick(int tag) {
								try {
									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromParts("package", getPackageName(), null);
									intent.setData(uri);
									startActivity(intent);
								} catch (Exception e) {
									L.v("Error in opening the app setting: " + e.getMessage());
								}
							}

							@Override
							public void onNegativeButtonClick(int tag) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						});
					}
				} catch (Exception e) {
					L.v("Error in asking permission: " + e.getMessage());
					Logging.log("Error in asking permission: " + e.getMessage(), getClass().getName());
					startApp();
				}
			} else {
				startApp();
			}
		} else
			startApp();
	}

	/**
	 * Both the stored file and the in-memory copy are cleared, so later null checks on
	 * PlayerConfigBackFile lead to the config dialog rather than to a stale config.
	 */
	private void delPCFromLocalAndShowPIDScreen() {
		FileUtils.deletePlayerConfig();
		PlayerConfigBackFile.getInstance().setPlayerConfig(null);
		showConfigDialogFragment();
	}

	/**
	 * Resolves the player name and waits for a network before fetching the config. Without a name
	 * it shows the config dialog. With the reset extra it sets reset state and shows the dialog
	 * instead.
	 */
	private void startApp() {
		if (mProgressBar == null) mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().getBoolean(IS_RESET_PLAYER,false)){
			Logging.log("Player is being reset, showing config screen", getClass().getName());
			getIntent().getExtras().putBoolean(IS_RESET_PLAYER,false);
			mProgressBar.setVisibility(View.INVISIBLE);
			PlayerApp.getInstance().setAfterReset(true);
			PlayerApp.getInstance().setDeviceLocked(false);
			PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
			showConfigDialogFragment();
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);

		// Falls back from preferences to PlayerConfigurationalData to the legacy backup file; see
		// getPlayerName.
		String pName = getPlayerName();
		if (!TextUtils.isEmpty(pName)) {
			Logging.log("Player name found, going to get player config", getClass().getName());
			PreferencesManager.getInstance().setMachineName(pName);
			// While offline, each attempt spends one unit of networkCheckCounter and retries in 2
			// seconds; once the counter reaches 0, the fetch runs regardless of connectivity.
			if (!NetworkUtils.isConnected(SplashActivity.this) && networkCheckCounter > 0) {//check internet connection before starting player
				networkCheckCounter--;
				// Clearing the handler first keeps only one retry pending, even if startApp has
				// been entered from another path in the meantime.
				mNetworkConnectionCheckHandler.removeCallbacksAndMessages(null);
				mNetworkConnectionCheckHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						L.v("Network is not connected, will try after 1 sec");
						startApp();
					}
				}, TimeUnit.SECONDS.toMillis(2));
			} else {
				// Refills the shared counter before the fetch.
				networkCheckCounter = 15;
				getPC(pName);
			}
		} else {
			showConfigDialogFragment();
		}
	}

	/**
	 * Asks the content server for this machine's config, sending the name together with
	 * getMacAndIP. On success, the last config in the list is cached and becomes current; on
	 * failure, the cached config is used. Either way, the next step is the auto-update flow when
	 * enabled, otherwise checkLocalNetworkAndServerConnection. No config at all resets to the
	 * config dialog.
	 */
	private void getPC(String machineName) {
		GetPlayerConfigRequestData requestData = new GetPlayerConfigRequestData(machineName, Utils.getMacAndIP());
		PlayerApp.getInstance().getImsContentServer().getPlayerConfig(requestData, new Callback<GetPlayerConfigResult>() {
			@Override
			public void success(GetPlayerConfigResult result, Response response) {
				if (result == null || result.getConfigs() == null || result.getConfigs().isEmpty()) {
					L.w("No player config found!");
					Logging.log("1: No config found, going to display config screen", getClass().getName());
					delPCFromLocalAndShowPIDScreen();
				} else {
					// With three configs returned, index 2, the last one, is used.
					PlayerConfig playerConfig = result.getConfigs().get(result.getConfigs().size() - 1);

					if (playerConfig == null) {
						L.w("No player config found!");
						Logging.log("2: No config found, going to display config screen", getClass().getName());
						delPCFromLocalAndShowPIDScreen();
						return;
					}
					PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
					// The app stage from the server is applied only when it differs from the
					// stored one.
					if (PreferencesManager.getInstance().getPlayerAppStage() != playerConfig.getPlayerAppStage()) {
						Utils.updatePlayerAppStatus(playerConfig);
					}
					if (playerConfig.isAutoAppUpdate()) {
						// check for update and install updates
						L.v("Auto app update is enabled, going to update app if available");
						Logging.log("Auto app update is enabled, going to update app if available", getClass().getName());
						executeApplicationUpdateProcess();
					} else {
						L.v("Auto app update is disabled, going to start player");
						Logging.log("Auto app update is disabled, going to start player", getClass().getName());
						checkLocalNetworkAndServerConnection(savedInstanceState);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				L.v("Error in getting player config : " + error.getMessage());
				L.v("Trying to read player config from local");
				Logging.log("Error in getting player config.", getClass().getName());
				Logging.log("Trying to read player config from local", getClass().getName());
				final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
				if (playerConfig == null) {
					L.w("No player config found!");
					Logging.log("No config found, going to display config screen", getClass().getName());
					delPCFromLocalAndShowPIDScreen();
				} else {
					// After a failure, the update is tried only when the error has a cause other
					// than NoConnectivityException, e.g. a server or timeout error. A missing
					// connection, or an error without a cause, goes straight to the network check.
					if (playerConfig.isAutoAppUpdate() && error.getCause() != null && !(error.getCause() instanceof NoConnectivityException)) {
						// check for update and install updates
						L.v("Auto app update is enabled, going to update app if available");
						Logging.log("Auto app update is enabled, going to update app if available", getClass().getName());
						executeApplicationUpdateProcess();
					} else {
						L.v("Auto app update is disabled, going to start player");
						Logging.log("Auto app update is disabled, going to start player", getClass().getName());
						checkLocalNetworkAndServerConnection(savedInstanceState);
					}
				}
			}
		});
	}

	/**
	 * Stamps the attempt time and increments the persisted failure count, e.g. 1 becomes 2. A
	 * later up-to-date result in onUpdateInfoSuccess resets the count to 0, so each started
	 * download counts until the version is current.
	 */
	void updateAppUpdateAttemptCounter() {
		PreferencesManager.getInstance().setLastAppUpdateAttemptTime(System.currentTimeMillis());
		int count = PreferencesManager.getInstance().getAppUpdateFailedAttemptCount();
		L.v("App update status info : before appUpdateFailedAttemptCount: " + count);
		Logging.log("App update status info : before appUpdateFailedAttemptCount: " + count, getClass().getName());
		PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(++count);
		L.v("App update status info : after appUpdateFailedAttemptCount: " + count);
		Logging.log("App update status info : after appUpdateFailedAttemptCount: " + count, getClass().getName());

	}

	/**
	 * True when any install route exists: either of the two device platforms, running as a system
	 * app, or root. Evaluation stops at the first true check.
	 */
	private boolean isDeviceAllowsInstallAppUpdate() {
		return PlayerApp.getInstance().isAppRunInPhilips()
				|| PlayerApp.getInstance().isAppRunInQbic()
				|| SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", SplashActivity.this)
				|| SystemUtils.isRooted();
	}

	/**
	 * Limits update attempts to three per calendar day. A last attempt time of 0 or less means no
	 * attempt was ever made. A count above 0 from an earlier day is reset: with a count of 3 at
	 * 23:50 yesterday and the time now 00:10, there is 1 day between the two midnights, so the
	 * count becomes 0. Counts 0, 1 and 2 try the update; 3 or more skip to the network check until
	 * the day changes. Math.abs also resets the count when the clock has moved back past midnight.
	 */
	private void executeApplicationUpdateProcess() {
		try {
			if (isDeviceAllowsInstallAppUpdate()) {
				long lastAppUpdateAttemptTime = PreferencesManager.getInstance().getLastAppUpdateAttemptTime();
				if (lastAppUpdateAttemptTime <= 0) {
					L.v("App update status info :  lastAppUpdateAttemptTime: 0");
					Logging.log("App update status info :  lastAppUpdateAttemptTime: 0", getClass().getName());
					startAppUpdateProcess();
				} else {
					int count = PreferencesManager.getInstance().getAppUpdateFailedAttemptCount();
					L.v("App update status info :  appUpdateFailedAttemptCount: " + count);
					Logging.log("appUpdateFailedAttemptCount: " + count, getClass().getName());

					if (count > 0 && Math.abs(Days.daysBetween(new DateTime(lastAppUpdateAttemptTime).withTimeAtStartOfDay(), new DateTime().withTimeAtStartOfDay()).getDays()) >= 1) {
						L.v("App update status info : reset before appUpdateFailedAttemptCount: " + count);
						Logging.log("reset before appUpdateFailedAttemptCount: " + count, getClass().getName());
						L.v("4 resetting AppUpdateFailedAttemptCount");
						PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(0);
						count = 0;

						L.v("App update status info : after before appUpdateFailedAttemptCount: " + count);
						Logging.log("after before appUpdateFailedAttemptCount: " + count, getClass().getName());
					}

					if (count <= 2) {
						L.v("App update status info : Attempt update count: " + count);
						Logging.log("Attempt update count: " + count, getClass().getName());
						startAppUpdateProcess();
					} else {
						L.v("App update status info : Attempt update count: " + count + " App failed attempt done for today");
						Logging.log("Attempt update count: " + count, getClass().getName());
						checkLocalNetworkAndServerConnection(savedInstanceState);
					}
				}
			} else {
				// Without an install route, the user sees a toast and start-up continues without
				// updating.
				Logging.log("Neither app is not running in philips/qbic nor rooted and system app", getClass().getName());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "No root access, can't install app update", Toast.LENGTH_SHORT).show();
					}
				});
				checkLocalNetworkAndServerConnection(savedInstanceState);
			}
		} catch (Exception e) {
			L.v("Error in executing application update process: " + e.getMessage());
			Logging.log("Error in executing application update process: " + e.getMessage(), getClass().getName());
			checkLocalNetworkAndServerConnection(savedInstanceState);
		}
	}


	/**
	 * Waits 5 seconds, then runs checkForUpdate on an AsyncTask worker thread.
	 */
	private void startAppUpdateProcess() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new CheckApplicationUpdate(savedInstanceState).execute();
			}
		}, TimeUnit.SECONDS.toMillis(5));
	}

	/**
	 * Carries the bundle into checkForUpdate on a background thread. Because checkForUpdate also
	 * runs on the main thread through the retry runnable, it posts its UI work with runOnUiThread.
	 */
	private class CheckApplicationUpdate extends AsyncTask<Void, Void, Void> {

		Bundle saveBundle;

		public CheckApplicationUpdate(Bundle savedInstanceState) {
			saveBundle = savedInstanceState;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			checkForUpdate(saveBundle);
			return null;
		}
	}

	/**
	 * Reads the whole response of a GET to url as one string, or returns null on any exception.
	 */
	private class LoadPlayerName extends AsyncTask<Void, Void, String> {

		String url;
		BufferedReader reader = null;

		public LoadPlayerName(String url) {
			this.url = url;
		}

		protected String doInBackground(Void... params) {
			try {
				URL getUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();

				connection.setDoInput(true);
				connection.connect();

				InputStream is = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is));

				StringBuilder stringBuilder = new StringBuilder();
				String line = "";
				// Lines are joined without separators, so a body of "ab\ncd" returns "abcd".
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				return stringBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}


	/**
	 * On Android M and later, the write permission is checked at runtime: if granted, startApp
	 * runs; otherwise the request result continues in onRequestPermissionsResult. Older versions
	 * grant the permission at install, so startApp runs directly, and errors also fall through to
	 * startApp.
	 */
	private void askForStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Logging.log("Asking permission for android >= 23", getClass().getName());
				if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					L.v("Permission is denied");
					Logging.log("Permission is denied", getClass().getName());
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_INTERNAL_STORAGE);
				} else {
					Logging.log("Permission is granted, going to start app", getClass().getName());
					startApp();
				}
			} catch (Exception e) {
				L.v("Error in checking permission :" + e.getMessage());
				Logging.log("Error in checking permission : " + e.getMessage(), getClass().getName());
				startApp();
			}
		} else {
			startApp();
		}
	}

	/**
	 * Wakes the screen, notifies PlayerApp and clears the pause flag; the LED call runs 2 seconds
	 * later on mHandler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UIUtils.wakeupDevice(this);
		PlayerApp.getInstance().activityResumed();
		isActivityPaused = false;
		L.v("DEBUG-elc on resume splash");

		mHandler.postDelayed(UIUtils::turnOffLed, 2000);
	}


	/**
	 * Acts on the flag set in onActivityResult. checkForCachedConfig may show a DialogFragment,
	 * and running it here, after resume, keeps that fragment transaction after the activity's
	 * state has been restored.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (mCheckForCachedConfig) {
			mCheckForCachedConfig = false;
			checkForCachedConfig();
		}
	}

	/**
	 * Any result from RendererLoaderActivity, whatever its resultCode, continues the flow; other
	 * request codes go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Code continued in onPostResume()
			case REQUEST_CODE_RENDERED:
				mCheckForCachedConfig = true;
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * After the dialog saves a config, start-up resumes at setDefaultContentView with no delay.
	 */
	@Override
	public void onConfigured() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		startAppTimeout(savedInstanceState, TimeUnit.SECONDS.toMillis(0));
	}

	/**
	 * Cancelling the dialog goes straight to PlayerActivity without a config check.
	 */
	@Override
	public void onCancelled() {
		mProgressBar.setVisibility(View.VISIBLE);
		startPlayerActivityAndClose();
	}

	/**
	 * Decides between the player and the config screen. A cached config starts PlayerActivity.
	 * With no config but a saved name, it schedules repeated PlayerConfigUpdateService runs, which
	 * onPlayerConfigUpdate cancels once a config arrives. With neither, it shows the config
	 * dialog.
	 */
	private void checkForCachedConfig() {
		// get player config from local storage.
		PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
		if (playerConfig == null) {
			final String pid = PreferencesManager.getInstance().getMachineName();

			if (TextUtils.isEmpty(pid)) {
				Logging.log("PID is empty", getClass().getName());
				showConfigDialogFragment();
			} else {
				Logging.log("Config is null but player name is there, try to get config", getClass().getName());
				getPlayerConfig(pid);
			}
		} else {
			startPlayerActivityAndClose();
		}
	}

	/**
	 * Back is consumed so the splash screen cannot be dismissed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.v("onKeyDown: keyCode: " + keyCode + ", event: " + event.toString());

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				return true;
			}

			default: {
				return super.onKeyUp(keyCode, event);
			}
		}
	}

	/**
	 * S or DPAD_LEFT opens the system settings, DPAD_RIGHT or B opens a web page in a viewer app,
	 * and back is consumed; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		L.v("onKeyDown: keyCode: " + keyCode + ", event: " + event.toString());

		switch (keyCode) {
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				try {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} catch (Exception e) {
					L.v("Error in display settings: " + e.getMessage());
					Logging.log("Error in display settings : " + e.getMessage(), getClass().getName());
				}
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_B: {
				String url = "https://www.acmecast.example";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			case KeyEvent.KEYCODE_BACK: {
				return true;
			}

			default: {
				return super.onKeyUp(keyCode, event);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by setDefaultContentView so the UI is not changed while paused.
		isActivityPaused = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Shows the config dialog at most once per tag. An existing fragment, e.g. one kept after
	 * recreation, only gets this activity re-bound as its listener. For a new fragment, the key
	 * listener is attached only if the dialog already exists right after show(), and the progress
	 * bar is hidden.
	 */
	private void showConfigDialogFragment() {
		Logging.log("Showing config screen", getClass().getName());
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PLAYER_CONFIG);
		if (fragment == null) {
			ConfigDialogFragment configDialogFragment = ConfigDialogFragment.newInstance();
			configDialogFragment.setOnConfigDialogListener(this);
			configDialogFragment.show(getSupportFragmentManager(), TAG_PLAYER_CONFIG);
			Dialog dialog = configDialogFragment.getDialog();
			if (dialog != null) {
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Only key-up events are filtered. The listed D-pad keys and A, S and V
						// are consumed inside the dialog; every other key, and every key-down
						// event, passes through.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_DPAD_LEFT: {
									return true;
								}

								case KeyEvent.KEYCODE_DPAD_DOWN:
								case KeyEvent.KEYCODE_DPAD_CENTER: {
									return true;
								}

								case KeyEvent.KEYCODE_DPAD_RIGHT: {
									L.v("");
									return true;
								}

								case KeyEvent.KEYCODE_A:
								case KeyEvent.KEYCODE_S: {
									return true;
								}

								case KeyEvent.KEYCODE_V: {
									L.v("");
									return true;
								}

								default: {
									return false;
								}
							}
						}
						return false;
					}
				});
			}
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
		} else
			((ConfigDialogFragment) fragment).setOnConfigDialogListener(this);
	}

	/**
	 * Delays the launch by one second; mStartPlayerRunnable drops any duplicates posted in that
	 * window.
	 */
	public void startPlayerActivityAndClose() {
		Logging.log("Start player activity and close current", getClass().getName());
		mHandler.postDelayed(mStartPlayerRunnable, 1000);
	}

	/**
	 * Queries the update server for a version file and hands the answer to onUpdateInfoSuccess or
	 * onUpdateInfoFailure; it may run on a worker thread or the main thread. An empty server URL
	 * or virtual dir first triggers onServerUrlChange, and if the URL is still empty the update is
	 * skipped. The beta flag picks "versionbeta.txt" over "version.txt", and the device type picks
	 * the endpoint. With no install route, or on any exception, start-up continues on the UI
	 * thread.
	 */
	private void checkForUpdate(final Bundle savedInstanceState) {
		try {
			if (TextUtils.isEmpty(PreferencesManager.getInstance().getServerUrl()) || TextUtils.isEmpty(PreferencesManager.getInstance().getVirtualDir())) {
				// Lets PlayerApp derive the server settings before they are read again below.
				PlayerApp.getInstance().onServerUrlChange(new ServerUrlChangeEvent());
			}
			String serverUrl = PreferencesManager.getInstance().getServerUrl();
			if (TextUtils.isEmpty(serverUrl)) {
				L.v("Local server not set");
				// Also stops any queued retry, since it would hit the same empty URL.
				mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
				checkLocalNetworkAndServerConnection(savedInstanceState);
				return;
			}
			// A new RestAdapter is built on each call, so the current server URL is used as the
			// endpoint.
			RestAdapter.Builder builder = new RestAdapter.Builder()
					.setEndpoint(serverUrl)
					.setLogLevel(RestAdapter.LogLevel.NONE);
			RestAdapter updateService = builder.build();
			UpdateServer mUpdateServer = updateService.create(UpdateServer.class);
			boolean isBeta = PreferencesManager.getInstance().isBeta();
			// The two device platforms and rooted devices share one endpoint; system apps use the
			// other.
			if (PlayerApp.getInstance().isAppRunInPhilips()
					|| PlayerApp.getInstance().isAppRunInQbic()
					|| SystemUtils.isRooted()) {
				mUpdateServer.getUpdateOMNIplayInfo(
						!isBeta ? "version.txt" : "versionbeta.txt",
						new Callback<UpdateInfo>() {
							@Override
							public void success(UpdateInfo update, Response response) {
								Logging.log("App update found [philips]", getClass().getName());
								onUpdateInfoSuccess(update, response, savedInstanceState);
							}

							@Override
							public void failure(RetrofitError error) {
								Logging.log("App update error [philips]", getClass().getName());
								onUpdateInfoFailure(error, savedInstanceState);
							}
						});
			} else if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", SplashActivity.this)) {
				mUpdateServer.getUpdateSharpInfo(
						!isBeta ? "version.txt" : "versionbeta.txt",
						new Callback<UpdateInfo>() {
							@Override
							public void success(UpdateInfo update, Response response) {
								Logging.log("App update success [system app]", getClass().getName());
								onUpdateInfoSuccess(update, response, savedInstanceState);
							}

							@Override
							public void failure(RetrofitError error) {
								Logging.log("App update error [system app]", getClass().getName());
								onUpdateInfoFailure(error, savedInstanceState);
							}
						});

			} else {
				L.v("App is running neither of the device allows installation");
				Logging.log("App is running neither of the device allows installation", getClass().getName());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "No root access, can't install app update", Toast.LENGTH_SHORT).show();
					}
				});
				removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
			}
		} catch (final Exception e) {
			L.v("Exception:" + e.getMessage());
			Logging.log("Error in checking update: " + e.getMessage(), getClass().getName());
			removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
		}
	}

	/**
	 * Spends one unit of appUpdateCounter. With budget left, the retry runnable is posted again
	 * for 3 seconds later; otherwise start-up continues without the update. The available flag is
	 * cleared either way.
	 */
	private void onUpdateInfoFailure(final RetrofitError e, final Bundle savedInstanceState) {
		appUpdateCounter--;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (appUpdateCounter > 0) {
					Logging.log("App update attempt " + appUpdateCounter, getClass().getName());
					if (mHandler != null) {
						// Removing before posting keeps at most one retry queued.
						mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
						mHandler.postDelayed(mAttemptingApplicaionUpdateRunnable, 3000);
					}
				} else {
					Logging.log("App update attempt completed , will start player " + appUpdateCounter, getClass().getName());
					if (mHandler != null) {
						mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
					}
					checkLocalNetworkAndServerConnection(savedInstanceState);
				}
			}
		});
		PlayerApp.getInstance().setIsApplicationUpdateAvailable(false);
		L.w("checkForUpdate: " + e.getMessage(), e);
	}

	/**
	 * Compares the server's version code with 285: a code of 286 starts an update, while 285 or
	 * lower counts as current. A newer version with a URL switches to the install screen, sends a
	 * heartbeat, arms the 30-minute reboot timer and downloads on a single worker thread. An empty
	 * URL continues start-up, and a current version also resets the daily failure count. Any
	 * exception, including a null update failing at toString, continues without the update.
	 */
	private void onUpdateInfoSuccess(UpdateInfo update, Response response, Bundle savedInstanceState) {
		try {
			L.v(update.toString());
			int currVersion = 285;
			L.v("Current version: " + currVersion + ", server version: " + update.getVersionCode());
			Logging.log("Current version: " + currVersion + ", server version: " + update.getVersionCode(), getClass().getName());
			if (update.getVersionCode() > currVersion) {
				// Counted before downloading, so every started download uses one of the day's
				// three attempts.
				updateAppUpdateAttemptCounter();
				if (mHandler != null) {
					mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
				}
				String downloadUrl = update.getDownloadUrl();

				if (TextUtils.isEmpty(downloadUrl)) {
					Logging.log("App download URl null", getClass().getName());
					PlayerApp.getInstance().setIsApplicationUpdateAvailable(false);
					checkLocalNetworkAndServerConnection(savedInstanceState);
				} else {
					PlayerApp.getInstance().setIsApplicationUpdateAvailable(true);
					setContentView(R.layout.activity_install_update);
					mProgressTextView = (TextView) findViewById(R.id.progressText);
					((TextView) findViewById(R.id.new_app_update)).setText(getString(R.string.new_application_update, update.getVersionName()));
					((TextView) findViewById(R.id.playerID)).setText(getString(R.string.label_player_id, PreferencesManager.getInstance().getMachineName()));
					((TextView) findViewById(R.id.appVer)).setText(getString(R.string.label_app_ver, UIUtils.getPlayerAppVersion()));
					Logging.log(" Send HB on app update available", getClass().getName());
					sendHeartBeat();//send HB on app update available
					if (mForceRebootRunnable != null) {
						// Removing first leaves only one reboot timer pending if this runs again.
						mHandler.removeCallbacks(mForceRebootRunnable);
					}
					mHandler.postDelayed(mForceRebootRunnable, FORCE_REBOOT_TIMEOUT);
					// A one-thread pool runs FileDownload off the UI thread.
					mExecutorService = Executors.newFixedThreadPool(1);
					mExecutorService.execute(new FileDownload(downloadUrl, savedInstanceState));
				}

			} else {
				Logging.log("App is up to date, will start player", getClass().getName());
				L.v("5 resetting AppUpdateFailedAttemptCount");
				PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(0);
				if (mHandler != null) {
					mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
				}
				PlayerApp.getInstance().setIsApplicationUpdateAvailable(false);
				checkLocalNetworkAndServerConnection(savedInstanceState);
			}
		} catch (Exception ee) {
			L.v("error in update success, going to start player without app  update check");
			Logging.log("error in update success, going to start player without app  update check", getClass().getName());
			if (mHandler != null) {
				mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
			}
			removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState);
		}
	}

	/**
	 * Variant for callers that are already on the main thread.
	 */
	private void removeAppUpdateRetryRunnableAndStartPlayer(Bundle savedInstanceState) {
		removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, false);
	}

	/**
	 * Ends the update flow: it cancels the retry and reboot timers, clears the available flag and
	 * continues with the network check. When runInUI is true, it moves that step to the UI thread,
	 * because callers on worker threads pass true.
	 */
	private void removeAppUpdateRetryRunnableAndStartPlayer(final Bundle savedInstanceState, boolean runInUI) {
		if (mAttemptingApplicaionUpdateRunnable != null) {
			mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
		}
		if (mForceRebootRunnable != null) {
			mHandler.removeCallbacks(mForceRebootRunnable);
		}
		PlayerApp.getInstance().setIsApplicationUpdateAvailable(false);
		if (runInUI) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkLocalNetworkAndServerConnection(savedInstanceState);
				}
			});
		} else {
			checkLocalNetworkAndServerConnection(savedInstanceState);
		}
	}


	/**
	 * Shows the auto date-time message with the banner for the configured orientation, defaulting
	 * to landscape when there is no config.
	 */
	@Subscribe
	public void AutoDatetimeSettingChangedEvent(AutoDatetimeSettingChangedEvent isLocSettingEnable) {
		PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
		if (playerConfig != null && playerConfig.isPortrait()) {
			UIUtils.displayScreenMessage(R.drawable.bnr_content_port, R.drawable.ic_flag, R.string.message_auto_datetime_enable_from_config, R.string.message_reboot_des_text, true, this, true, R.id.rootLayout, false, 5);
		} else {
			UIUtils.displayScreenMessage(R.drawable.bnr_content, R.drawable.ic_flag, R.string.message_auto_datetime_enable_from_config, R.string.message_reboot_des_text, true, this, false, R.id.rootLayout, false, 5);
		}
	}


	/**
	 * The cancel matches the alarm from getPlayerConfig because PendingIntent identity ignores
	 * extras, so the player name passed here does not have to match.
	 */
	@Subscribe
	public void onPlayerConfigUpdate(PlayerConfigUpdateEvent event) {
		if (event.isPlayerConfigAvailble()) {
			if (mAlarmManager == null) mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			PendingIntent pendingIntent = getPlayerConfigUpdatePendingIntent(event.getPlayerName());
			mAlarmManager.cancel(pendingIntent);
			startPlayerActivityAndClose();
		}
	}

	/**
	 * Updates the install screen from bus events. Until that layout is shown, mProgressTextView is
	 * null and events are ignored. %02d pads the percentage, so 5 shows as "05%".
	 */
	@Subscribe
	public void onApplicationUpdate(final CheckApplicationUpdateEvent event) {

		if (mProgressTextView != null) {
			if (event.isDownloading()) {
				String sizeText = String.format(" [%s/%s %02d%%]", Utils.getFormattedSize(event.getDownloaded()), Utils.getFormattedSize(event.getFileSize()), event.getProgress());
				mProgressTextView.setText(getString(R.string.label_downloading_app, sizeText));
			} else if (event.isInstalling()) {
				mProgressTextView.setText(getString(R.string.label_installing_app));
			}
		}
	}

	/**
	 * Unregistering is wrapped because the bus may throw if this object is not registered. Only
	 * the update retry is removed from mHandler here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			PlayerApp.getInstance().getBus().unregister(this);
		} catch (Exception e) {
			net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + e.getMessage());
			Logging.log("Error in unregistering bus: " + e.getMessage(), getClass().getName());
		}
		if (mReceiver != null) unregisterReceiver(mReceiver);
		if (mHandler != null) mHandler.removeCallbacks(mAttemptingApplicaionUpdateRunnable);
	}

	// Schedules repeated player config updates while no player config is available
	private void getPlayerConfig(String machineName) {
		// A trigger time of 0 lies in the past, so the first run fires right away and then repeats
		// every REPEAT_DELAY ms, waking the device if needed.
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent pendingIntent = getPlayerConfigUpdatePendingIntent(machineName);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, PlayerConfigUpdateService.REPEAT_DELAY, pendingIntent);
	}

	/**
	 * Looks up the name in order: preferences, then PlayerConfigurationalData, then the legacy
	 * backup file. The result may be empty or null.
	 */
	private String getPlayerName() {
		String playerName = PreferencesManager.getInstance().getMachineName();
		if (TextUtils.isEmpty(playerName)) {
			playerName = PlayerConfigurationalData.getInstance().getPlayerName();
			if (TextUtils.isEmpty(playerName)) {
				try {
					playerName = getPlayerNameFromOldLocation();
				} catch (Exception e) {
					L.v("Error in getting player config");
					Logging.log("Error in getting player config\": " + e.getMessage(), getClass().getName());
				}
			}
		}
		return playerName;
	}

	/**
	 * Request code 0 and the same service component give one PendingIntent identity for every
	 * player name, which lets the cancel in onPlayerConfigUpdate match the scheduled alarm.
	 */
	private PendingIntent getPlayerConfigUpdatePendingIntent(String playerName) {
		Intent intent = new Intent(this, PlayerConfigUpdateService.class);
		intent.putExtra("EXTRA_KEY_MACHINE_NAME", playerName);

		return PendingIntent.getService(this, 0, intent, 0);
	}

	/**
	 * Reads the serialized PlayerConfig from player_config_backup.ser in the media storage
	 * directory. A missing file returns null, and any read or cast error is logged and also yields
	 * null.
	 */
	private String getPlayerNameFromOldLocation() {
		String playerName = null;
		try {
			File file = new File(FileUtils.getMediaStorageDirectory(), "player_config_backup.ser");
			if (!file.exists()) return null;

			FileInputStream fin = new FileInputStream(file);
			// Read the object.
			ObjectInputStream ois = new ObjectInputStream(fin);
			PlayerConfig playerConfig = (PlayerConfig) ois.readObject();

			ois.close();
			if (playerConfig != null) {
				playerName = playerConfig.getMachineName();
			}
		} catch (Exception e) {
			L.e("Object Data read Error: " + e.getMessage());
		}

		return playerName;
	}

	/**
	 * Shorthand for the full postProgress; sizes and progress default to 0 and isReboot to false.
	 */
	private void postProgress(String result) {
		postProgress(result, 0, 0, 0, false);
	}

	/**
	 * Status-only form that lets failure paths choose whether to reboot.
	 */
	private void postProgress(String result, boolean isReboot) {
		postProgress(result, 0, 0, 0, isReboot);
	}

	private void postProgress(String result, final int totalFileSize, final long mDownloadedFileSize, final int progress) {
		postProgress(result, totalFileSize, mDownloadedFileSize, progress, false);
	}

	/**
	 * Applies a status to the install screen on the UI thread, so worker threads can call it.
	 * Nothing happens before the install layout exists, and unknown keys are ignored. Download
	 * updates show sizes and a percentage, installing shows its label and sends a heartbeat, and
	 * failures go to rebootingPlayer.
	 */
	private void postProgress(final String result, final int totalFileSize, final long mDownloadedFileSize, final int progress, final boolean isReboot) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressTextView == null) return;
				switch (result) {
					case APP_DOWNLOADING:

						// For a progress of 50, the text becomes " [<downloaded>/<total> 50%]",
						// with both sizes formatted by getFormattedSize.
						String sizeText = String.format(Locale.getDefault(), " [%s/%s %d%%]", Utils.getFormattedSize(mDownloadedFileSize), Utils.getFormattedSize(totalFileSize), progress);
						mProgressTextView.setText(getString(R.string.label_downloading_app, sizeText));
						break;
					case APP_DOWNLOADING_FAILED:
						L.v("App update status info : APP_DOWNLOADING_FAILED");
						rebootingPlayer(R.string.label_downloading_failed, isReboot);
						break;
					case APP_INSTALLING:
						mProgressTextView.setText(getString(R.string.label_installing_app));
						sendHeartBeat();
						break;
					case APP_INSTALLING_FAILED:
						L.v("App update status info : APP_INSTALLING_FAILED");
						rebootingPlayer(R.string.label_installing_failed, isReboot);
						break;
				}
			}
		});
	}

	/**
	 * Always sends a heartbeat and shows the failure text. With isReboot, "rebooting" is shown and
	 * the device is rebooted 15 seconds later. The method relies on mProgressTextView, which
	 * postProgress checks before calling it.
	 */
	void rebootingPlayer(int messageId, boolean isReboot) {
		sendHeartBeat();//send HB if app update fails
		mProgressTextView.setText(getString(messageId));
		if (isReboot) {
			try {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressTextView.setText(R.string.label_rebooting);
						PlayerApp.getInstance().rebootDevice(false);
					}
				}, TimeUnit.SECONDS.toMillis(15));
			} catch (Exception e) {
				L.v("Error in rebooting player: " + e.getMessage());
				Logging.log("Error in rebooting player:" + e.getMessage(), getClass().getName());
				removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
			}
		}
	}


	/**
	 * Download-and-install job run on mExecutorService's single thread. It reaches the UI only
	 * through postProgress and removeAppUpdateRetryRunnableAndStartPlayer with runInUI true.
	 */
	private class FileDownload implements Runnable {

		private final String mUrl;
		private final Bundle mSavedInstanceState;

		private FileDownload(String url, Bundle savedInstanceState) {
			mUrl = url;
			mSavedInstanceState = savedInstanceState;
		}

		@Override
		public void run() {
			String downloadUrl = mUrl;
			if (downloadUrl != null) {
				downloadUpdateAndInstall(downloadUrl, mSavedInstanceState);
			} else {
				L.v("Downloading URL is null");
				Logging.log("Downloading URL is null", getClass().getName());
				postProgress(APP_DOWNLOADING_FAILED, false);
				removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
			}
		}

		/**
		 * Names the files after the URL's last path segment minus its extension:
		 * ".../dl/player-2.apk" gives "player-2", which is downloaded to update/player-2.tmp and
		 * renamed to update/player-2.apk. A segment with no dot throws in substring and, like any
		 * other exception here, continues start-up without updating.
		 */
		private void downloadUpdateAndInstall(String path, final Bundle savedInstanceState) {
			try {
				L.v("Downloading new version...");
				Logging.log("Downloading new version...", getClass().getName());

				String fileNameWithExtension = path.substring(path.lastIndexOf('/') + 1);
				final String fileName = fileNameWithExtension.substring(0, fileNameWithExtension.lastIndexOf('.'));

				File updateFileDir = new File(FileUtils.getMediaStorageDirectory(), "update/");
				if (!updateFileDir.exists()) updateFileDir.mkdirs();

				File file = new File(updateFileDir, String.format("%s.apk", fileName));

				L.v("File name: " + file.getAbsolutePath());

				// Any APK or temp file left from an earlier attempt is deleted, so it cannot be
				// installed in place of this download.
				if (file.exists()) file.delete();

				File tempFile = new File(updateFileDir, String.format("%s.tmp", fileName));
				if (tempFile.exists()) tempFile.delete();

				File finalFile = new File(updateFileDir, String.format("%s.apk", fileName));

				// Writing to .tmp and renaming afterwards means the .apk name appears only after
				// the whole download has been written.
				boolean isDownloaded = downloadFile(path, tempFile);
				if (isDownloaded) {
					if (tempFile.exists()) {
						boolean isRenamed = tempFile.renameTo(finalFile);
						if (isRenamed) {
							// The first matching route installs the file: the two device platforms
							// first, then system app, then root. Without any route, the failure is
							// shown and start-up continues.
							if (PlayerApp.getInstance().isAppRunInPhilips()) {
								Logging.log("Philips app update start", getClass().getName());
								PlayerApp.getInstance().startPhilipsAppUpdate(finalFile.getAbsolutePath(),ACTIVITY_PATH);
							} else if (PlayerApp.getInstance().isAppRunInQbic()) {
								Logging.log("Qbic app update start", getClass().getName());
								QbicManager.getInstance().updateApplication(finalFile);
							} else if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", SplashActivity.this)) {
								Logging.log("System app update start", getClass().getName());
								PlayerApp.getInstance().startAppUpdateBySystemApp(finalFile.getAbsolutePath());
							} else if (SystemUtils.isRooted()) {
								Logging.log("App update start", getClass().getName());
								installApk(finalFile.getAbsolutePath(), savedInstanceState);
							} else {
								L.v("1 No root access, can't install app update");
								Logging.log("1 No root access, can't install app update" , getClass().getName());
								postProgress(APP_INSTALLING_FAILED, false);
								removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
							}
						} else {
							L.v("Error in renaming app update temp file");
							Logging.log("Error in renaming app update temp file", getClass().getName());
							postProgress(APP_INSTALLING_FAILED, false);
							removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
						}
					} else {
						L.v("downloading file does not exits.");
						Logging.log("downloading file does not exits.", getClass().getName());
						postProgress(APP_DOWNLOADING_FAILED, false);
						removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
					}
				} else {
					L.v("Error in downloading file");
					Logging.log("Error in downloading file", getClass().getName());
					postProgress(APP_DOWNLOADING_FAILED, false);
					removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
				}
			} catch (Exception e) {
				L.v("Error in downloading apk file, going to start player without app update" + e.getMessage());
				Logging.log("Error in downloading apk file, going to start player without app update" + e.getMessage(), getClass().getName());
				removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
			}
		}


		/**
		 * Streams the URL into outputFile through a 256 KiB buffer, posting progress after each
		 * chunk: 2,621,440 of 10,000,000 bytes gives 26%. A final 100% is posted after the loop.
		 * Returns false on IOException; other exceptions reach the catch in
		 * downloadUpdateAndInstall.
		 */
		private boolean downloadFile(String address, File outputFile) {

			try {
				URL url = new URL(address);
				URLConnection connection = url.openConnection();
				connection.connect();

				// this will be useful so that you can show a typical 0-100% progress bar
				int fileLength = connection.getContentLength();

				// download the file
				BufferedInputStream mInputStream = new BufferedInputStream(connection.getInputStream());
				OutputStream output = new FileOutputStream(outputFile);

				byte[] data = new byte[256 * 1024];
				long mDownloadedFileSize = 0;
				int count;

				postProgress(APP_DOWNLOADING, fileLength, 0, 0);
				while ((count = mInputStream.read(data)) != -1) {
					mDownloadedFileSize += count;
					output.write(data, 0, count);
					int progress = (int) ((mDownloadedFileSize * 100) / fileLength);
					postProgress(APP_DOWNLOADING, fileLength, mDownloadedFileSize, progress);
				}
				postProgress(APP_DOWNLOADING, fileLength, mDownloadedFileSize, 100);
				output.flush();
				output.close();
				mInputStream.close();

				return true;
			} catch (IOException e) {
				L.e("Error in downloading app update:" + e.getMessage());
				Logging.log("Error in downloading app update: " + e.getMessage(), getClass().getName());
			}
			return false;
		}

		/**
		 * Installs through root. A missing file fails with a reboot. Otherwise it shows
		 * "installing", arms a 195-second failure watchdog, and 15 seconds later runs pm install
		 * -r under su from mHandler. The watchdog is removed only when root is missing at that
		 * point. In every other case it fires if this process is still running 195 seconds after
		 * posting, reporting failure with a reboot and deleting the APK.
		 */
		private void installApk(final String filePath, final Bundle savedInstanceState) {
			L.v("Installing apk: " + filePath);

			final File apkFile = new File(filePath);
			if (!apkFile.exists()) {
				L.w("File not exists!");
				Logging.log("File not exists!:", getClass().getName());
				postProgress(APP_INSTALLING_FAILED, true);
				return;
			}

			try {
				postProgress(APP_INSTALLING);

				final Runnable mAppInstallingFailedRunnable = new Runnable() {
					@Override
					public void run() {
						Logging.log("App installing failed by runnable", getClass().getName());
						postProgress(APP_INSTALLING_FAILED, true);
						FileUtils.deleteFile(apkFile);
					}
				};

				// 195 seconds minus the 15-second start delay leaves 180 seconds for the install
				// command.
				mHandler.postDelayed(mAppInstallingFailedRunnable, TimeUnit.SECONDS.toMillis(195));

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							// Root is checked again when the step runs. Without root, the watchdog
							// is cancelled and start-up continues.
							if (!SystemUtils.isRooted()) {
								L.w("No root access, can't install app update.");
								Logging.log("No root access, can't install app update.", getClass().getName());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(SplashActivity.this, "No root access, can't install app update", Toast.LENGTH_SHORT).show();
									}
								});

								mHandler.removeCallbacks(mAppInstallingFailedRunnable);
								removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
								return;
							}

							L.v("Starting install apk: " + filePath);
							Logging.log("Starting install apk:", getClass().getName());

							// the path comes from the download URL, so quote it for the shell
							String quotedPath = "'" + filePath.replace("'", "'\\''") + "'";

							// On ELCDS10 and ELCDS13 devices, the command goes to su's standard
							// input, and waitFor blocks the main thread until su exits. Other
							// devices pass the command with -c and return without waiting.
							if (PlayerApp.getInstance().isAppRunInELCDS10() || PlayerApp.getInstance().isAppRunInELCDS13()) {
								Process su = Runtime.getRuntime().exec("su");
								OutputStream outputStream = su.getOutputStream();

								// With the quoting, /x/it's.apk becomes '/x/it'\''s.apk', so the
								// path reaches pm as a single argument.
								String command = "pm install -r " + quotedPath + "\n";

								outputStream.write(command.getBytes());
								outputStream.flush();

								outputStream.close();

								su.waitFor();
							} else {
								Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r " + quotedPath});
							}
						} catch (Exception e) {
							L.e("Error", e);
							Logging.log("Error in installing apk:" + e.getMessage(), getClass().getName());
							// Reports the failure without a reboot, then continues start-up.
							postProgress(APP_INSTALLING_FAILED, false);
							removeAppUpdateRetryRunnableAndStartPlayer(savedInstanceState, true);
						}
					}

				}, TimeUnit.SECONDS.toMillis(15));
			} catch (Exception e) {
				// Errors while scheduling the install fall back to a failure report with a reboot.
				L.e("Error", e);
				Logging.log("Error in installing apk:" + e.getMessage(), getClass().getName());
				postProgress(APP_INSTALLING_FAILED, true);
			}
		}
	}
}
