/*
 * Plays one media item in a fragment through an OpenSL-based player and fills the screen around
 * it: track details, an upcoming-queue list with cover art, weather, location and player info.
 * onCreateView checks the file and builds the views. It then either sets a local or localhost data
 * source directly, or hands a streamed TIDAL item to PlayerUrlLoadTask. onPrepared starts
 * playback, a polling MediaObserver thread and a handler timer. Each onCompletion(false) call here
 * first stops the observer if one exists. Bus events drive weather, volume, the download badge and
 * remote commands, and onDestroyView releases the player and cancels pending work.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.opensl.OpenSLMediaPlayerFactory;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerCommand;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.adaptor.TidalPlaylistAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.event.CurrentWeatherDataEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerCommandEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.SetTrackVolumeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.VolumeChangeReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.TidalFeedbackListener;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.FeedbackPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.VolumeControlPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.WiMPUrlLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDecoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDrawableTranscoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgSoftwareLayerSetter;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioFragment extends BaseMediaFragment implements ImageLoadTask.PlayListListener,
		VolumeControlPopupWindow.OnVolumeControlListener, TidalFeedbackListener {

	/**
	 * Its maximum is set to the track duration in milliseconds in onPrepared, and MediaObserver
	 * moves it forward about once a second.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Created in onCreateView and released and nulled in onDestroyView; PlayerUrlLoadTask keeps
	 * its own reference to the same instance.
	 */
	private IBasicMediaPlayer mPlayer;
	/**
	 * The polling thread for the current track. onPrepared replaces it, and it is stopped before
	 * every hand-over to onCompletion. The play/pause button and PLAY command treat a running
	 * observer as "playback is live".
	 */
	private MediaObserver mObserver = null;
	/**
	 * Last position in milliseconds seen by MediaObserver. It is written on the observer thread
	 * and read by the runnable that thread posts to the UI thread.
	 */
	private int mCurrentPosition;

	/**
	 * Written by onSaveInstanceState and read in onPrepared, so a recreated fragment seeks back to
	 * where playback was.
	 */
	private static final String EXTRA_KEY_CURRENT_POSITION = "EXTRA_KEY_CURRENT_POSITION";
	/**
	 * Main-thread handler that runs both the next-media timer and the deferred playlist-cover
	 * runnable; onDestroyView removes both.
	 */
	private final Handler mHandler = new Handler();

	private ListView playListView;
	private TidalPlaylistAdapter tidalPlaylistAdapter;
	/**
	 * Copy of the app's media queue. getTrack replaces entries by index, so each position passed
	 * to ImageLoadTask or TidalExtraInfo must match the entry's index in this list.
	 */
	private ArrayList<MediaInfo> mediaInfos;
	private TextView albumTitleTextView, currentTimeTextView, endTimeTextView, streamingTextView, temperatureDesTextView,
			temperatureTextView, trackDownload, artistTitleTextView;
	/**
	 * Formats the TIDAL login time shown under the licence user name as day.month.year
	 * hours:minutes.
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private ImageView weatherLogoImageView, muteUnmuteImageView, nextImageView, pausePlayImageView;

	private VolumeChangeReceiver volumeChangeReceiver;
	/**
	 * Makes the global-layout handler load the current cover only once, even if the listener fires
	 * again before it is removed.
	 */
	private boolean isBannerAttached = false;
	private AtomicBoolean isMute = new AtomicBoolean(false);
	private AudioManager audioManager;
	private ImageLoadTask weatherImageLoadTask;
	private ImageLoadTask playerImageLoadTask;
	/**
	 * Rebuilt on each getPlaylistWithTrackImage run and kept only so onDestroyView can cancel
	 * every cover download still pending.
	 */
	private ArrayList<ImageLoadTask> playlistImageLoadTasks;
	/**
	 * Screen position of the current-track layout. It is recomputed on each mute-button click and
	 * passed to the volume popup for placement.
	 */
	private Point currentTrackPoint;
	/**
	 * Created only in onPrepared, after the player has prepared the track; the mute button opens
	 * it.
	 */
	private VolumeControlPopupWindow volumeControlPopupWindow;
	private RelativeLayout currentTrackMainLayout, rootLayout;
	private PlayerConfig playerConfig;
	/**
	 * Task that resolves a streaming URL for a TIDAL item with no local file; onDestroyView
	 * cancels it.
	 */
	private PlayerUrlLoadTask task;

	private RatingBar ratingBar;
	/**
	 * 300000 ms, so the layout padding moves once every five minutes while pixel shift is enabled.
	 */
	private static final int PIXEL_SHIFT_PERIOD = 300000;
	private final Handler mHandlerPixelShift = new Handler();
	/**
	 * Calls pixelShift, which re-posts this same runnable, so one post in onPrepared keeps the
	 * shift going until onDestroyView removes it.
	 */
	private final Runnable mPixelShiftRunnable = new Runnable() {
		@Override
		public void run() {
			pixelShift();
		}
	};

	/**
	 * The media item travels in the fragment's arguments bundle under "EXTRA_KEY_MEDIA_INFO", so
	 * the fragment is configured only through this factory.
	 */
	public static AudioFragment newInstance(MediaInfo mediaInfo) {
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
		AudioFragment fragment = new AudioFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Sets the system volume, validates the media, fills every view and starts loading the track.
	 * Any exception in setup is logged and ends this item through onCompletion(false). The root
	 * view is still returned in that case.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_tidal, container, false);
		// The config's audio level is a percentage of the music stream's maximum. For example, a
		// maximum of 15 and a level of 60 give 15 * 60 / 100 = 9, with integer division rounding
		// down.
		playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
		if (playerConfig != null) {
			AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
					* playerConfig.getAudioLevel() / 100, 0);
		}
		// Registration here lets the @Subscribe methods receive weather, volume, download and
		// command events. It happens before the early-return path below, and onDestroyView
		// unregisters inside a try.
		PlayerApp.getInstance().getBus().register(this);
		PlayerApp.getInstance().setFont(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
		PlayerApp.getInstance().setFontItalic(
				Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Italic.ttf"));
		PlayerApp.getInstance()
				.setFontLight(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));

		// Validate that the file exists
		if ((mMediaInfo.getMediaType() != MediaInfo.MediaType.TIDAL)
				&& (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists())) {
			// Local file not found

			L.w("Local file not found: " + mMediaInfo.getFileName());

			// Update local cache (that file doesn't exist for this media ID)
			if (mMediaInfo.isExistsLocal()) {
				// The flag is cleared and persisted only when it was set, so a missing file is
				// written to the cache once rather than on every attempt.
				mMediaInfo.setExistsLocal(false);
				updateMediaInfoLocalCache(mMediaInfo);
			}

			if (mObserver != null) {
				mObserver.stop();
			}

			// Nothing can be played, so control goes straight to the next item. Returning null
			// gives this fragment no view at all.
			onCompletion(false);
			return null;
		} else {
			// Reached for any TIDAL item, even one still to be streamed, and for a local item
			// whose file exists. The start is reported before the player has prepared.
			onMediaPlaybackStarted(mMediaInfo);
		}

		// Initialize views
		final TextView trackTitle = (TextView) rootView.findViewById(R.id.trackTitle);
		// Artist, album and rating are fields because TidalExtraInfo may fill them later, after
		// its network fetch finishes.
		artistTitleTextView = (TextView) rootView.findViewById(R.id.artistTitle);
		albumTitleTextView = (TextView) rootView.findViewById(R.id.albumTitle);
		ratingBar = (RatingBar) rootView.findViewById(R.id.trackstar);
		trackTitle.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
		artistTitleTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
		albumTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
		albumTitleTextView.setTextColor(Color.parseColor("#7C7979"));

		trackTitle.setText(mMediaInfo.getMediaTitle());
		if (mMediaInfo.getTrackArtist() != null && mMediaInfo.getTrackAlbum() != null && mMediaInfo.getTrackPopularity() != null) {
			artistTitleTextView.setText(mMediaInfo.getTrackArtist());
			albumTitleTextView.setText(mMediaInfo.getTrackAlbum());
			// Stored popularity is the star count times 20 (see updatePopularityInlocal), so
			// integer division maps a value like "73" to 3 stars.
			ratingBar.setRating(Integer.parseInt(mMediaInfo.getTrackPopularity()) / 20);
		} else {
			String tidalUrl = "https://api.tidal.com/v1/tracks/" + mMediaInfo.getMediaID()
					+ "?token=YOUR_TIDAL_API_TOKEN&countryCode=NO";
			// Position -1 tells TidalExtraInfo to write the result into the header views instead
			// of a playlist row.
			tidalExtraInfo = new TidalExtraInfo(mMediaInfo, tidalUrl, -1);
			tidalExtraInfo.execute();
		}


		try {
			// Publishes this item app-wide; MediaObserver republishes it each second with the
			// current playback time.
			PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);

			final long lastHeartbeatTime = PreferencesManager.getInstance().getLastHeartbeatTime();
			final String strLastHeartbeat = getString(R.string.label_last_heartbeat_s,
					(lastHeartbeatTime > 0 ? (new DateTime(lastHeartbeatTime))
							.toString(Constants.TIME_DATE_FORMAT) : "N/A"));
			final int currentTemperatureDegreesC = getCurrentTemperature();
			// -9999 is the value getCurrentTemperature returns when no weather data is cached, and
			// it selects the "not available" label.
			final String strTemperature = (currentTemperatureDegreesC == -9999) ? getString(R.string.label_temperature_not_available)
					: getString(R.string.label_temperature_d_c, String.valueOf(currentTemperatureDegreesC));
			final SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(strLastHeartbeat);
			sb.append("\n");
			sb.append(strTemperature);
		} catch (Exception ex) {
			L.e("Heartbeat AudioPlayer: " + ex.getMessage());
		}
		try {
			final String connectionType = NetworkUtils.getNetworkTypeName(getActivity());
			final String connectionIp = NetworkUtils.getIPAddress(true);
			final String str = String.format("%s %s",
					(connectionType != null ? connectionType.toUpperCase() : ""),
					connectionIp);
			final SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(getString(R.string.label_connected_to_omni));
			sb.append("\n");
			sb.append(str);

		} catch (Exception ex) {
			L.e("Network AudioPlayer: " + ex.getMessage());
		}

		// The app is flagged as playing audio before the player even exists, so this flag reflects
		// the attempt rather than actual sound.
		PlayerApp.getInstance().setIsPlayingAudio(true);

		try {
			// Everything from here to the data source sits in one try, so a failure in any step
			// falls to the outer catch and skips to the next item.
			volumeChangeReceiver = new VolumeChangeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
			getActivity().registerReceiver(volumeChangeReceiver, intentFilter);

			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			audioManager.registerMediaButtonEventReceiver(new ComponentName(getActivity().getApplicationContext(),
					VolumeChangeReceiver.class));
			playListView = (ListView) rootView.findViewById(R.id.playListView);
			currentTimeTextView = (TextView) rootView.findViewById(R.id.currentTime);
			endTimeTextView = (TextView) rootView.findViewById(R.id.endTime);
			weatherLogoImageView = (ImageView) rootView.findViewById(R.id.weatherLogoImageView);
			temperatureTextView = (TextView) rootView.findViewById(R.id.temperatureTextView);
			streamingTextView = (TextView) rootView.findViewById(R.id.streamingText);
			trackDownload = (TextView) rootView.findViewById(R.id.trackDownload);
			temperatureDesTextView = (TextView) rootView.findViewById(R.id.temperatureDesTextView);
			currentTrackMainLayout = (RelativeLayout) rootView.findViewById(R.id.currentTrackMainLayout);
			rootLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
			mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			mProgressBar.setProgress(0);
			mProgressBar.setClickable(false);
			pausePlayImageView = (ImageView) rootView.findViewById(R.id.pausePlayIconImageView);
			nextImageView = (ImageView) rootView.findViewById(R.id.nextIconImageView);
			muteUnmuteImageView = (ImageView) rootView.findViewById(R.id.muteUnmuteIconImageView);
			final ImageView backgroundImageview = (ImageView) rootView.findViewById(R.id.backgroundImageView);
			final TextView companyName = (TextView) rootView.findViewById(R.id.addressFirstLineTextView);
			final TextView companyAddress = (TextView) rootView.findViewById(R.id.addressSecondLineTextView);
			final DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
			ImageView broadcastImageView = (ImageView) rootView.findViewById(R.id.broadcastIconImageView);
			TextView titleTextView = (TextView) rootView.findViewById(R.id.playBlockTitle);
			TextView channelName = (TextView) rootView.findViewById(R.id.channelName);
			TextView tidal_user_name = (TextView) rootView.findViewById(R.id.tidal_user_name);
			companyName.setTypeface(PlayerApp.getInstance().getFont());
			temperatureDesTextView.setTypeface(PlayerApp.getInstance().getFont());
			temperatureTextView.setTypeface(PlayerApp.getInstance().getFont());
			currentTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
			endTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
			playListView.setClickable(false);
			playListView.setScrollContainer(false);
			playListView.setFooterDividersEnabled(false);
			titleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
			tidal_user_name.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
			channelName.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
			titleTextView.setText(mMediaInfo.getPlayBlockTitle());
			// The channel name is read again from the config singleton, not from the playerConfig
			// field checked just above.
			channelName.setText(PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());
			if (playerConfig != null) {
				// Shows the licence user name with the TIDAL login time below it, formatted by
				// simpleDateFormat.
				tidal_user_name.setText(playerConfig.getLicenceUserName()
						+ "\nLogged in "
						+ simpleDateFormat.format(PreferencesManager.getInstance()
								.getTidalLoggedDatetime()));
			}
			// The second address line differs by country. For USA it is from/to, then street
			// address, city, zip and country. Elsewhere it is street address, from/to, then zip,
			// city and country. The "- to" part appears only when to equals from, ignoring case.
			if (dbMachineLocation != null) {
				companyName.setText(dbMachineLocation.getLocationName() + "\n"
						+ (
								dbMachineLocation.getCountry().equals("USA") ?

										((!TextUtils.isEmpty(String.valueOf(dbMachineLocation.getFrom())) ? String
												.valueOf(dbMachineLocation.getFrom()) : "")
												+ " "
												+ (!TextUtils.isEmpty((String.valueOf(dbMachineLocation.getTo()))) && (dbMachineLocation
												.getTo()
												.equalsIgnoreCase(dbMachineLocation.getFrom()))
												?
												"- "
														+ dbMachineLocation.getTo()
														+ " " : "")
												+ " "

												+ (!TextUtils.isEmpty(dbMachineLocation.getAddress()) ? dbMachineLocation
												.getAddress() :

												"")
												+ " "
												+ dbMachineLocation.getCity()
												+ " "
												+ dbMachineLocation.getZip()
												+ " "
												+ dbMachineLocation.getCountry())

										:
										((!TextUtils.isEmpty(dbMachineLocation.getAddress()) ?

												dbMachineLocation
														.getAddress() :
												"")

												+ " "
												+ (!TextUtils.isEmpty(String.valueOf(dbMachineLocation
												.getFrom())) ? String
												.valueOf(dbMachineLocation
														.getFrom()) :
												""

										)
												+
												" "
												+
												(!TextUtils.isEmpty((String.valueOf(dbMachineLocation
														.getTo())))
														&&
														(dbMachineLocation
																.getTo()
																.equalsIgnoreCase(dbMachineLocation
																		.getFrom()))
														?
														"- "
																+ dbMachineLocation.getTo()
																+
																" "
														:
														"")

												+ " " + dbMachineLocation.getZip() + " "
												+ dbMachineLocation.getCity() + " "
												+ dbMachineLocation.getCountry()

										))


				);
			}
			final WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
			// Player name and logo, weather and the queue are drawn from cached singletons, with
			// no waiting on the network.
			displayPlayerData(rootView);
			displayWeatherData(weatherData);
			// Only the list is copied, not the MediaInfo objects. getTrack can therefore replace
			// entries without changing the app's queue, but field updates on an item are shared
			// with it.
			mediaInfos = new ArrayList<MediaInfo>(PlayerApp.getInstance().getMediaQueueList(6));
			displayPlayList(mediaInfos);
			// Posting defers the cover and metadata downloads until after onCreateView returns, so
			// they start once the first adapter is already set.
			mHandler.post(mTrackImageRunnable);


			final OpenSLMediaPlayerFactory factory = new OpenSLMediaPlayerFactory(getActivity());
			mPlayer = factory.createMediaPlayer();
			// Looping is off so completion fires and the fragment moves on instead of replaying
			// the track.
			mPlayer.setLooping(false);

			mPlayer.setOnPreparedListener(new IBasicMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IBasicMediaPlayer player) {
					// Restore current position (if present in Bundle)
					if (savedInstanceState != null) {
						// savedInstanceState is the bundle given to onCreateView and captured as
						// final, so a restored fragment seeks to the saved millisecond position.
						int position = savedInstanceState.getInt(EXTRA_KEY_CURRENT_POSITION, 0);

						L.v("onPrepared: " + position);

						mPlayer.seekTo(position);
						mProgressBar.setProgress(position);
					}
					L.v("Before getting getDuration");
					final long duration = mMediaInfo.getDuration();
					// Removing before posting keeps exactly one next-media timer pending. For
					// example, a duration of 180000 ms advances three minutes after prepare.
					mHandler.removeCallbacks(mPlayNextMediaRunnable);
					mHandler.postDelayed(mPlayNextMediaRunnable, duration);
					if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null) {
						if (PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
							// Pixel shift is scheduled only when the config enables it; after
							// that, pixelShift re-posts itself.
							mHandlerPixelShift.postDelayed(mPixelShiftRunnable, PIXEL_SHIFT_PERIOD);
						}
					}
					onStarted(duration);
					// Progress is counted in milliseconds, matching what MediaObserver writes into
					// it.
					mProgressBar.setMax((int) duration);
					volumeControlPopupWindow = new VolumeControlPopupWindow(getActivity(), audioManager);
					volumeControlPopupWindow.setOnVolumeControlListener(AudioFragment.this);
					// The mute icon shows when the saved preference says muted or the configured
					// level is 0. Otherwise the volume icon shows. A level of -1 leaves the icon
					// untouched.
					volume = PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel();
					if (volume != -1) {

						if (!PreferencesManager.getInstance().isAudioMute()) {
							if (volume != 0) {
								muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
							} else {
								muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
							}
						} else {
							muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
						}
					}
					mPlayer.start();
					// Any earlier observer is stopped first, so only one thread polls the player.
					if (mObserver != null) {
						mObserver.stop();
						mObserver = null;
					}
					mObserver = new MediaObserver();
					new Thread(mObserver).start();
				}
			});
			mPlayer.setOnCompletionListener(new IBasicMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IBasicMediaPlayer player) {
					// Call the method to handle OnCompletion
					if (mObserver != null) {
						mObserver.stop();
					}
					AudioFragment.this.onCompletion(false);
				}
			});
			mPlayer.setOnErrorListener(new IBasicMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IBasicMediaPlayer player, int what, int extra) {
					// The error is logged, the observer stopped and the next item taken, and
					// returning true reports the error as handled.
					L.w("Error: " + what + ", " + extra);


					if (mObserver != null) {
						mObserver.stop();
					}
					onCompletion(false);

					return true;
				}
			});

			broadcastImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (isAdded()) {
						// The popup starts from the current star rating; this fragment is its
						// TidalFeedbackListener, so a new rating comes back through
						// updatePopularityInlocal.
						FeedbackPopWindow feedbackPopWindow = new FeedbackPopWindow(getActivity(), ratingBar.getRating(), mMediaInfo.getMediaID());
						feedbackPopWindow.setOnFeedbackListener(AudioFragment.this);
						feedbackPopWindow.showFeedbackForm();
					}

				}
			});

			mPlayer.setOnBufferingUpdateListener(new IBasicMediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(IBasicMediaPlayer player, int i) {
					L.v("onBufferingUpdate: " + String.valueOf(i));
				}
			});

			mPlayer.setOnInfoListener(new IBasicMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IBasicMediaPlayer player, int what, int extra) {
					L.w("onInfo: " + what + ", " + extra);
					return false;
				}
			});

			pausePlayImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only acts while an observer is running, which is after onPrepared and before
					// any hand-over. Pausing drops the next-media timer, and resuming reschedules
					// it for the remaining time.
					if (mObserver != null && !mObserver.getStop().get()) {
						if (mPlayer.isPlaying()) {
							mPlayer.pause();
							mHandler.removeCallbacks(mPlayNextMediaRunnable);
							pausePlayImageView.setImageResource(R.drawable.ic_play);
						} else {
							mPlayer.start();
							resumeNextMediaTimer();
							pausePlayImageView.setImageResource(R.drawable.ic_pause);
						}
					}
				}
			});

			muteUnmuteImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same int array is reused for two screen positions: first the track
					// layout, which places the popup, then the button, which anchors it.
					int[] currentTrackLocation = new int[2];
					currentTrackMainLayout.getLocationOnScreen(currentTrackLocation);
					currentTrackPoint = new Point();
					currentTrackPoint.x = currentTrackLocation[0];
					currentTrackPoint.y = currentTrackLocation[1];
					Point anchorPoint = new Point();
					muteUnmuteImageView.getLocationOnScreen(currentTrackLocation);
					anchorPoint.x = currentTrackLocation[0];
					anchorPoint.y = currentTrackLocation[1];
					if (isAdded()) {
						volumeControlPopupWindow.showVolumeControlView(currentTrackMainLayout, currentTrackPoint,
								anchorPoint);
						volumeControlPopupWindow.setOnVolumeControlListener(AudioFragment.this);
					}
				}
			});

			nextImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Skips the rest of the track the same way a natural completion does.
					if (mObserver != null) {
						mObserver.stop();
					}
					onCompletion(false);
				}
			});
			// The listener removes itself in finally, so it runs once after the first layout pass
			// whether or not loading succeeds. For TIDAL items, the cached 500x500 cover is used
			// if present, otherwise a download starts. The download's cover ID has dashes turned
			// into path slashes.
			currentTrackMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							try {
								if (!isBannerAttached) {
									isBannerAttached = true;


									if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {
										final ImageView trackImageView = (ImageView) rootView.findViewById(R.id
												.currentTrackImageView);
										if (trackImageView != null) {
											final File tidalFile = ImageLoadTask.getTidalFile(mMediaInfo.getMediaBlockId(),
													"500", "500");
											if (!tidalFile.exists()) {
												new ImageLoadTask("https://resources.tidal.com/images/" + mMediaInfo.getTrackCover().replace('-', '/')
														+ "/320x320.jpg", (ImageView) trackImageView
														, currentTrackMainLayout, backgroundImageview,
														getActivity(), mMediaInfo).execute();
											} else {
												final Bitmap bitmap = getBitmapFromFile(tidalFile);
												trackImageView.setImageBitmap(bitmap);
												if (isAdded()) {
													// The blurred background needs a live activity, so
													// it is set only while the fragment is still added.
													ImageLoadTask.setBlurredBackgroundLayout(bitmap,
															currentTrackMainLayout, backgroundImageview,
															getActivity());
												}
											}
										} else {
											L.e("trackImageView is null.");
										}
									}
								}
							} finally {
								currentTrackMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});

			playListView.setOnTouchListener(new View.OnTouchListener() {

				// Consume move events so the playlist cannot be scrolled
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int action = event.getAction();

					// Returning true for ACTION_MOVE eats drag gestures so the list cannot scroll.
					// Taps and other actions still pass through.
					return (action == MotionEvent.ACTION_MOVE);

				}
			});

			try {

				// Get Uri
				String playUri = mMediaInfo.getLocalFile().toString();

				// True when the data source is set by PlayerUrlLoadTask instead of here
				boolean sourceSet = false;




				// A TIDAL item without a local file is streamed: the data source is set later by
				// PlayerUrlLoadTask. A TIDAL item with a local file is played through the
				// localhost URL instead.
				if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {

					if (!mMediaInfo.getLocalFile().exists()) {

						TidalSessionResult sessionInfo = TidalSessionBackFile.getInstance().getTidalSession();

						PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

						if (sessionInfo != null) {

							// A stored session whose credentials differ from the licence in the
							// config is dropped and rebuilt. This local playerConfig hides the
							// field of the same name.
							if (!sessionInfo.getUsername().equals(playerConfig.getLicenceUserName()) ||
									!sessionInfo.getPassword().equals(playerConfig.getLicencePassword())) {

								TidalSessionBackFile.getInstance().setTidalSession(null);

								// execute() runs tasks one at a time in order, so the session task
								// finishes before PlayerUrlLoadTask reads the session. If no
								// session results, that task skips to the next item.
								new PlayerApp.TidalSession()
										.execute();

							}
						} else {
							new PlayerApp.TidalSession()
									.execute();
						}

						task = new PlayerUrlLoadTask(mMediaInfo, mPlayer, getActivity());
						task.execute();
						// Marks that the data source will be set in
						// PlayerUrlLoadTask.onPostExecute, so the direct path below is skipped.
						sourceSet = true;
					} else {
						// The file path is handed to the app and the player is pointed at the
						// localhost URL instead of the file itself.
						PlayerApp.getInstance().setWiMPPath(playUri);
						playUri = "http://localhost:8080/wimp?api_version=285";
					}
				}

				// Reached for non-TIDAL local files and for locally stored TIDAL items. The local
				// icon is shown as soon as preparation is requested.
				if (!sourceSet) {
					L.d("Uri: " + playUri);
					L.d("duration: " + mMediaInfo.getDuration());
					mPlayer.setDataSource(getActivity(), Uri.parse(playUri));
					mPlayer.prepareAsync();
					streamingTextView.setVisibility(View.VISIBLE);
					streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
				}
			} catch (IOException e) {
				// setDataSource can throw IOException. The item is then skipped like a failed
				// playback, but the built view is still returned.
				L.e("Error", e);
				if (mObserver != null) {
					mObserver.stop();
				}
				onCompletion(false);
			}
		} catch (Exception ex) {
			L.e("Error", ex);
			if (mObserver != null) {
				mObserver.stop();
			}
			onCompletion(false);
		}
		return rootView;
	}

	private int getCurrentTemperature() {
		final WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
		if (weatherData == null) {
			L.w("Weather data not found.");
			// Sentinel read by onCreateView to show the "temperature not available" label.
			return -9999;
		}
		return weatherData.getCurrentTemperature();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mPlayer != null) {
			// Position in milliseconds, only when a player exists; onPrepared reads it back to
			// seek.
			final int currentPosition = mPlayer.getCurrentPosition();
			outState.putInt(EXTRA_KEY_CURRENT_POSITION, currentPosition);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The observer is stopped before the player is released, because its loop reads the
		// player's position.
		if (mObserver != null) {
			mObserver.stop();
			mObserver = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mPlayNextMediaRunnable);
			mHandler.removeCallbacks(mTrackImageRunnable);
		}

		// Only the most recently started metadata task is held in the field, so only that one is
		// cancelled here.
		if (tidalExtraInfo != null)
			tidalExtraInfo.cancel(true);

		if (task != null) {
			task.cancel(true);
		}

		if (weatherImageLoadTask != null) {
			weatherImageLoadTask.cancel(true);
		}

		if (playerImageLoadTask != null) {
			playerImageLoadTask.cancel(true);
		}

		if (playlistImageLoadTasks != null) {
			for (ImageLoadTask imageLoadTask : playlistImageLoadTasks) {
				imageLoadTask.cancel(true);
			}
		}

		if (mHandlerPixelShift != null) {
			mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
		}

		// The receiver field is set only in onCreateView after the file check, so this runs only
		// when registration was attempted.
		if (volumeChangeReceiver != null) {
			getActivity().unregisterReceiver(volumeChangeReceiver);
		}

		try {
			PlayerApp.getInstance().getBus().unregister(this);
		} catch (Exception e) {
			// A failure to unregister is logged at verbose level and ignored so the rest of
			// teardown is unaffected.
			net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + e.getMessage());
		}
	}

	/**
	 * Updates the weather display when new weather data arrives.
	 */
	@Subscribe
	public void onUpdateWeatherData(CurrentWeatherDataEvent event) {
		// Called on each weather event, so the temperature and icon refresh without rebuilding the
		// view.
		displayWeatherData(event.getWeatherData());
	}

	@Subscribe
	public void onSetVolume(SetTrackVolumeEvent setTrackVolumeEvent) {


		// If the event comes from playing audio, only the icon follows the level. Otherwise the
		// level is saved in the config, applied to the stream and reported to the server.
		if (setTrackVolumeEvent.isAudioPlaying()) {
			if (setTrackVolumeEvent.getVolume() == 0) {
				muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
			} else {
				muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
			}
		} else {

			PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
			if (playerConfig != null) {
				playerConfig.setAudioLevel(setTrackVolumeEvent.getVolume());
				PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
			}
			if (setTrackVolumeEvent.getVolume() == 0) {
				// A level of 0 always sets stream volume to 0; non-zero levels go through
				// onVolumeUp, which applies the same percentage mapping.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager
						.STREAM_MUSIC) * setTrackVolumeEvent.getVolume() / 100, 0);
				muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
			} else {
				onVolumeUp(setTrackVolumeEvent.getVolume());
			}

			new SaveMachineVolumeAttribute(setTrackVolumeEvent.getVolume()).execute();
		}
	}

	@Subscribe
	public void onFileDownloadProgress(FileDownloadProgressEvent event) {
		if (mMediaInfo != null) {
			// The badge turns red when the download is for the current track and white for any
			// other. It is hidden once progress reaches 100, whichever media ID it is for.
			if (event.getMediaId() == mMediaInfo.getMediaID()) {
				trackDownload.setVisibility(View.VISIBLE);
				trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_red, 0, 0, 0);
				trackDownload.setTextColor(Color.RED);
			} else {
				trackDownload.setVisibility(View.VISIBLE);
				trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_white, 0, 0, 0);
				trackDownload.setTextColor(Color.WHITE);
			}
			if (event.getProgress() == 100) {
				trackDownload.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Subscribe
	public void onExecutePlayerCommand(PlayerCommandEvent playerCommandEvent) {

		try {
			switch (playerCommandEvent.getCommand()) {

				case PLAY:
					// PLAY restarts the player, but it reschedules the timer only while an
					// observer is running, so a play before preparation leaves no timer.
					if (mPlayer != null) {
						mPlayer.start();
						if (mObserver != null && !mObserver.getStop().get()) {
							resumeNextMediaTimer();
						}
						pausePlayImageView.setImageResource(R.drawable.ic_pause);
					}
					break;
				case PAUSE:
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.pause();
						mHandler.removeCallbacks(mPlayNextMediaRunnable);
						pausePlayImageView.setImageResource(R.drawable.ic_play);
					}
					break;
				case MUTE:
					if (mPlayer != null) {
						// MUTE and UNMUTE change only this player's own gain (0 or 1). The system
						// stream volume and the saved mute preference stay as they are.
						mPlayer.setVolume(0, 0);
					}
					break;
				case UNMUTE:
					if (mPlayer != null) {
						mPlayer.setVolume(1, 1);
					}
					break;
				case NEXT:
					// NEXT skips the rest of the track like the Next button does.
					if (mObserver != null) {
						mObserver.stop();
					}
					onCompletion(false);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			L.e("onExecutePlayerCommand error: " + e);
		}
	}


	/**
	 * Polls the player about once a second on its own thread and pushes updates only when the
	 * position has changed. The stop flag is atomic so a stop from the main thread is seen by this
	 * loop.
	 */
	private class MediaObserver implements Runnable {

		private AtomicBoolean stop = new AtomicBoolean(false);

		public void stop() {
			stop.set(true);
		}

		public AtomicBoolean getStop() {
			return stop;
		}

		@Override
		public void run() {
			while (!stop.get()) {
				try {
					// An unchanged position, such as while paused, skips the UI post, the progress
					// call and the app update.
					if (mCurrentPosition != mPlayer.getCurrentPosition()) {
						mCurrentPosition = mPlayer.getCurrentPosition();
						final int duration = mPlayer.getDuration();


						// View updates must run on the UI thread, so they are posted there with
						// the position and duration captured in this pass.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressBar.setProgress(mCurrentPosition);
								currentTimeTextView.setText(getFormatedTime(mCurrentPosition));
								// Shows time remaining with a minus sign. For example, a duration
								// of 200000 ms at position 65000 leaves 135000 ms, shown as
								// "-00:02:15".
								endTimeTextView.setText("-" + getFormatedTime(duration - mCurrentPosition));
							}
						});

						// Notify listener
						onProgress(mCurrentPosition);

						// Update media info
						mMediaInfo.setCurrentTime(mCurrentPosition);
						PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
					}
					// Any exception in a pass, including during the sleep, is swallowed, and the
					// loop keeps going until stop() is called.
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, subtracting the whole larger units. For
	 * example, 3725000 ms is 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, giving
	 * "01:02:05".
	 */
	private String getFormatedTime(long milliSec) {
		return String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(milliSec),
				TimeUnit.MILLISECONDS.toMinutes(milliSec)
						-
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
								.toHours(milliSec)),
				TimeUnit.MILLISECONDS.toSeconds(milliSec)
						-
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(milliSec)));
	}

	private void displayWeatherData(WeatherData weatherData) {
		if (weatherData != null) {
			// The value gets a superscript degree-Celsius suffix built from HTML.
			temperatureTextView.setText(String.valueOf(weatherData.getCurrentWeatherInfo()
					.getTemperatureWeatherInfo().getTempValue()) + Html.fromHtml("<sup>&deg;C</sup>"));
			temperatureDesTextView.setText(weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo().getFile());
			// The SVG icon is loaded through Glide only while a network connection exists, with
			// disk caching off, so each call fetches it again.
			if (NetworkUtils.isConnected(getActivity())) {
				Glide.with(getActivity())
						.using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
						.from(Uri.class)
						.as(SVG.class)
						.transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
						.sourceEncoder(new StreamEncoder())
						.cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
						.decoder(new SvgDecoder())
						.listener(new SvgSoftwareLayerSetter<Uri>())
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.load(Uri.parse(weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo().getFileUrl()))
						.into(weatherLogoImageView);
			}
		}
	}

	private void displayPlayerData(View rootView) {
		TextView playerNameTextView = (TextView) rootView.findViewById(R.id.playerNameTextView);
		TextView playerVersionTextView = (TextView) rootView.findViewById(R.id.playerVersionTextView);
		playerNameTextView.setTypeface(PlayerApp.getInstance().getFont());
		playerVersionTextView.setTypeface(PlayerApp.getInstance().getFont());
		// Shows machine name and IP on the first line and the player version on the second.
		playerNameTextView.setText(PreferencesManager.getInstance().getMachineName() + "/"
				+ NetworkUtils.getIPAddress(true) + "\n" +
				"OMNIplay " + PreferencesManager.getInstance().getMachineVersion());

		ImageView comLogoImageView = (ImageView) rootView.findViewById(R.id.comLogoImageView);
		if (comLogoImageView != null) {
			if (MachineDbLocationBackFile.getInstance().getDbMachineLocation() != null) {
				// The location logo is requested by location ID only when location data is cached;
				// the task is kept for cancellation.
				playerImageLoadTask = new ImageLoadTask(String.format(Utils.getServiceUrl()
								+ "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300",
						MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationID()),
						(ImageView) comLogoImageView);
				playerImageLoadTask.execute();
			}
		}
	}

	private final Runnable mTrackImageRunnable = new Runnable() {
		@Override
		public void run() {
			getPlaylistWithTrackImage();
		}
	};

	/**
	 * Starts a cover download for each queue item whose 200x200 cover file is missing, and a
	 * metadata fetch for each item lacking album or artist. Each task gets the item's index so
	 * getTrack can put the result back. An exception stops the loop for the remaining items and is
	 * only logged.
	 */
	private void getPlaylistWithTrackImage() {
		playlistImageLoadTasks = new ArrayList<ImageLoadTask>();
		try {
			for (MediaInfo mediaInfo : mediaInfos) {
				final File tidalFile = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "200", "200");
				if (!tidalFile.exists()) {
					ImageLoadTask imageLoadTask = new ImageLoadTask("https://resources.tidal.com/images/" + mediaInfo.getTrackCover().replace('-', '/')
							+ "/320x320.jpg", mediaInfo, this, mediaInfos.indexOf(mediaInfo));
					imageLoadTask.execute();
					playlistImageLoadTasks.add(imageLoadTask);
				}
				if (mediaInfo.getTrackAlbum() != null && mediaInfo.getTrackArtist() != null
						) {

				} else {
					String tidalUrl = "https://api.tidal.com/v1/tracks/" + mediaInfo.getMediaID()
							+ "?token=YOUR_TIDAL_API_TOKEN&countryCode=NO";
					tidalExtraInfo = new TidalExtraInfo(mediaInfo, tidalUrl, mediaInfos.indexOf(mediaInfo));
					tidalExtraInfo.execute();
				}
			}
		} catch (Exception e) {
			L.e("Error", e);
		}
	}

	@Override
	public void getTrack(MediaInfo mediaInfoImage, int pos) {
		if (mediaInfoImage != null) {
			mediaInfos.set(pos, mediaInfoImage);
			if (isAdded()) {
				tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfos, -1);
				playListView.setAdapter(tidalPlaylistAdapter);
			}
		}
	}

	private void displayPlayList(List<MediaInfo> mediaInfos) {
		// Covers already on disk are decoded right away, so cached rows show images in the first
		// adapter without waiting for downloads.
		for (final MediaInfo mediaInfo : mediaInfos) {

			final File tidalFile = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "200", "200");
			if (tidalFile.exists()) {
				final Bitmap bitmap = getBitmapFromFile(tidalFile);
				mediaInfo.setTrackBitmap(bitmap);

			}
		}
		tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfos, -1);
		playListView.setAdapter(tidalPlaylistAdapter);
	}

	private Bitmap getBitmapFromFile(File destination) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution; decodeFile returns null if the file
		// cannot be decoded.
		options.inSampleSize = 1;
		return BitmapFactory.decodeFile(destination.getAbsolutePath(), options);
	}


	/**
	 * Fetches album title, artist name and popularity for one track. pos -1 writes them to the
	 * header views; any other value updates that playlist row.
	 */
	private class TidalExtraInfo extends AsyncTask<Void, Void, String> {
		private MediaInfo mediaInfo;
		private String url;
		private int pos;

		public TidalExtraInfo(MediaInfo mediaInfo, String url, int pos) {
			this.mediaInfo = mediaInfo;
			this.url = url;
			this.pos = pos;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setDoInput(true);
				urlConnection.connect();
				InputStream in = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder everything = new StringBuilder();
				String line;
				// Lines are joined without separators, which is enough for a JSON body.
				while ((line = reader.readLine()) != null) {
					everything.append("" + line);
				}
				response = everything.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// A failed request yields null and leaves the item unchanged; malformed or incomplete
			// JSON is caught here, so the item is not cached.
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					mediaInfo.setTrackAlbum(jsonObject.getJSONObject("album").getString("title"));
					mediaInfo.setTrackArtist(jsonObject.getJSONObject("artist").getString("name"));
					mediaInfo.setTrackPopularity(jsonObject.getString("popularity"));
					if (artistTitleTextView != null && albumTitleTextView != null && ratingBar != null && pos == -1) {
						artistTitleTextView.setText(mediaInfo.getTrackArtist());
						albumTitleTextView.setText(mediaInfo.getTrackAlbum());
						ratingBar.setRating(Integer.parseInt(mediaInfo.getTrackPopularity()) / 20);
					} else {
						getTrack(mediaInfo, pos);
					}

					// The updated item goes into the local cache only while the fragment is added.
					if (isAdded()) {
						updateMediaInfoLocalCache(mediaInfo);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		private BufferedReader reader = null;

	}

	@Override
	public void onVolumeSet(int volume) {
		// Any non-negative level clears both the stream mute and the saved mute preference.
		if (volume >= 0) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			PreferencesManager.getInstance().setAudioMute(false);
			muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
		}
	}

	@Override
	public void onVolumeUp(int volume) {
		// Maps the percent onto the stream's range. For example, a maximum of 15 and a volume of
		// 40 give 15 * 40 / 100 = 6.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager
				.STREAM_MUSIC) * volume / 100, 0);
		if (volume >= 0) {
			muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
		}
	}

	@Override
	public void onVolumeDown(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager
				.STREAM_MUSIC) * volume / 100, 0);
		// The icon switches to mute only at exactly 0; lowering to any other level keeps the
		// current icon.
		if (volume == 0) {
			muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
		}
	}

	@Override
	public void onVolumeMute() {
		// Stream mute and the saved preference change together, so onPrepared shows the mute icon
		// for later tracks too.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		PreferencesManager.getInstance().setAudioMute(true);
		muteUnmuteImageView.setImageResource(R.drawable.ic_mute);

	}

	@Override
	public void onVolumeUnMute(int previousVolume) {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		PreferencesManager.getInstance().setAudioMute(false);
		muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
	}

	@Override
	public void saveVolumeOnServer(int volume) {
		new SaveMachineVolumeAttribute(volume).execute();
	}

	/**
	 * Reports a volume level to the server off the main thread. It does nothing when no auth token
	 * is stored (-1) or no player config is cached.
	 */
	private class SaveMachineVolumeAttribute extends AsyncTask<Void, Void, Void> {
		private int volume;

		public SaveMachineVolumeAttribute(int volume) {
			this.volume = volume;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (PreferencesManager.getInstance().getAuthToken() == -1) {
				net.dravavan.android.imsmediaplayer.common.utils.L.v("Auth token not found");
				return null;
			}

			if (PlayerConfigBackFile.getInstance().getPlayerConfig() == null) {
				net.dravavan.android.imsmediaplayer.common.utils.L.v("Player config not found");
				return null;
			}
			DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume));

			return null;
		}
	}

	@Override
	public void updatePopularityInlocal(int popularity) {
		ratingBar.setRating(popularity);
		// Stars are stored on the ×20 scale used when reading popularity, so 4 stars are saved as
		// "80".
		mMediaInfo.setTrackPopularity(String.valueOf(popularity * 20));
		updateMediaInfoLocalCache(mMediaInfo);
	}

	/**
	 * Resolves the playback URL off the main thread and sets the data source when done. Its
	 * mPlayer and mMediaInfo fields hide the fragment's own, so it works on the player and item
	 * given at construction.
	 */
	private class PlayerUrlLoadTask extends AsyncTask<Void, Void, String> {

		private Context mContext;
		private IBasicMediaPlayer mPlayer;
		MediaInfo mMediaInfo;

		// Stores the media item, player and context used to resolve and start the playback URL
		public PlayerUrlLoadTask(MediaInfo mediaInfo, IBasicMediaPlayer mediaPlayer, Context context) {
			mMediaInfo = mediaInfo;
			mPlayer = mediaPlayer;
			mContext = context;
		}

		@Override
		protected String doInBackground(Void... params) {


			String playUri;
			try {
				// Get Uri
				playUri = mMediaInfo.getLocalFile().toString();
				if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {

					if (!mMediaInfo.getLocalFile().exists()) {

						TidalSessionResult sessionInfo = TidalSessionBackFile.getInstance().getTidalSession();

						// Without a session it returns null, which onPostExecute turns into
						// skipping the item.
						if (sessionInfo == null) {

							return null;

						}

						String url = WiMPUrlLoadTask.getTidalUrl((int) mMediaInfo.getMediaID());
						// When no TIDAL URL comes back, playUri stays the local file path.
						if (url != null) {
							playUri = url;
						}
					} else {
						// The file may have appeared since onCreateView checked it. It is then
						// played through the localhost URL, and the icon change is posted to the
						// UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								streamingTextView.setVisibility(View.VISIBLE);
								streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
							}
						});

						PlayerApp.getInstance().setWiMPPath(playUri);
						playUri = "http://localhost:8080/wimp?api_version=285";
					}
				}

				L.d("Uri: " + playUri);
				L.d("duration: " + mMediaInfo.getDuration());

			} catch (Exception e) {
				L.e("PlayerUrlLoadTask: " + e);
				return null;
			}

			return playUri;
		}

		@Override
		protected void onPostExecute(String uri) {
			super.onPostExecute(uri);
			// A null uri makes Uri.parse throw into this catch, which skips to the next item.
			try {
				streamingTextView.setVisibility(View.VISIBLE);
				streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stream, 0, 0, 0);
				mPlayer.setDataSource(mContext, Uri.parse(uri));
				mPlayer.prepareAsync();
			} catch (Exception e) {
				L.e("PlayerUrlLoadTask: " + e);
				if (mObserver != null) {
					mObserver.stop();
				}
				onCompletion(false);
			}
		}
	}

	/**
	 * Padding is set to half this value, so each shift moves the layout by 2 pixels.
	 */
	private static final int PIXEL_SHIFT_MAX = 4;

	/**
	 * Pixel Shift
	 */
	private void pixelShift() {
		// Without a layout yet, the shift is skipped and retried one period later.
		if (rootLayout == null) {
			mHandlerPixelShift.postDelayed(mPixelShiftRunnable, PIXEL_SHIFT_PERIOD);
			return;
		}
		// The padding rotates through the four sides. Starting with none it goes left, then right
		// (since start padding equals left in left-to-right layouts), then top, then bottom, then
		// left again, one step per period.
		if (rootLayout.getPaddingBottom() > 0) {
			rootLayout.setPadding(PIXEL_SHIFT_MAX / 2, 0, 0, 0);
		} else if (rootLayout.getPaddingTop() > 0) {
			rootLayout.setPadding(0, 0, 0, PIXEL_SHIFT_MAX / 2);
		} else if (rootLayout.getPaddingStart() > 0) {
			rootLayout.setPadding(0, 0, PIXEL_SHIFT_MAX / 2, 0);
		} else if (rootLayout.getPaddingEnd() > 0) {
			rootLayout.setPadding(0, PIXEL_SHIFT_MAX / 2, 0, 0);
		} else {
			rootLayout.setPadding(PIXEL_SHIFT_MAX / 2, 0, 0, 0);
		}
		mHandlerPixelShift.postDelayed(mPixelShiftRunnable, PIXEL_SHIFT_PERIOD);
	}

	private void resumeNextMediaTimer() {
		mHandler.removeCallbacks(mPlayNextMediaRunnable);
		// Schedules the rest of the track, clamped at 0. For example, 180000 - 45000 gives 135000
		// ms before moving on.
		mHandler.postDelayed(mPlayNextMediaRunnable, Math.max(0, mMediaInfo.getDuration() - mPlayer.getCurrentPosition()));
	}

	/**
	 * Plays the next media item once the current track's duration has elapsed.
	 */
	private final Runnable mPlayNextMediaRunnable = new Runnable() {
		// Runs when the item's stated duration has elapsed, even if the player has not reported
		// completion, so a stalled stream still moves on.
		@Override
		public void run() {
			if (mObserver != null) {
				mObserver.stop();
			}
			// Play the next item
			onCompletion(false);
		}
	};

	/**
	 * Holds the most recently started metadata task; each new task overwrites it.
	 */
	private TidalExtraInfo tidalExtraInfo;

	/**
	 * Audio level from the config, set in onPrepared; -1 skips the icon update there.
	 */
	private int volume = 0;


}
