/*
 * Plays one widget's media playlist inside a PopupWindow laid over the PlayerActivity, building a
 * media view for each queued item according to its media type. createCiCPopUpWindow inflates the
 * window, registers this object on the Otto event bus and schedules checkMediaPlan after one
 * second. checkMediaPlan picks a start index, fillMediaQueue tops up the queue held in
 * CiCPlayerSettings under its lock, and playNextMedia takes the item at the current index,
 * replaces the previous media view and shows or resizes the window. The media view's completion
 * callback schedules the next item through playNextMediaR, and bus events rebuild the list. Full
 * screen is toggled by a double tap or by new settings and is saved to the local widget settings
 * file, while isCiCMediaPlaying and onCompletion let a master channel's media be reported as
 * completed through this widget.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.popupwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.CiCPlayer;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.cic.listeners.ICiCMediaPlay;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCBaseMedia;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCDBStreamVideo;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCExoDBDRMVideo;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCExoDRMVideo;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCImage;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCPdfViewer;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCVLCStreamFragment;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCVideo;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCWeb;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCYoutube;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.BasePopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.NRKWidgetConfigPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.utils.MediaPlanUtils;

import org.joda.time.DateTime;

/**
 * Acts both as the listener for its media views and as the ICiCMediaPlay hook the master channel
 * queries.
 */
public class CiCPlayerPopUpWindow implements CiCBaseMedia.MediaListener, ICiCMediaPlay {

	private final PlayerActivity activity;
	/**
	 * Holds the shared media queue, its lock, the play indexes and the widget geometry;
	 * updateCiCPlayerSettings replaces it.
	 */
	private CiCPlayerSettings ciCPlayerSettings;

	private PopupWindow popupWindow;
	private View view;
	private final CiCPlayer ciCPlayer;
	private RelativeLayout cicRoot;
	private RelativeLayout cicPlayerView;

	private LinearLayout messageView;
	private ImageView messageImage;
	private TextView messageText;

	/**
	 * Mirrored into the settings and the local settings file by updateNRKFullscreenSettingInLocal
	 * on every toggle.
	 */
	private boolean isInFullScreen;
	/**
	 * Checked only at the start of playNextMedia, so setting it stops the chain before the next
	 * item but leaves the current one running.
	 */
	private boolean isStopPlay;

	private RelativeLayout clickableViewToOpenConfigRelativeLayout;

	/**
	 * The media view now on screen; its onDestroyView runs before the next view is created.
	 */
	private CiCBaseMedia previousFragment;
	private int mPlayNextMediaCounter;
	/**
	 * At most one delayed play-next request is pending, because playNextMediaR removes this one
	 * before posting a new one.
	 */
	private Runnable mPlayNextRunnable;
	/**
	 * Used only for play-next scheduling, separate from handler, which handles tap detection and
	 * is passed to every media view.
	 */
	private final Handler mHandler = new Handler();
	private boolean mIsPlaying;
	/**
	 * Refreshed by onStarted, onProgress and onCompletion; isReallyPlaying treats playback as
	 * stale once this is a minute old.
	 */
	private DateTime mLastPlayActivity = DateTime.now();
	private MediaInfo mMediaInfo;
	/**
	 * True between a first tap and either the second tap or the 300 ms timeout.
	 */
	private boolean isClicked;
	private final Handler handler = new Handler();
	/**
	 * Runs only when no second tap arrives within 300 ms, so it is the single-tap action: it opens
	 * the NRK config popup, and only while the current item is an NRK_TV_STREAM.
	 */
	private final Runnable checkClickRunnable = new Runnable() {
		@Override
		public void run() {

			if (mMediaInfo != null && mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM) {
				NRKWidgetConfigPopupWindow nrkWidgetConfigPopupWindow = new NRKWidgetConfigPopupWindow(activity, ciCPlayerSettings);
				nrkWidgetConfigPopupWindow.showNRKConfigPopup();
			}
			isClicked = false;
		}
	};
	/**
	 * Set after a refresh; the next fillMediaQueue call then clears and rebuilds the queue
	 * whatever argument it gets.
	 */
	private boolean isRefreshList;
	/**
	 * Set together with the two fields below by isCiCMediaPlaying; consumed by onCompletion and
	 * cleared by unSubscribeICiCMediaPlay.
	 */
	private boolean isPrimaryMediaToBeCompleted;
	private DateTime replayedPrimaryMediaStartTime;
	private MediaInfo replayedPrimaryMediaInfo;
	/**
	 * Fetched lazily by updateCiCPlayerSettings and kept for later calls.
	 */
	private AudioManager audioManager;

