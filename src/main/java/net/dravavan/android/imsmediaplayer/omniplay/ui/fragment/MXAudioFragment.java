/*
 * Plays one audio item on a full screen and shows around it the track details, a short list of
 * upcoming items, the weather, the location address and player info. onCreateView skips the item
 * at once when a non-TIDAL entry has no file on disk. Otherwise it fills the views and builds an
 * OpenMXPlayer whose PlayerEvents callbacks set up the progress bar, the end-of-track timer, the
 * volume and a polling MediaObserver thread. It then either plays the local file directly or lets
 * PlayerUrlLoadTask find a stream URL first. Every path that ends a track stops the observer and
 * calls onCompletion(false). Bus events and popup callbacks change volume, playback and download
 * badges while the view lives, and onDestroyView releases the player, timers, tasks, receiver and
 * bus registration.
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
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
import net.dravavan.android.imsmediaplayer.omniplay.openmxplayer.OpenMXPlayer;
import net.dravavan.android.imsmediaplayer.omniplay.openmxplayer.PlayerEvents;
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

/**
 * Serves as the callback target for playlist cover loads (getTrack), the volume popup and the
 * feedback popup, so those helpers call straight back into this fragment's views and audio state.
 */
public class MXAudioFragment extends BaseMediaFragment implements ImageLoadTask.PlayListListener, VolumeControlPopupWindow.OnVolumeControlListener, TidalFeedbackListener {


    /**
     * Key under which onSaveInstanceState stores the player position in milliseconds; the onStart
     * callback reads it back from the saved bundle and seeks to it.
     */
    private static final String EXTRA_KEY_CURRENT_POSITION = "EXTRA_KEY_CURRENT_POSITION";
    /**
     * Polling thread body for the current track. It is replaced in onStart and stopped before
     * every onCompletion call, and its stop flag tells the pause button and the PLAY command
     * whether a track is still live.
     */
    private MediaObserver mObserver = null;
    /**
     * Last known playback position in milliseconds. Both the observer thread and the player's
     * update callback write it, and UI-thread runnables read it to fill the progress views.
     */
    private int mCurrentPosition;
    private ProgressBar mProgressBar;
    private ImageView mPausePlayImageView, mNextImageView, mMuteUnmuteImageView;
    /**
     * Kept so onDestroyView can cancel a stream URL lookup still in flight.
     */
    private PlayerUrlLoadTask task;
    private VolumeChangeReceiver volumeChangeReceiver;
    private AudioManager audioManager;
    private ListView playListView;
    /**
     * Entries taken with getMediaQueueList(6) for the playlist view; getTrack replaces entries by
     * index as covers and metadata arrive, so the indexes handed to those tasks must match this
     * list.
     */
    private ArrayList<MediaInfo> mediaInfos;
    private TextView currentTimeTextView;
    private TextView endTimeTextView, artistTitleTextView, albumTitleTextView, streamingTextView, trackDownload;
    private TextView temperatureTextView;
    private TextView temperatureDesTextView;
    private ImageView weatherLogoImageView;
    private ImageLoadTask weatherImageLoadTask;
    private RatingBar ratingBar;
    private VolumeControlPopupWindow volumeControlPopupWindow;
    private AtomicBoolean isMute = new AtomicBoolean(false);
    /**
     * Audio level in percent read from the player config in onStart; -1 there leaves the device
     * stream volume untouched.
     */
    private int volume = 0;
    private RelativeLayout currentTrackMainLayout;
    /**
     * Screen position of the current-track layout, recomputed on each mute-button tap and passed
     * to the volume popup so it can place itself.
     */
    private Point trackLayoutLocation;
    private RelativeLayout rootLayout;
    /**
     * Holds the metadata task started most recently, which onDestroyView cancels.
     */
    private TidalExtraInfo tidalExtraInfo;
    private TidalPlaylistAdapter tidalPlaylistAdapter;
    private ImageLoadTask playerImageLoadTask;
    /**
     * Cover downloads started for playlist rows, all cancelled together in onDestroyView.
     */
    private ArrayList<ImageLoadTask> playlistImageLoadTasks;
    /**
     * Created in onCreateView once its event callbacks exist and set to null in onDestroyView,
     * which is why the bus command handler checks it before use.
     */
    private OpenMXPlayer mPlayer;

    /**
     * Bound to the looper of the thread that creates the fragment; it carries the end-of-track
     * timer and the deferred playlist image load.
     */
    private final Handler mHandler = new Handler();
    /**
     * A separate handler so onDestroyView can drop pixel-shift posts without touching the track
     * timer on mHandler.
     */
    private final Handler mHandlerPixelShift = new Handler();

    /**
     * Each run calls pixelShift, which posts this runnable again after 300000 ms, so it repeats
     * every five minutes until removed.
     */
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    /**
     * Posted from onCreateView after the playlist is shown, so cover and metadata fetches start on
     * a later pass of the message loop.
     */
    private final Runnable mTrackImageRunnable = new Runnable() {
        @Override
        public void run() {
            getPlaylistWithTrackImage();
        }
    };