	/**
	 * Only stores its arguments; createCiCPopUpWindow must run before anything is shown or played.
	 */
	public CiCPlayerPopUpWindow(final PlayerActivity activity, CiCPlayerSettings ciCPlayerSettings, CiCPlayer ciCPlayer) {
		this.activity = activity;
		this.ciCPlayerSettings = ciCPlayerSettings;
		this.ciCPlayer = ciCPlayer;

	}

	/**
	 * Nothing is shown here: the window first appears when playNextMedia calls showAtLocation or
	 * enterFullScreen. Any exception is logged and swallowed, which can leave view, popupWindow or
	 * the layout fields null.
	 */
	@SuppressWarnings("ConstantConditions")
	public void createCiCPopUpWindow() {

		isStopPlay = false;
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing a non-null root to inflate attaches the layout to that new RelativeLayout and
		// returns the RelativeLayout, so view is this wrapper and not the layout's own root.
		view = layoutInflater.inflate(R.layout.cic_popup_window, new RelativeLayout(activity));
		try {
			view.setBackgroundColor(Color.TRANSPARENT);
			// The MATCH_PARENT size given here is replaced straight away by the widget's own width
			// and height.
			popupWindow = new BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			popupWindow.setContentView(view);
			popupWindow.setWidth((int) ciCPlayerSettings.getCiCWidth());
			popupWindow.setHeight((int) ciCPlayerSettings.getCiCHeight());
			// Not focusable and not touchable outside, so key input and touches outside the widget
			// still reach the activity underneath.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			cicRoot = view.findViewById(R.id.cicRootView);
			cicPlayerView = view.findViewById(R.id.cicPlayerView);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Once dismissed, the window is never recreated here; the popupWindow null
					// checks in playNextMedia and the full-screen methods then skip all window
					// work.
					popupWindow = null;
				}
			});

			// Every tap on the widget goes through onViewClick, which tells single taps from
			// double taps.
			popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onViewClick();
				}
			});

			// Registration is what makes onPlayMedia and onFileDownloaded receive events.
			PlayerApp.getInstance().getBus().register(this);
			Runnable checkMediaPlanRunnable = new Runnable() {
				@Override
				public void run() {
					CiCPlayerPopUpWindow.this.checkMediaPlan(true);
				}
			};
			// The Handler binds to the calling thread's Looper, so the first plan check runs on
			// that thread one second later.
			new Handler().postDelayed(checkMediaPlanRunnable, 1000);

			// now we make our activity full screen:
			// hide the navigation bar in sticky immersive mode.
			if (activity != null && activity.getWindow() != null)
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			if (view != null) {
				clickableViewToOpenConfigRelativeLayout = view.findViewById(R.id.clickableViewToOpenConfig);
			}

		} catch (Exception e) {
			L.e("Error", e);
		}
	}

	/**
	 * Tells single taps from double taps. A first tap arms checkClickRunnable for 300 ms; a tap
	 * before it fires cancels it and toggles full screen. Example: taps at 0 ms and 200 ms toggle
	 * full screen, while a lone tap at 0 ms runs the single-tap action at 300 ms.
	 */
	public void onViewClick() {
		if (isClicked) { // second click within 300 ms: toggle full screen
			handler.removeCallbacks(checkClickRunnable);
			isClicked = false;
			if (isInFullScreen) {
				exitFullScreen();
			} else {
				enterFullScreen(false);
			}
			return;
		}
		isClicked = true;
		handler.removeCallbacks(checkClickRunnable);
		handler.postDelayed(checkClickRunnable, 300);
	}

	/**
	 * Applies audio settings only when the widget already has a player and a player config exists,
	 * then always applies the full-screen flag, which also persists it.
	 */
	public void updateCiCPlayerSettings(CiCPlayerSettings ciCPlayerSettings) {

		this.ciCPlayerSettings = ciCPlayerSettings;
		PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

		if (ciCPlayerSettings.getCicPlayer() != null && playerConfig != null) {

			int audioLevel = playerConfig.getAudioLevel();


			if (audioManager == null) {
				audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			}

			if (ciCPlayerSettings.isAudio()) {
				if(activity != null && activity instanceof PlayerActivity){
					activity.unMuteAudio();
				}
				if (audioLevel >= 0 && !PreferencesManager.getInstance().isAudioMute()) {

					// Scales the percentage level to the device range with integer division, e.g.
					// max 15 and level 60 gives 15 * 60 / 100 = 9; the volume is written only when
					// it differs.
					int calcVolume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * audioLevel) / 100;
					if (calcVolume != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
						// Disable mute
						audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * audioLevel) / 100, 0);
					}
				}
			} else {
				// Sets the device-wide music stream to 0, not just this widget's output.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				if(activity != null && activity instanceof PlayerActivity){
					// force the activity to save the volume locally and on the server
					activity.saveVolumeInLocalAndServer(true);
				}
			}
		}

		if (ciCPlayerSettings.isCiCInFullScreen()) {
			enterFullScreen(false);
		} else {
			exitFullScreen();
		}

	}

	/**
	 * Dismissing fires the OnDismissListener, which nulls popupWindow.
	 */
	public void dismissCiCPlayerWindow() {
		if (popupWindow != null && popupWindow.getContentView() != null) {
			popupWindow.dismiss();
		}
	}

	//---------------------------------------------------------------PLAYING MEDIA-------------------------------------------------------------------

	@Subscribe
	public void onPlayMedia(PlayMediaEvent event) {

		// Rebuilds the queue when the main player reports a media play.
		refreshMediaPlaylist();
	}

	/**
	 * A finished download can make more plan items playable, so the queue is rebuilt.
	 */
	@Subscribe
	public void onFileDownloaded(FileDownloadedEvent event) {
		refreshMediaPlaylist();
	}

	/**
	 * An urgent plan change restarts from index 0 and forces playback even while an item is
	 * playing. Otherwise checkMediaPlan(true) returns early if an item is really playing.
	 */
	private void refreshMediaPlaylist() {
		if (ciCPlayerSettings != null && ciCPlayerSettings.isUrgentVGTVMediaPlanChanged()) {
			ciCPlayerSettings.getCurrentPlayIndex().set(0);
			ciCPlayerSettings.setUrgentVGTVMediaPlanChanged(false);

			checkMediaPlan(true, true);
		} else {
			checkMediaPlan(true);
		}

		// Set after checkMediaPlan has already run, so it affects the next later fillMediaQueue
		// call, not the one just made.
		isRefreshList = true;

	}

	/**
	 * True only while an item is marked playing and a media callback arrived within the last
	 * minute. Example: mIsPlaying is true but the last progress was 61 s ago, so this returns
	 * false and checkMediaPlan starts over.
	 */
	private boolean isReallyPlaying() {
		if (mMediaInfo != null && mIsPlaying) {
			if (DateTime.now().getMillis() - mLastPlayActivity.getMillis() < TimeUnit.MINUTES.toMillis(1)) {
				return true;
			}
		}

		return false;
	}

	private void checkMediaPlan(boolean isClearCiCMediaQueue) {
		checkMediaPlan(isClearCiCMediaQueue, false);
	}

	/**
	 * With forcePlayNext false, a really playing item blocks everything. An empty or missing plan,
	 * or a plan that queues nothing, dismisses the window.
	 */
	public void checkMediaPlan(boolean isClearCiCMediaQueue, boolean forcePlayNext) {
		L.d("checkMediaPlan" + ciCPlayerSettings.getWidgetID());
		if (isReallyPlaying() && !forcePlayNext) {
			L.v("Is playing...");
			return;
		}

		long cicMediaPlanSize = 0L;
		if (ciCPlayerSettings.getCiCMediaPlan() != null) {
			cicMediaPlanSize = ciCPlayerSettings.getCiCMediaPlan().size();
		}

		L.d("cicMediaPlanSize: " + cicMediaPlanSize + "   isClearCiCMediaQueue:" + isClearCiCMediaQueue);

		if (cicMediaPlanSize > 0) {

			int index = 0;

			int lastSavedPlayIndex = ciCPlayerSettings.getLastPlayedIndex();
			if (lastSavedPlayIndex >= 0) {
				// Wraps the saved position into the plan, e.g. last index 7 with 5 items resumes
				// at 2; a negative saved index restarts at 0.
				index = (int) (lastSavedPlayIndex % cicMediaPlanSize);
			}
			ciCPlayerSettings.setLastPlayedIndex(index);
			// The play index is reset only for an empty queue, so a running queue keeps its
			// position.
			if (ciCPlayerSettings.getMediaQueue().size() == 0) {
				ciCPlayerSettings.getCurrentPlayIndex().set(index);
			}

			fillMediaQueue(isClearCiCMediaQueue);

			if (ciCPlayerSettings.getMediaQueue().isEmpty()) {
				L.v("No media to be queued");
				// A plan that queues nothing closes the widget window, as an empty plan does.
				dismissCiCPlayerWindow();
				return;
			}

			playNextMedia();
		} else {
			L.v("No media file there to be played");
			dismissCiCPlayerWindow();
		}
	}

	/**
	 * Keeps the shared queue at least ten items ahead of the play index, with both this object and
	 * the settings' queue lock held. Played items are trimmed from the front only past index 20,
	 * and the generated plan is appended whole, possibly several times.
	 */
	private synchronized void fillMediaQueue(boolean isClearMediaQueue) {

		L.v(String.format(Locale.getDefault(), "fillCiCMediaQueue (before), size: %d, index: %d", ciCPlayerSettings.getMediaQueue().size(),
				ciCPlayerSettings.getCurrentPlayIndex().get()));


		try {

			// Overrides the argument for one call; the flag is consumed here.
			if (isRefreshList) {
				isRefreshList = false;
				isClearMediaQueue = true;
			}

			synchronized (ciCPlayerSettings.getMediaQueueLock()) {

				if (isClearMediaQueue) {
					ciCPlayerSettings.getMediaQueue().clear();

				} else {

					// Example: index 25 with 40 queued removes the 25 played items, leaving index
					// 0 and 15 items, which then passes the early return below.
					if (ciCPlayerSettings.getCurrentPlayIndex().get() > 20 && ciCPlayerSettings.getMediaQueue().size() >= ciCPlayerSettings.getCurrentPlayIndex().get() + 10) {

						while (ciCPlayerSettings.getCurrentPlayIndex().get() > 0) {
							ciCPlayerSettings.getMediaQueue().remove(0);
							ciCPlayerSettings.getCurrentPlayIndex().decrementAndGet();
						}
					}

					// More than ten items still ahead means no refill is needed.
					if (ciCPlayerSettings.getMediaQueue().size() > ciCPlayerSettings.getCurrentPlayIndex().get() + 10) {
						return;
					}
				}

				ArrayList<MediaInfo> queue;
				// Without an NRK channel ID, the plan is expanded by MediaPlanUtils with the
				// offsets; with one, the raw plan is appended unchanged.
				if (TextUtils.isEmpty(ciCPlayerSettings.getNrkChannelID())) {
					queue = MediaPlanUtils.generateMediaPlan(ciCPlayerSettings.getCiCMediaPlan(), ciCPlayerSettings.getOffsets());
				}else{
					queue = ciCPlayerSettings.getCiCMediaPlan();
				}
				// keep at least 10 items queued
				do {
					// Appends the whole list until the queue holds at least ten items, e.g. a
					// 3-item plan added to an empty queue gives 3, 6, 9, then 12 items. An empty
					// list adds nothing and ends the loop.
					ciCPlayerSettings.getMediaQueue().addAll(queue);
				} while (!queue.isEmpty() && ciCPlayerSettings.getMediaQueue().size() < 10);


			}
		} catch (Exception e) {
			// The exception is logged and the queue can stay partly filled.
			L.e("Exception in fillCiCMediaQueue : " + e.getMessage());
		} finally {
			L.v(String.format(Locale.getDefault(), "fillCiCMediaQueue (after), size: %d, index: %d", ciCPlayerSettings.getMediaQueue().size(),
					ciCPlayerSettings.getCurrentPlayIndex().get()));
		}
	}

	/**
	 * Schedules playNextMedia after the given delay; a newer request replaces any pending one, so
	 * only the latest runs.
	 */
	private void playNextMediaR(final long time) {
		if (mPlayNextRunnable != null) {
			mHandler.removeCallbacks(mPlayNextRunnable);
		}
		mPlayNextRunnable = new Runnable() {
			@Override
			public void run() {
				playNextMedia();
			}
		};
		mHandler.postDelayed(mPlayNextRunnable, time);
	}

	/**
	 * True when any plan item is both a playblock alert and exclusive; the result feeds the
	 * validity check for each item.
	 */
	private boolean hasExclusive() {
		boolean isExlusive = false;
		int exclusiveMessage = 0;

		for (MediaInfo mediaInfo : ciCPlayerSettings.getCiCMediaPlan()) {

			if (mediaInfo.isPlayblockAlert() && mediaInfo.isPlayblockExclusive()) {
				exclusiveMessage += 1;
			}
		}
		if (exclusiveMessage > 0) {
			isExlusive = true;
		}

		return isExlusive;
	}

	/**
	 * Takes the next queue item, skips it with a 100 ms retry if it is missing, invalid or of an
	 * unknown type, and otherwise swaps in a new media view and shows the window.
	 */
	private synchronized void playNextMedia() {

		// Without a player config the widget stops and the player is restarted
		PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

		if (playerConfig == null) {
			L.w("Player config not found.");
			dismissCiCPlayerWindow();
			// Without a config the widget closes and the whole player restarts instead of
			// retrying.
			PlayerApp.getInstance().restartPlayer(false);
			return;
		}
		// Returns without scheduling anything, so playback resumes only on a later checkMediaPlan
		// or playNextMedia call.
		if (isStopPlay) {
			L.v("Play is interrupted");
			return;

		}
		// Tops up the queue before reading the next item.
		fillMediaQueue(false);

		int index;
		final MediaInfo info;
		synchronized (ciCPlayerSettings.getMediaQueueLock()) {

			if (ciCPlayerSettings.getMediaQueue().isEmpty()) {
				L.d("CiC Media queue is empty.");
				// checkMediaPlan fills again and dismisses the window if the plan still queues
				// nothing.
				checkMediaPlan(false);
				return;
			}

			long mediaPlanSize = ciCPlayerSettings.getMediaQueue().size();

			L.v("mPlayNextMediaCounter: " + mPlayNextMediaCounter + ", mediaPlanSize: " + mediaPlanSize);
			// Post-increment compare: with 10 queued items, attempts at counts 0 to 10 go ahead
			// and the next attempt, at count 11, dismisses the window.
			if (mPlayNextMediaCounter++ > mediaPlanSize) {
				mPlayNextMediaCounter = 0;
				dismissCiCPlayerWindow();
				return;
			}

			if (ciCPlayerSettings.getCurrentPlayIndex().get() < 0) {
				ciCPlayerSettings.getCurrentPlayIndex().set(0);
			}

			L.v("Index:before " + ciCPlayerSettings.getCurrentPlayIndex());

			// The index is taken and advanced in one step, so a skipped item is not tried again on
			// the retry.
			index = ciCPlayerSettings.getCurrentPlayIndex().getAndIncrement();
			L.v("Index: After " + ciCPlayerSettings.getCurrentPlayIndex());

			// Past the end of the queue: refill, wrap to 0 and retry after 100 ms.
			if (index >= ciCPlayerSettings.getMediaQueue().size() || index == -1) {
				fillMediaQueue(false);
				ciCPlayerSettings.getCurrentPlayIndex().set(0);
				playNextMediaR(TimeUnit.MILLISECONDS.toMillis(100));
				return;
			}

			info = ciCPlayerSettings.getMediaQueue().get(index);
			// An item that is missing or not valid now is skipped; the index already points past
			// it.
			if (info == null || MediaInfo.getValidMediaToBePlayed(info, PlayerApp.getInstance().isLiveOverride(), playerConfig, hasExclusive()) == null) {
				L.w("Media info is null");
				playNextMediaR(TimeUnit.MILLISECONDS.toMillis(100));
				return;
			}
		}

		// Blanks the previous web page before a new view takes over.
		if(ciCPlayerSettings.getLastWebPageView() != null){
			ciCPlayerSettings.getLastWebPageView().loadUrl("about:blank");
			ciCPlayerSettings.setLastWebPageView(null);
		}

		CiCBaseMedia fragment;
		MediaInfo.MediaType mediaType = info.getMediaType();

		L.d("fileName: " + info.getFileName() + ", mediaType: " + mediaType + ", local: " + info.isExistsLocal());


		switch (mediaType) {
			case VIDEO:
				fragment = CiCVideo.newInstance(info, ciCPlayerSettings, handler);
				break;
			case FLV:
				fragment = CiCVideo.newInstance(info,ciCPlayerSettings, handler);
				break;
			case VG_TV_VIDEO:
				fragment = CiCVideo.newInstance(info, ciCPlayerSettings, handler);
				break;
			case RTSP:
			case UDP:
			case RTMP:
				// Stream types get a transparent root background before the VLC view is created.
				if(cicRoot != null){
					cicRoot.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				}
				fragment = CiCVLCStreamFragment.newInstance(info,ciCPlayerSettings, handler);
				break;
			case ISM:
			case DB_ISM:
			case DB_BROADCAST:
			case NRK_TV_STREAM:
				fragment = CiCDBStreamVideo.newInstance(info, ciCPlayerSettings, handler);
				break;
			case IMAGE:
				fragment = CiCImage.newInstance(info, ciCPlayerSettings, handler);
				break;
			case YOUTUBE:
				fragment = CiCYoutube.newInstance(info, ciCPlayerSettings, handler);
				break;
			case LINK:
				fragment = CiCWeb.newInstance(info, ciCPlayerSettings, handler);
				break;
			case DRM:
				fragment = CiCExoDRMVideo.newInstance(info, ciCPlayerSettings, handler);
				break;
			case DB_DRM:
				fragment = CiCExoDBDRMVideo.newInstance(info, ciCPlayerSettings, handler);
				break;
			case PDF:
				fragment = CiCPdfViewer.newInstance(info, ciCPlayerSettings, handler);
				break;
			default:
				// Unknown types are skipped like invalid items.
				playNextMediaR(TimeUnit.MILLISECONDS.toMillis(100));
				return;


		}
		// Marked playing before the view exists, so isReallyPlaying can block checkMediaPlan right
		// away.
		mIsPlaying = true;
		fragment.setMediaListener(this);
		PlayerConfigBackFile.getInstance().getPlayerConfig();

		// Releases the players held in the settings before the next view is created.
		if (ciCPlayerSettings != null && ciCPlayerSettings.getCicPlayer() != null) {
			ciCPlayerSettings.getCicPlayer().release();
		}
		if (ciCPlayerSettings != null && ciCPlayerSettings.getCicVLCPlayer() != null && !ciCPlayerSettings.getCicVLCPlayer().isReleased()) {
			ciCPlayerSettings.getCicVLCPlayer().release();
		}

		if (previousFragment != null) {
			previousFragment.onDestroyView();
		}

		if (popupWindow != null) {
			if (ciCPlayerSettings != null) {
				// If the window is not showing yet, enterFullScreen(true) shows it at screen size;
				// otherwise the showing window is resized in place.
				if (ciCPlayerSettings.isCiCInFullScreen()) {
					enterFullScreen(!popupWindow.isShowing());

				} else {
					L.v("Left : " + ciCPlayerSettings.getCiCLeft() + "Top: " + ciCPlayerSettings.getCiCTop() + "width : " + ciCPlayerSettings.getCiCWidth() + "height: " +
							ciCPlayerSettings.getCiCHeight());

					// Gravity 0 places the window at the widget's own left and top.
					popupWindow.showAtLocation(view, 0, (int) ciCPlayerSettings.getCiCLeft(), (int) ciCPlayerSettings.getCiCTop());

					checkCiCTopLeftAndDisplayClickableViewToOpenConfigPin();
				}

			}

		}

		// The new view draws into the popup's content and is saved in the settings as the current
		// media.
		fragment.onCreateView(view, activity);
		previousFragment = fragment;
		ciCPlayerSettings.setCiCBaseMedia(previousFragment);

		// Advances the saved position so a later checkMediaPlan resumes after this item, modulo
		// the plan size.
		ciCPlayerSettings.setLastPlayedIndex(ciCPlayerSettings.getLastPlayedIndex() + 1);

		// Reset only here, after a successful start, so the counter bounds consecutive skips.
		mPlayNextMediaCounter = 0;
		mMediaInfo = info;

	}

	/**
	 * Shows the config pin only when the widget's top and left are both within 100 px of the
	 * screen origin. The activity then gets the part of the 100x100 corner that falls inside the
	 * widget, e.g. left 30 and top 0 give offsets 70 and 100.
	 */
	private void checkCiCTopLeftAndDisplayClickableViewToOpenConfigPin() {
		try {
			if (ciCPlayerSettings.getCiCTop() <= 100 && ciCPlayerSettings.getCiCLeft() <= 100) {
				if (clickableViewToOpenConfigRelativeLayout != null) {
					clickableViewToOpenConfigRelativeLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (clickableViewToOpenConfigRelativeLayout != null) {
					clickableViewToOpenConfigRelativeLayout.setVisibility(View.GONE);
				}
				return;
			}

			if (this.activity == null) {
				return;
			}

			this.activity.display100x100ClickableViewAtPos00(clickableViewToOpenConfigRelativeLayout, view,
					(int) (100.0f - ciCPlayerSettings.getCiCLeft()), (int) (100.0f - ciCPlayerSettings.getCiCTop()), true);

		} catch (Exception ex) {
			L.v("Error in displaying ClickableViewToOpenConfigPin: " + ex.getMessage());
			Logging.log("Error in displaying ClickableViewToOpenConfigPin  " + ex.getMessage(), getClass().getName());
		}

	}

	private void setAudioMute() {

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

		}
	}


	/**
	 * Passing true shows the window and so needs popupWindow to be non-null; the shown callers
	 * pass true only inside a popupWindow null check. It hides every other widget, blackens the
	 * background, re-centres the player view and saves the flag.
	 */
	private void enterFullScreen(boolean isShowAtLocation) {

		if (isShowAtLocation) {

			popupWindow.setWidth(PlayerApp.getInstance().getRealScreenWidth());
			popupWindow.setHeight(PlayerApp.getInstance().getRealScreenHeight());
			popupWindow.showAtLocation(view, 0, 0, 0);
			checkCiCTopLeftAndDisplayClickableViewToOpenConfigPin();
		} else if (popupWindow != null) {
			popupWindow.update(0, 0, PlayerApp.getInstance().getRealScreenWidth(), PlayerApp.getInstance().getRealScreenHeight());
		}
		// Only this widget stays visible while it fills the screen.
		ciCPlayer.hideCiCWidgetPlayingExcept(ciCPlayerSettings.getWidgetID());
		if (cicRoot != null) {
			cicRoot.setBackgroundColor(Color.BLACK);
		}

		isInFullScreen = true;

		setNRKWidgetPlayerWindow();

		updateNRKFullscreenSettingInLocal();
	}

	/**
	 * Restores the saved geometry, shows the other widgets again and makes the backgrounds
	 * transparent.
	 */
	private void exitFullScreen() {
		if (popupWindow != null) {
			popupWindow.update((int) ciCPlayerSettings.getCiCLeft(), (int) ciCPlayerSettings.getCiCTop(), (int) ciCPlayerSettings.getCiCWidth(), (int) ciCPlayerSettings.getCiCHeight());
		}
		ciCPlayer.showCiCWidgetsExcept(ciCPlayerSettings.getWidgetID());

		if (cicRoot != null) {
			cicRoot.setBackgroundColor(Color.TRANSPARENT);
		}

		if (view != null) {
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		if (popupWindow != null) {
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		isInFullScreen = false;

		setNRKWidgetPlayerWindow();

		updateNRKFullscreenSettingInLocal();

	}

	public View getView() {
		return view;
	}

	/**
	 * Re-lays out a visible message, then sizes the player view centred in the window. In full
	 * screen the aspect ratio is kept: a 640x320 widget on a 1920x1080 screen gets 1920x960, while
	 * a 400x400 widget first gets height 1920 and is clamped to 1080x1080.
	 */
	private void setNRKWidgetPlayerWindow() {

		if (messageView != null && messageView.getVisibility() == View.VISIBLE && messageText != null) {
			showMessageView(messageText.getText().toString());
		}

		// keep the widget's aspect ratio
		int height;
		int width;
		double aspect = ciCPlayerSettings.getCiCWidth() / ciCPlayerSettings.getCiCHeight();

		if (isInFullScreen) {
			width = PlayerApp.getInstance().getRealScreenWidth();

			height = (int) ((1.0 / aspect) * width);

			if (height > PlayerApp.getInstance().getRealScreenHeight()) {
				height = PlayerApp.getInstance().getRealScreenHeight();
				width = (int) (height * aspect);
			}

		} else {
			width = (int) ciCPlayerSettings.getCiCWidth();
			height = (int) ciCPlayerSettings.getCiCHeight();

		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		cicPlayerView.setLayoutParams(layoutParams);
	}

	/**
	 * Does nothing before showMessageView has looked the view up.
	 */
	public void hideMessageView() {

		if (messageView != null)
			messageView.setVisibility(View.GONE);
	}

	/**
	 * Looks the message views up lazily in the popup content, so it needs popupWindow to be
	 * non-null. With a window 1000 px wide, the logo becomes 300x169 (16:9) and the text 700 px
	 * wide, with text size taken from 3 percent of the width.
	 */
	@SuppressWarnings("SameParameterValue")
	public void showMessageView(String message) {

		if (messageView == null) {
			messageView = popupWindow.getContentView().findViewById(R.id.messageView);
		}

		if (messageImage == null) {
			messageImage = popupWindow.getContentView().findViewById(R.id.messageViewImage);
		}

		if (messageText == null) {
			messageText = popupWindow.getContentView().findViewById(R.id.messageTextView);
		}

		if (messageImage != null) {
			ViewGroup.LayoutParams layoutParams = messageImage.getLayoutParams();

			layoutParams.width = (int) Math.round(popupWindow.getWidth() * 0.3);
			//noinspection SuspiciousNameCombination
			messageImage.getLayoutParams().height = (int) Math.round(messageImage.getLayoutParams().width * 0.5625);
			// The logo is cached in memory and on disk and stays visible only after a successful
			// load.
			ImageLoader.getInstance().displayImage(ciCPlayerSettings.getNrkChannelLogoURL(), messageImage,
					new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false).build(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(final String imageUri, final View view, Bitmap loadedImage) {
							messageImage.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							messageImage.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							messageImage.setVisibility(View.INVISIBLE);
						}
					});
		}



		if (messageText != null) {
			int leftBarWidth = (int) Math.round(popupWindow.getWidth() * 0.7);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(leftBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, (int) Math.round(popupWindow.getHeight() * 0.03), 0, 0);
			messageText.setLayoutParams(params);
			messageText.setTextSize(Math.round(Utils.convertPixelsToDp((float) (popupWindow.getWidth() * 0.03), activity)));
			messageText.setText(TextUtils.isEmpty(message) ? "" : message);
		}

		messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * The timestamp update keeps isReallyPlaying true while the item runs.
	 */
	@Override
	public void onStarted(DateTime startDateTime, long currentDuration, MediaInfo mediaInfo) {
		mLastPlayActivity = DateTime.now();
		L.v(String.format(Locale.getDefault(), "onStarted: durationGot: %08d, duration: %08d, %s", currentDuration, mediaInfo.getDuration(), mediaInfo.getMediaTitle()));
	}

	/**
	 * Each progress report keeps the item counted as really playing.
	 */
	@Override
	public void onProgress(long currentDuration, long totalDuration, MediaInfo mediaInfo) {
		mLastPlayActivity = DateTime.now();
	}

	/**
	 * A completion with missing arguments plays the next item at once, and a destroyed activity
	 * ends the chain. A pending primary-media replay reports the master's media as completed
	 * through the activity, and that branch schedules no next widget item itself.
	 */
	@Override
	public void onCompletion(DateTime currentLocalTime, DateTime completionTime, MediaInfo mediaInfo, boolean playPending) {
		mLastPlayActivity = DateTime.now();


		if (mediaInfo == null || currentLocalTime == null || completionTime == null) {
			playNextMedia();
			return;
		}

		L.v(String.format("CiC onCompletion: startTime: %s, endTime: %s, %s", currentLocalTime.toString(Constants.TIME_DATE_FORMAT),
				completionTime.toString(Constants.TIME_DATE_FORMAT), mediaInfo.getMediaTitle()));

		if (this.activity.isDestroyed()) {
			L.e("isDestroyed");
			return;
		}

		// Cleared so checkMediaPlan no longer returns early for this item.
		mIsPlaying = false;

		if (mediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM) { // FOR NRKTV
			playNextMediaR(100);

		} else {
			if (isPrimaryMediaToBeCompleted) {

				if (this.activity != null) {
					this.activity.executeCompletion(replayedPrimaryMediaStartTime, DateTime.now(), replayedPrimaryMediaInfo, false, true, false);
					isPrimaryMediaToBeCompleted = false;
					replayedPrimaryMediaStartTime = null;
					replayedPrimaryMediaInfo = null;
				} else {
					playNextMediaR(100);
				}

			} else {
				playNextMediaR(100);
			}
		}

	}

	/**
	 * Only blocks the next item; the current media view keeps playing.
	 */
	public void stopPlay() {

		L.v("stopPlay called");

		isStopPlay = true;
	}

	/**
	 * Clears the flag only; playback resumes when a later event or plan check calls playNextMedia.
	 */
	public void startPlay() {


		isStopPlay = false;

	}

	/**
	 * Rewrites the stored widget list with this widget's full-screen flag changed, and keeps the
	 * in-memory settings in step.
	 */
	private void updateNRKFullscreenSettingInLocal() {

		ArrayList<CiCWidgetSettings> ciCWidgetsSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
		ArrayList<CiCWidgetSettings> updateCiCWidgetSettings = new ArrayList<>();
		for (CiCWidgetSettings ciCWidgetSettings : ciCWidgetsSettings) {

			if (ciCWidgetSettings.getWidgetID() == ciCPlayerSettings.getWidgetID()) {
				ciCWidgetSettings.setCiCInFullScreen(isInFullScreen);
			}

			updateCiCWidgetSettings.add(ciCWidgetSettings);

		}

		ciCPlayerSettings.setCiCInFullScreen(isInFullScreen);
		CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(updateCiCWidgetSettings);
	}

	/**
	 * Returns false while an NRK stream plays. When the widget overrides the master timing and is
	 * really playing, it records the master's media and the current time and returns true, so the
	 * next non-NRK onCompletion reports that media's completion.
	 */
	@Override
	public boolean isCiCMediaPlaying(MediaInfo mediaInfo) {

		if (mMediaInfo != null && mMediaInfo.getMediaType() == MediaInfo.MediaType.NRK_TV_STREAM) {
			return false;
		}

		if (ciCPlayerSettings != null && ciCPlayerSettings.isOverrideMasterChannelTiming() && isReallyPlaying()) {

			isPrimaryMediaToBeCompleted = true;
			replayedPrimaryMediaStartTime = DateTime.now();
			replayedPrimaryMediaInfo = mediaInfo;

			return true;
		}

		return false;
	}

	/**
	 * Drops a pending replay so the next onCompletion just plays the next widget item.
	 */
	@Override
	public void unSubscribeICiCMediaPlay() {

		L.v("CiC widgets unSubscribeICiCMediaPlay");
		isPrimaryMediaToBeCompleted = false;
		replayedPrimaryMediaStartTime = null;
		replayedPrimaryMediaInfo = null;
	}
}