    /**
     * Posted in onStart with the track duration as its delay, and again with the time left when
     * playback resumes. When it fires, the current track ends as if it had completed.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        // Shares the same end-of-track path as the next button and the player's stop and error
        // callbacks.
        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false);
        }
    };

    /**
     * The item goes in as a serializable argument under EXTRA_KEY_MEDIA_INFO; within this class it
     * is read only through mMediaInfo.
     */
    public static MXAudioFragment newInstance(MediaInfo mediaInfo) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        MXAudioFragment fragment = new MXAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null without building any views when a non-TIDAL item has no file on disk, after
     * ending that track. Otherwise the inflated view is always returned, even when setup throws,
     * because both catch blocks end the track and then fall through to the return.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tidal, container, false);
        // Registered before anything else so the @Subscribe methods can run from here on;
        // onDestroyView unregisters.
        PlayerApp.getInstance().getBus().register(this);
        // The three fonts are loaded from assets into the application object on each view creation
        // and read back through its getters for every text view below.
        PlayerApp.getInstance().setFont(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
        PlayerApp.getInstance().setFontItalic(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Italic.ttf"));
        PlayerApp.getInstance().setFontLight(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));

        // Only TIDAL items may lack a local file, because they can be streamed; any other type
        // with a null or missing file is skipped at once.
        if (mMediaInfo.getMediaType() != MediaInfo.MediaType.TIDAL && (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists())) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            // The cached flag is cleared only when it was set, so an item already marked missing
            // causes no extra cache write.
            if (mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }

            if (mObserver != null) {
                mObserver.stop();
            }
            onCompletion(false);
            return null;
        }

        onMediaPlaybackStarted(mMediaInfo);

        TextView trackTitle = (TextView) view.findViewById(R.id.trackTitle);
        artistTitleTextView = (TextView) view.findViewById(R.id.artistTitle);
        albumTitleTextView = (TextView) view.findViewById(R.id.albumTitle);
        ratingBar = (RatingBar) view.findViewById(R.id.trackstar);

        trackTitle.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
        artistTitleTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
        albumTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
        albumTitleTextView.setTextColor(Color.parseColor("#7C7979"));

        trackTitle.setText(mMediaInfo.getMediaTitle());

        // Artist, album and popularity must all be present to fill the header from the stored
        // item. If any one is missing, all three are fetched by TidalExtraInfo with position -1,
        // which marks the current track rather than a playlist row.
        if (mMediaInfo.getTrackArtist() != null && mMediaInfo.getTrackAlbum() != null && mMediaInfo.getTrackPopularity() != null) {

            artistTitleTextView.setText(mMediaInfo.getTrackArtist());
            albumTitleTextView.setText(mMediaInfo.getTrackAlbum());
            // Popularity is kept as a 0 to 100 string and shown as stars by integer division by
            // 20, so "87" shows 4 stars and "19" shows none.
            ratingBar.setRating(Integer.parseInt(mMediaInfo.getTrackPopularity()) / 20);
        } else {
            tidalExtraInfo = new TidalExtraInfo(mMediaInfo, "https://api.tidal.com/v1/tracks/" + mMediaInfo.getMediaID() + "?token=YOUR_TIDAL_API_TOKEN&countryCode=NO", -1);
            tidalExtraInfo.execute();
        }

        // Each text block is built inside its own try, so a failing preference, weather or network
        // lookup is only logged and does not stop the rest of the view from being set up.
        try {
            PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
            long heartbeatTime = PreferencesManager.getInstance().getLastHeartbeatTime();
            // A stored heartbeat time of zero or less prints "N/A" in place of a formatted date.
            String heartbeatText = getString(R.string.label_last_heartbeat_s, heartbeatTime > 0 ? new DateTime(heartbeatTime).toString(Constants.TIME_DATE_FORMAT) : "N/A");

            int curTemp = getCurrentTemperature();
            // -9999 is the value getCurrentTemperature returns when no weather data is stored, and
            // it selects the "not available" label.
            String currentTempText = (curTemp == -9999) ? getString(R.string.label_temperature_not_available) : getString(R.string.label_temperature_d_c, String.valueOf(curTemp));

            SpannableStringBuilder heartbeatSpannableStringBuilder = new SpannableStringBuilder();
            heartbeatSpannableStringBuilder.append(heartbeatText);
            heartbeatSpannableStringBuilder.append("\n");
            heartbeatSpannableStringBuilder.append(currentTempText);
        } catch (Exception ex) {
            L.e("Heartbeat AudioPlayer: " + ex.getMessage());
        }

        try {
            String connectionType = NetworkUtils.getNetworkTypeName(getActivity());
            String ip = NetworkUtils.getIPAddress(true);
            String connectionFormat = "%s %s";
            // A null network type leaves an empty string, so the text is just a space followed by
            // the IP text.
            String connectionText = String.format(connectionFormat, connectionType != null ? connectionType.toUpperCase() : "", ip);

            SpannableStringBuilder connectionSpannableStringBuilder = new SpannableStringBuilder();
            connectionSpannableStringBuilder.append(getString(R.string.label_connected_to_omni));
            connectionSpannableStringBuilder.append("\n");
            connectionSpannableStringBuilder.append(connectionText);
        } catch (Exception ex) {
            L.e("Network AudioPlayer: " + ex.getMessage());
        }

        // Marks audio as playing and raises the priority of the calling thread, the fragment's UI
        // thread, to the urgent audio class.
        PlayerApp.getInstance().setIsPlayingAudio(true);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        try {


            // The receiver is registered on the activity here and unregistered in onDestroyView;
            // if an exception hits before this line, onDestroyView skips the unregister because
            // the field is still null.
            volumeChangeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            getActivity().registerReceiver(volumeChangeReceiver, filter);
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(new ComponentName(getActivity().getApplicationContext(), VolumeChangeReceiver.class));

            playListView = (ListView) view.findViewById(R.id.playListView);
            currentTimeTextView = (TextView) view.findViewById(R.id.currentTime);
            endTimeTextView = (TextView) view.findViewById(R.id.endTime);
            weatherLogoImageView = (ImageView) view.findViewById(R.id.weatherLogoImageView);
            temperatureTextView = (TextView) view.findViewById(R.id.temperatureTextView);
            streamingTextView = (TextView) view.findViewById(R.id.streamingText);
            trackDownload = (TextView) view.findViewById(R.id.trackDownload);
            temperatureDesTextView = (TextView) view.findViewById(R.id.temperatureDesTextView);
            currentTrackMainLayout = (RelativeLayout) view.findViewById(R.id.currentTrackMainLayout);
            rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            ImageView broadcastIconImageView = (ImageView) view.findViewById(R.id.broadcastIconImageView);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // The bar is display only: it starts at 0, ignores taps, and gets its maximum in the
            // onStart callback.
            mProgressBar.setProgress(0);
            mProgressBar.setClickable(false);
            mPausePlayImageView = (ImageView) view.findViewById(R.id.pausePlayIconImageView);
            mNextImageView = (ImageView) view.findViewById(R.id.nextIconImageView);
            mMuteUnmuteImageView = (ImageView) view.findViewById(R.id.muteUnmuteIconImageView);
            ImageView backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView);
            TextView address = (TextView) view.findViewById(R.id.addressFirstLineTextView);

            address.setTypeface(PlayerApp.getInstance().getFont());
            temperatureDesTextView.setTypeface(PlayerApp.getInstance().getFont());
            temperatureTextView.setTypeface(PlayerApp.getInstance().getFont());
            currentTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
            endTimeTextView.setTypeface(PlayerApp.getInstance().getFont());

            // The playlist is display only; the touch listener further down swallows drag events
            // so it never scrolls.
            playListView.setClickable(false);
            playListView.setScrollContainer(false);
            playListView.setFooterDividersEnabled(false);

            final TextView playBlockTitle = (TextView) view.findViewById(R.id.playBlockTitle);
            final TextView channelName = (TextView) view.findViewById(R.id.channelName);

            playBlockTitle.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
            channelName.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);

            playBlockTitle.setText(mMediaInfo.getPlayBlockTitle());
            channelName.setText(PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());


            DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();


            String locationDetail = "";
            // Address order depends on the country. Outside "USA" the street text leads and zip
            // comes before city; for "USA" the house number leads and city comes before zip. A
            // null country throws here into the outer catch, which ends the track.
            if (dbMachineLocation != null) {
                if (!dbMachineLocation.getCountry().equals("USA")) {
                    String general = (!TextUtils.isEmpty(dbMachineLocation.getAddress()) ? dbMachineLocation.getAddress() : "");
                    String houseNo = (!TextUtils.isEmpty(String.valueOf(dbMachineLocation.getFrom())) ? String.valueOf(dbMachineLocation.getFrom()) : "");
                    // The "- to " suffix is added only when the to value equals the from value,
                    // ignoring case.
                    String houseNo2 = (!TextUtils.isEmpty(String.valueOf(dbMachineLocation.getTo())) && dbMachineLocation.getTo().equalsIgnoreCase(dbMachineLocation.getFrom())) ? "- " + dbMachineLocation.getTo() + " " : "";

                    locationDetail = general + " " + houseNo + " " + houseNo2 + " " + dbMachineLocation.getZip() + " " + dbMachineLocation.getCity() + " " + dbMachineLocation.getCountry();
                } else {
                    String houseNo = (!TextUtils.isEmpty(String.valueOf(dbMachineLocation.getFrom())) ? String.valueOf(dbMachineLocation.getFrom()) : "");
                    String houseNo2 = (!TextUtils.isEmpty(String.valueOf(dbMachineLocation.getTo())) && dbMachineLocation.getTo().equalsIgnoreCase(dbMachineLocation.getFrom())) ? "- " + dbMachineLocation.getTo() + " " : "";

                    locationDetail = houseNo + " " + houseNo2 + " " + (!TextUtils.isEmpty(dbMachineLocation.getAddress()) ? dbMachineLocation.getAddress() : "") + " " + dbMachineLocation.getCity() + " " + dbMachineLocation.getZip() + " " + dbMachineLocation.getCountry();
                }
                // Location name on the first line and the built details on the second; with no
                // stored location the address view keeps its layout text.
                address.setText(dbMachineLocation.getLocationName() + "\n" + locationDetail);
            }

            WeatherData weatherData = PlayerApp.getInstance().getWeatherDataInfo();

            // Player info, cached weather and the playlist are filled in this order, all before
            // the player exists.
            displayPlayerData(view);

            displayWeatherData(weatherData);

            // A new list over the queue entries, so later set() calls in getTrack change only this
            // fragment's list and not the app's queue.
            mediaInfos = new ArrayList<MediaInfo>(PlayerApp.getInstance().getMediaQueueList(6));
            displayPlayList(mediaInfos);


            // Callbacks from OpenMXPlayer. onStop and onError end the track exactly as the next
            // button does, while onStart arms the timer, the volume and the observer.
            PlayerEvents event = new PlayerEvents() {
                @Override
                public void onStop() {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    onCompletion(false);
                }

                // Called once the player knows the stream; everything that needs the track length
                // is set up here rather than in onCreateView.
                @Override
                public void onStart(String path, int width, int height, long duration) {

                    // savedInstanceState is the bundle passed to this onCreateView call; on a
                    // restore the saved position is sought and shown before the end timer is
                    // armed.
                    if (savedInstanceState != null) {
                        int pos = savedInstanceState.getInt(EXTRA_KEY_CURRENT_POSITION, 0);
                        L.v("onPrepared: " + pos);
                        mPlayer.seek(pos);
                        mProgressBar.setProgress(pos);
                    }
                    L.v("Before getting getDuration");
                    long mDuration = 0;
                    if (mMediaInfo.getDuration() != 0) {
                        mDuration = mMediaInfo.getDuration();
                    } else {
                        mDuration = duration;
                    }

                    // The next item is started by this timer as well as by the player: it fires
                    // once mDuration milliseconds of playback have passed. The metadata duration
                    // wins over the decoder's, so an entry of 180000 advances after three minutes
                    // even if the file runs longer. Any earlier pending post is removed first, so
                    // only one timer is live.
                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                    mHandler.postDelayed(mPlayNextMediaRunnable, mDuration); // Move on to the next media once the duration has passed

                    PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                    // Pixel shift runs only when the config enables it; the first shift comes
                    // after five minutes and pixelShift then re-posts itself.
                    if (playerConfig != null && playerConfig.isPixelShift()) {
                        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
                    }
                    onStarted(mDuration);

                    // The bar counts milliseconds, so a three-minute track gives a maximum of
                    // 180000; resumeNextMediaTimer later reads this maximum as the track length.
                    mProgressBar.setMax((int) mDuration);
                    // The popup is built here so it exists only once a track has started; mute
                    // taps before that do nothing.
                    volumeControlPopupWindow = new VolumeControlPopupWindow(getActivity(), audioManager);
                    volumeControlPopupWindow.setOnVolumeControlListener(MXAudioFragment.this);
                    volume = PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel();

                    // The stored percent maps onto the stream's steps with integer math: with 15
                    // steps, 50 percent gives 15 * 50 / 100 = 7. The icon shows mute when the
                    // stored mute flag is set or the level is 0, even though the stream is still
                    // set to the computed step.
                    if (volume != -1) {
                        if (PreferencesManager.getInstance().isAudioMute() || volume == 0) {
                            mMuteUnmuteImageView.setImageResource(R.drawable.ic_mute);
                        } else {
                            mMuteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                        }
                        int currentMediaVolume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
                    }

                    // Any earlier observer is stopped before a new one starts, so only one thread
                    // polls the player.
                    if (mObserver != null) {
                        mObserver.stop();
                        mObserver = null;
                    }

                    mObserver = new MediaObserver();
                    // The thread ends on its next loop check after stop() is called on this
                    // observer.
                    new Thread(mObserver).start();
                }

                // No action; the work for a starting track is all done in onStart.
                @Override
                public void onPlay() {

                }

                @Override
                public void onPlayUpdate(int percent, final long currentTime, final long duration) {
                    mCurrentPosition = (int) currentTime;
                    final int totalDuration = (int) duration;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(mCurrentPosition);
                            currentTimeTextView.setText(getFormatedTime(mCurrentPosition));
                            endTimeTextView.setText("-" + getFormatedTime((totalDuration - mCurrentPosition)));
                        }
                    });
                    // Besides the base class progress hook, the position is stored on the item and
                    // the item is published on the app, so other code sees how far the track has
                    // played.
                    onProgress(mCurrentPosition);
                    mMediaInfo.setCurrentTime(mCurrentPosition);
                    PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
                }

                // A player error is logged and the track ends through the same path as a normal
                // stop.
                @Override
                public void onError() {
                    L.w("Error: ");
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    onCompletion(false);
                }
            };

            // Posted rather than called so the cover and metadata fetches start only after this
            // method has returned.
            mHandler.post(mTrackImageRunnable);

            // Created after the callbacks exist and before the click handlers below, which call
            // it.
            mPlayer = new OpenMXPlayer(event);

            // The feedback popup opens only while the fragment is attached; it gets the current
            // star rating and media ID and reports back through updatePopularityInlocal.
            broadcastIconImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAdded()) {
                        FeedbackPopWindow feedbackPopWindow = new FeedbackPopWindow(getActivity(), ratingBar.getRating(), mMediaInfo.getMediaID());
                        feedbackPopWindow.setOnFeedbackListener(MXAudioFragment.this);
                        feedbackPopWindow.showFeedbackForm();
                    }
                }
            });

            mPausePlayImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling acts only while an observer is live and not stopped, that is after
                    // onStart and before the track ends. Pausing removes the end timer; resuming
                    // posts it again for the time left.
                    if (mObserver != null && !mObserver.getStop().get()) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.pause();
                            mHandler.removeCallbacks(mPlayNextMediaRunnable);
                            mPausePlayImageView.setImageResource(R.drawable.ic_play);
                        } else {
                            mPlayer.play();
                            resumeNextMediaTimer();
                            mPausePlayImageView.setImageResource(R.drawable.ic_pause);
                        }
                    }
                }
            });

            mMuteUnmuteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One int array serves both getLocationOnScreen calls, each overwriting it, so
                    // the layout position is copied into its Point before the image position is
                    // read.
                    int[] location = new int[2];
                    currentTrackMainLayout.getLocationOnScreen(location);

                    trackLayoutLocation = new Point();
                    trackLayoutLocation.x = location[0];
                    trackLayoutLocation.y = location[1];

                    Point imageLocation = new Point();
                    mMuteUnmuteImageView.getLocationOnScreen(location);
                    imageLocation.x = location[0];
                    imageLocation.y = location[1];

                    // The popup is null until onStart has run, so taps before playback starts are
                    // ignored.
                    if (isAdded() && volumeControlPopupWindow != null) {
                        volumeControlPopupWindow.showVolumeControlView(currentTrackMainLayout, trackLayoutLocation, imageLocation);
                        volumeControlPopupWindow.setOnVolumeControlListener(MXAudioFragment.this);
                    }
                }
            });

            // Skips to the next item through the same stop-and-complete path as the end timer.
            mNextImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    onCompletion(false);
                }
            });

            // Runs after the first layout pass, when the track layout has a size, and removes
            // itself in finally so later layouts never reload the cover. A cached 500x500 file is
            // used when present; otherwise a 320x320 cover is downloaded if a cover id is known,
            // and the same bitmap also feeds the blurred background.
            currentTrackMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {
                            ImageView trackImageView = (ImageView) view.findViewById(R.id.currentTrackImageView);
                            if (trackImageView != null) {
                                File imagePath = ImageLoadTask.getTidalFile(mMediaInfo.getMediaBlockId(), "500", "500");
                                if (!imagePath.exists()) {
                                    if (mMediaInfo.getTrackCover() != null) {
                                        // The cover id's dashes become path separators, so an id
                                        // a-b-c is fetched from the path a/b/c.
                                        new ImageLoadTask("https://resources.tidal.com/images/" + mMediaInfo.getTrackCover().replace('-', '/') + "/320x320.jpg", trackImageView, currentTrackMainLayout, backgroundImageView, getActivity(), mMediaInfo).execute();
                                    }
                                } else {
                                    Bitmap bitmap = getBitmapFromFile(imagePath);
                                    trackImageView.setImageBitmap(bitmap);
                                    ImageLoadTask.setBlurredBackgroundLayout(bitmap, currentTrackMainLayout, backgroundImageView, getActivity());
                                }
                            } else {
                                L.e("trackImageView is null.");
                            }
                        }
                    } finally {
                        currentTrackMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                }
            });

            // Returning true for ACTION_MOVE consumes drag events so the list cannot scroll; taps
            // and other actions pass through.
            playListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                }
            });

            try {


                // Needs a non-null local file object even for TIDAL items; a null one throws into
                // the catch below, which ends the track.
                String uri = mMediaInfo.getLocalFile().toString();
                boolean isTidalTrackLoadingProgress = false;

                // A TIDAL track without a downloaded file is streamed. A stored session whose
                // credentials no longer match the licence in the player config is discarded and
                // re-created. execute() runs tasks one at a time in order, so the session task
                // finishes before PlayerUrlLoadTask, which returns null when no session exists.
                if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL && !mMediaInfo.getLocalFile().exists()) {

                    TidalSessionResult tidalSessionResult = TidalSessionBackFile.getInstance().getTidalSession();
                    PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

                    if (tidalSessionResult != null) {
                        // Both the user name and the password must equal the licence values in the
                        // config; either mismatch drops the stored session and starts a new one.
                        if (!tidalSessionResult.getUsername().equals(playerConfig.getLicenceUserName()) || !tidalSessionResult.getPassword().equals(playerConfig.getLicencePassword())) {
                            TidalSessionBackFile.getInstance().setTidalSession(null);
                            new PlayerApp.TidalSession().execute();
                        }
                    } else {
                        new PlayerApp.TidalSession().execute();
                    }

                    // The task gets the player and activity directly and starts playback itself in
                    // onPostExecute once the URL is known.
                    task = new PlayerUrlLoadTask(mMediaInfo, mPlayer, getActivity());
                    task.execute();
                    isTidalTrackLoadingProgress = true;
                }

                // A local file is opened and played directly on this thread, and the streaming
                // label shows the local icon.
                if (!isTidalTrackLoadingProgress) {
                    L.d("Uri: " + uri);
                    L.d("duration: " + mMediaInfo.getDuration());
                    mPlayer.setDataSource(getActivity(), uri);
                    mPlayer.play();
                    streamingTextView.setVisibility(View.VISIBLE);
                    streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                }
            } catch (Exception ex) {
                L.e("Error", ex);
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

        return view;
    }

    /**
     * Reads the weather from the stored backing file, not the in-memory copy shown on screen, and
     * returns -9999 when none is stored, which the caller checks for.
     */
    private int getCurrentTemperature() {
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData != null) {
            return weatherData.getCurrentTemperature();
        }
        L.w("Weather data not found.");
        return -9999;
    }

    /**
     * Arms the end timer again for the time left: bar maximum minus player position, floored at 0
     * so an overrun fires at once. With a maximum of 180000 and a position of 60000 it fires after
     * 120000 ms.
     */
    private void resumeNextMediaTimer() {
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.postDelayed(mPlayNextMediaRunnable, Math.max(0, mProgressBar.getMax() - mPlayer.getCurrentPosition()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only while a player exists; after onDestroyView the key is left
        // out and a restore starts from 0.
        if (mPlayer != null) {
            outState.putInt(EXTRA_KEY_CURRENT_POSITION, mPlayer.getCurrentPosition());
        }
    }

    /**
     * The observer is stopped first so its thread stops calling the player, and the player's
     * listener is detached before stop() because the PlayerEvents handlers call onCompletion and
     * touch views being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }

        if (mPlayer != null) {
            mPlayer.setEventsListener(null);
            mPlayer.stop();
            mPlayer = null;
        }

        // Removing both posts keeps the end timer and the playlist loader from firing after the
        // view is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.removeCallbacks(mTrackImageRunnable);
        }
        // Each background task is cancelled with interrupt so none of them writes into these views
        // afterwards.
        if (tidalExtraInfo != null) {
            tidalExtraInfo.cancel(true);
        }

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

        // The receiver was registered on the activity, so it is unregistered there; getActivity()
        // is still non-null during onDestroyView.
        if (volumeChangeReceiver != null) {
            getActivity().unregisterReceiver(volumeChangeReceiver);
        }

        // Otto throws when asked to unregister an object it does not hold, so a failure here is
        // only logged.
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception ex) {
            net.dravavan.android.imsmediaplayer.common.utils.L.v("Error in unregistering bus: " + ex.getMessage());
        }
    }

    /**
     * Weather pushed on the bus redraws the same block filled from the app cache in onCreateView.
     */
    @Subscribe
    public void onUpdateWeatherData(CurrentWeatherDataEvent weatherDataEvent) {
        displayWeatherData(weatherDataEvent.getWeatherData());
    }

    /**
     * Stores the new level in the player config, applies it, then reports it to the server in the
     * background. Zero sets the stream to 0 and shows the mute icon; any other level goes through
     * onVolumeUp, which scales percent to stream steps.
     */
    @Subscribe
    public void onSetVolume(SetTrackVolumeEvent setTrackVolumeEvent) {

        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (playerConfig != null) {
            playerConfig.setAudioLevel(setTrackVolumeEvent.getVolume());
            PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
        }
        if (setTrackVolumeEvent.getVolume() == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * setTrackVolumeEvent.getVolume() / 100), 0);
            mMuteUnmuteImageView.setImageResource(R.drawable.ic_mute);
        } else {
            onVolumeUp(setTrackVolumeEvent.getVolume());
        }
        new SaveMachineVolumeAttribute(setTrackVolumeEvent.getVolume()).execute();
    }

    /**
     * A red badge means the download in progress is for the item now playing and a white one means
     * another item; at 100 percent the badge is hidden whichever item it was.
     */
    @Subscribe
    public void onFileDownloadProgress(FileDownloadProgressEvent fileDownloadProgressEvent) {
        if (mMediaInfo != null) {
            if (fileDownloadProgressEvent.getMediaId() == mMediaInfo.getMediaID()) {
                trackDownload.setVisibility(View.VISIBLE);
                trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_red, 0, 0, 0);
                trackDownload.setTextColor(Color.RED);
            } else {
                trackDownload.setVisibility(View.VISIBLE);
                trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_white, 0, 0, 0);
                trackDownload.setTextColor(Color.WHITE);
            }
            if (fileDownloadProgressEvent.getProgress() == 100) {
                trackDownload.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * PLAY re-arms the end timer only while an observer is live, and PAUSE acts only when the
     * player is playing. MUTE and UNMUTE set the player's own gain to 0 or 1 and leave the device
     * stream volume and the stored mute flag untouched. NEXT ends the track like the next button.
     * Any exception is logged so it does not escape the bus dispatch.
     */
    @Subscribe
    public void onExecutePlayerCommand(final PlayerCommandEvent event) {
        try {
            PlayerCommand command = event.getCommand();

            switch (command) {
                case PLAY:
                    if (mPlayer != null) {
                        mPlayer.play();
                        if (mObserver != null && !mObserver.getStop().get()) {
                            resumeNextMediaTimer();
                        }
                        mPausePlayImageView.setImageResource(R.drawable.ic_pause);
                    }
                    break;
                case PAUSE:
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        mHandler.removeCallbacks(mPlayNextMediaRunnable);
                        mPausePlayImageView.setImageResource(R.drawable.ic_play);
                    }
                    break;
                case MUTE:
                    if (mPlayer != null) {
                        mPlayer.setVolume(0, 0);
                    }
                    break;
                case UNMUTE:
                    if (mPlayer != null) {
                        mPlayer.setVolume(1, 1);
                    }
                    break;
                case NEXT:
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    onCompletion(false);
                    break;
            }
        } catch (Exception ex) {
            L.e("onExecutePlayerCommand error: " + ex);
        }
    }

    /**
     * Polls the player once a second on its own thread and pushes position changes to the UI, the
     * base class and the app's current item. The stop flag is atomic because the UI thread sets it
     * while this thread reads it.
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
                    // Views are posted to only when the position moves, so a paused player causes
                    // no UI work.
                    if (mCurrentPosition != mPlayer.getCurrentPosition()) {
                        mCurrentPosition = mPlayer.getCurrentPosition();
                        final int duration = mPlayer.getDuration();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(mCurrentPosition);
                                currentTimeTextView.setText(getFormatedTime(mCurrentPosition));
                                endTimeTextView.setText("-" + getFormatedTime(duration - mCurrentPosition));
                            }
                        });
                        onProgress(mCurrentPosition);

                        mMediaInfo.setCurrentTime(mCurrentPosition);
                        PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
                    }
                    // Any exception, interruption included, is swallowed and the loop goes on;
                    // only the stop flag ends it.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes within the hour and seconds within the minute:
     * 3725000 ms gives "01:02:05".
     */
    private String getFormatedTime(long time) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time), TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Tolerates null at each level of the weather data, leaving views unchanged for missing parts.
     * The symbol image is fetched only when the device is connected.
     */
    private void displayWeatherData(WeatherData data) {
        if (data != null) {
            if (data.getCurrentWeatherInfo() != null) {

                if (data.getCurrentWeatherInfo().getTemperatureWeatherInfo() != null) {
                    temperatureTextView.setText(String.valueOf(data.getCurrentWeatherInfo().getTemperatureWeatherInfo().getTempValue()) + Html.fromHtml("<sup>&deg;C</sup>"));
                }

                if (data.getCurrentWeatherInfo().getSymbolWeatherInfo() != null) {
                    temperatureDesTextView.setText(data.getCurrentWeatherInfo().getSymbolWeatherInfo().getFile());
                    if (NetworkUtils.isConnected(getActivity())) {
                        // Glide reads the URI as a stream, decodes it to an SVG, turns it into a
                        // PictureDrawable and sets the view to a software layer through the
                        // listener; with DiskCacheStrategy.NONE nothing is written to disk, so
                        // each call fetches again.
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
                                .load(Uri.parse(data.getCurrentWeatherInfo().getSymbolWeatherInfo().getFileUrl()))
                                .into(weatherLogoImageView);
                    }
                }
            }
        }
    }

    /**
     * Shows machine name, IP and version, and fetches the location logo only when a location
     * record exists; the task is kept so onDestroyView can cancel it.
     */
    private void displayPlayerData(View view) {
        TextView playerNameTextView = (TextView) view.findViewById(R.id.playerNameTextView);
        TextView playerVersionTextView = (TextView) view.findViewById(R.id.playerVersionTextView);
        playerNameTextView.setTypeface(PlayerApp.getInstance().getFont());
        playerVersionTextView.setTypeface(PlayerApp.getInstance().getFont());
        playerNameTextView.setText(PreferencesManager.getInstance().getMachineName() + "/" + NetworkUtils.getIPAddress(true) + "\nOMNIplay " + PreferencesManager.getInstance().getMachineVersion());
        ImageView comLogoImageView = (ImageView) view.findViewById(R.id.comLogoImageView);
        if (comLogoImageView != null && MachineDbLocationBackFile.getInstance().getDbMachineLocation() != null) {
            // The location ID fills the %d in the thumbnailer query appended to the service base
            // URL.
            playerImageLoadTask = new ImageLoadTask(String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300", MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationID()), comLogoImageView);
            playerImageLoadTask.execute();
        }
    }

    /**
     * For each playlist entry, downloads a cover when no 200x200 cached file exists and a cover id
     * is known, and fetches metadata when album or artist is missing. Each task gets the entry's
     * index from indexOf, so with duplicate equal entries both point to the first. An error is
     * logged and stops the loop for the remaining rows.
     */
    private void getPlaylistWithTrackImage() {
        try {
            playlistImageLoadTasks = new ArrayList<>();
            for (final MediaInfo mediaInfo : mediaInfos) {
                File file = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "200", "200");

                if (!file.exists() && mediaInfo.getTrackCover() != null) {
                    ImageLoadTask imageLoadTask = new ImageLoadTask("https://resources.tidal.com/images/" + mediaInfo.getTrackCover().replace('-', '/') + "/320x320.jpg", mediaInfo, this, mediaInfos.indexOf(mediaInfo));
                    imageLoadTask.execute();
                    playlistImageLoadTasks.add(imageLoadTask);
                }
                if (mediaInfo.getTrackAlbum() == null || mediaInfo.getTrackArtist() == null) {
                    tidalExtraInfo = new TidalExtraInfo(mediaInfo, "https://api.tidal.com/v1/tracks/" + mediaInfo.getMediaID() + "?token=YOUR_TIDAL_API_TOKEN&countryCode=NO", mediaInfos.indexOf(mediaInfo));
                    tidalExtraInfo.execute();
                }
            }
        } catch (Exception e) {
            L.e("Error", e);
        }
    }


    /**
     * A null media leaves the list unchanged. The list entry is replaced even when detached; only
     * the adapter rebuild needs the fragment to be attached.
     */
    @Override
    public void getTrack(MediaInfo media, int position) {
        if (media != null) {
            mediaInfos.set(position, media);
            if (isAdded()) {
                tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfos, -1);
                playListView.setAdapter(tidalPlaylistAdapter);
            }
        }
    }

    /**
     * Bitmaps for rows with a cached 200x200 cover are attached before the adapter is built; rows
     * without one are filled later through getTrack.
     */
    private void displayPlayList(List<MediaInfo> mediaInfoList) {

        for (MediaInfo mediaInfo : mediaInfoList) {
            File file = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), "200", "200");
            if (file.exists()) {
                mediaInfo.setTrackBitmap(getBitmapFromFile(file));
            }
        }

        tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfoList, -1);
        playListView.setAdapter(tidalPlaylistAdapter);
    }


    /**
     * Decodes at full size with a sample size of 1; BitmapFactory returns null when the file
     * cannot be decoded.
     */
    private Bitmap getBitmapFromFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Any non-negative level clears both the stream mute and the stored mute flag; the level
     * itself is not applied here.
     */
    @Override
    public void onVolumeSet(int volume) {
        if (volume >= 0) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            PreferencesManager.getInstance().setAudioMute(false);
            mMuteUnmuteImageView.setImageResource(R.drawable.ic_volume);
        }

    }

    /**
     * Scales percent to stream steps with integer math: 15 steps at 40 percent gives 6.
     */
    @Override
    public void onVolumeUp(int volume) {

        int currentMediaVolume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
        if (volume >= 0) {
            mMuteUnmuteImageView.setImageResource(R.drawable.ic_volume);
        }
    }

    /**
     * Uses the same scaling as onVolumeUp; the icon changes to mute only when the level reaches
     * exactly 0.
     */
    @Override
    public void onVolumeDown(int volume) {

        int currentMediaVolume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume / 100);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0);
        if (volume == 0) {
            mMuteUnmuteImageView.setImageResource(R.drawable.ic_mute);
        }
    }

    /**
     * Mutes the music stream and stores the flag, which the next onStart reads to pick the icon.
     */
    @Override
    public void onVolumeMute() {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        PreferencesManager.getInstance().setAudioMute(true);
        mMuteUnmuteImageView.setImageResource(R.drawable.ic_mute);
    }


    /**
     * Clears the stream mute and the stored flag; the stream level stays as it was.
     */
    @Override
    public void onVolumeUnMute(int volume) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        PreferencesManager.getInstance().setAudioMute(false);
        mMuteUnmuteImageView.setImageResource(R.drawable.ic_volume);
    }



    /**
     * Runs the report off the UI thread through the same task as onSetVolume.
     */
    @Override
    public void saveVolumeOnServer(int volume) {
        new SaveMachineVolumeAttribute(volume).execute();
    }


    /**
     * Stars are stored as a 0 to 100 string by multiplying by 20, so 4 stars are saved as "80",
     * the reverse of the division by 20 used when the header is filled.
     */
    @Override
    public void updatePopularityInlocal(int popularity) {
        ratingBar.setRating(popularity);
        mMediaInfo.setTrackPopularity(String.valueOf(popularity * 20));
        updateMediaInfoLocalCache(mMediaInfo);
    }

    private void pixelShift() {
        // With no root layout the shift is only rescheduled, so a later run can still apply it.
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
            return;
        }
        // Move the 2px padding on to the next edge
        if (rootLayout.getPaddingBottom() > 0) {
            // In a left-to-right layout the 2px padding moves left, right, top, bottom and back to
            // left; the bottom test comes first, so padding on several edges at once goes to the
            // left edge.
            rootLayout.setPadding(2, 0, 0, 0);
        } else if (rootLayout.getPaddingTop() > 0) {
            rootLayout.setPadding(0, 0, 0, 2);
        } else if (rootLayout.getPaddingStart() > 0) {
            rootLayout.setPadding(0, 0, 2, 0);
        } else if (rootLayout.getPaddingEnd() > 0) {
            rootLayout.setPadding(0, 2, 0, 0);
        } else {
            rootLayout.setPadding(2, 0, 0, 0);
        }
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000L);
    }

    /**
     * Fetches a track's JSON, copies album title, artist name and popularity into the item, then
     * fills the header (pos -1) or replaces the playlist row at pos, and caches the item while
     * attached.
     */
    private class TidalExtraInfo extends AsyncTask<Void, Void, String> {
        private BufferedReader reader = null;
        private String url;
        private MediaInfo mediaInfo;
        int pos;

        public TidalExtraInfo(MediaInfo mediaInfo, String url, int pos) {
            this.mediaInfo = mediaInfo;
            this.url = url;
            this.pos = pos;
        }

        /**
         * Reads the whole body, joining lines with no separator; any failure, including an HTTP
         * error status, which makes getInputStream throw, returns null so onPostExecute does
         * nothing.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String result = null;
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder buffer = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append("" + line);
                }
                result = buffer.toString();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // A missing key throws JSONException, which is only logged and can leave the item
            // partly updated, for example with the album set but not the artist.
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject albumObject = jsonObject.getJSONObject("album");
                    mediaInfo.setTrackAlbum(albumObject.getString("title"));
                    JSONObject artistObject = jsonObject.getJSONObject("artist");
                    mediaInfo.setTrackArtist(artistObject.getString("name"));
                    mediaInfo.setTrackPopularity(jsonObject.getString("popularity"));

                    // Position -1 with the header views present fills the header; any other case
                    // goes to the playlist row.
                    if (artistTitleTextView != null && albumTitleTextView != null && ratingBar != null && pos == -1) {
                        artistTitleTextView.setText(mediaInfo.getTrackArtist());
                        albumTitleTextView.setText(mediaInfo.getTrackAlbum());
                        ratingBar.setRating(Integer.parseInt(mediaInfo.getTrackPopularity()) / 20);
                    } else {
                        getTrack(mediaInfo, pos);
                    }
                    // The updated item is written to the local cache only while the fragment is
                    // attached.
                    if (isAdded()) {
                        updateMediaInfoLocalCache(mediaInfo);
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds what the player should open: the local path when the file exists, otherwise a stream
     * URL; it yields null when no session is stored or the lookup fails, and onPostExecute hands
     * the result to the player on the UI thread.
     */
    private class PlayerUrlLoadTask extends AsyncTask<Void, Void, String> {
        private OpenMXPlayer mPlayer;
        private Context mContext;
        /**
         * These fields shadow the fragment's own, so inside the task they refer to the objects
         * given to the constructor.
         */
        MediaInfo mMediaInfo;

        public PlayerUrlLoadTask(MediaInfo mediaInfo, OpenMXPlayer player, Context context) {
            mMediaInfo = mediaInfo;
            mPlayer = player;
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... uri) {
            try {

                String uriValue = mMediaInfo.getLocalFile().toString();
                if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {
                    if (!mMediaInfo.getLocalFile().exists()) {
                        if (TidalSessionBackFile.getInstance().getTidalSession() == null) {
                            return null;
                        }
                        // When no stream URL comes back, the local file path is kept as the
                        // result.
                        String tidalUrl = WiMPUrlLoadTask.getTidalUrl((int) mMediaInfo.getMediaID());
                        if (tidalUrl != null) {
                            uriValue = tidalUrl;
                        }
                    } else {
                        // Views cannot be touched from doInBackground, so the icon change is
                        // posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                streamingTextView.setVisibility(View.VISIBLE);
                                streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                            }
                        });
                    }
                }
                L.d("Uri: " + uriValue);
                L.d("duration: " + mMediaInfo.getDuration());
                return uriValue;
            } catch (Exception e) {
                L.e("PlayerUrlLoadTask: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            try {
                // The stream icon is shown before the source is set; any exception from
                // setDataSource or play ends the track through the usual path.
                streamingTextView.setVisibility(View.VISIBLE);
                streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stream, 0, 0, 0);
                mPlayer.setDataSource(mContext, uri);
                mPlayer.play();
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
     * Reports the level as machine attribute 1125 only when an auth token and a player config are
     * stored; a token of -1.0 counts as none and the call is skipped.
     */
    private class SaveMachineVolumeAttribute extends AsyncTask<Void, Void, Void> {
        private int volume;

        public SaveMachineVolumeAttribute(int volume) {
            this.volume = volume;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (PreferencesManager.getInstance().getAuthToken() == -1.0) {
                net.dravavan.android.imsmediaplayer.common.utils.L.v("Auth token not found");
                return null;
            }
            PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (config == null) {
                net.dravavan.android.imsmediaplayer.common.utils.L.v("Player config not found");
                return null;
            }
            DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume));
            return null;
        }
    }
}
