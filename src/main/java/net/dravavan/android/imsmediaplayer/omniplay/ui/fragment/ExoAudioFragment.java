/*
 * Plays one track with ExoPlayer and builds the whole now-playing screen around it: cover art,
 * artist and album, star rating, the replay-gain label, the upcoming queue with estimated start
 * times, weather, location, player info and volume controls. onCreateView picks the source. An
 * existing local file goes straight to playTrack. A missing TIDAL file is resolved to a stream URL
 * on a single worker thread by PlayerUrlLoadExecutor, whose UI-thread result either calls
 * playTrack or shows an error and schedules a skip. When the player reports ready, its listener
 * arms a fallback skip timer, starts the MediaObserver progress thread and applies the volume
 * state. Natural end, non-file player errors, the load timeout, the fallback timer, the next
 * button, the fast-forward key and the NEXT command all stop the observer, cancel what
 * mRunnableArrayList and mAsyncTaskArrayList hold, and call onCompletion(false), while queue,
 * current MediaInfo and pause flags live in the PlayerApp singleton.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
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
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackSaveRequest;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.adaptor.TidalPlaylistAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.CurrentWeatherDataEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.MediaPlaybackEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerCommandEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.RemoteButtonEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.SetTrackVolumeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.UpdateTidalRatingEvent;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoAudioFileDataSource;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoFileDataSourceFactory;
import net.dravavan.android.imsmediaplayer.omniplay.receiver.VolumeChangeReceiver;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.TidalFeedbackListener;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ChannelsPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ConfigPinPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.FeedbackPopWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.VolumeControlPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.WiMPUrlLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDecoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDrawableTranscoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgSoftwareLayerSetter;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registered on the app bus in onCreateView and unregistered in onDestroyView. It is also the
 * callback target for the cover-image loaders, the volume popup, the feedback popup and the
 * activity's update notice, so those collaborators call back into the methods below rather than
 * returning values.
 */
public class ExoAudioFragment extends BaseMediaFragment implements
        ImageLoadTask.PlayListListener,
        VolumeControlPopupWindow.OnVolumeControlListener, TidalFeedbackListener, ImageLoadExecutor.PlayListListener,
        PlayerActivity.UpdateListener {
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 64;

    private static final int DIALOG_ID_UPDATE_APP_DEVICE = 110;
    /**
     * Key under which onSaveInstanceState stores the player position in milliseconds, narrowed to
     * an int.
     */
    private static final String EXTRA_KEY_CURRENT_POSITION = "EXTRA_KEY_CURRENT_POSITION";
    /**
     * Resource type passed to getIdentifier when a country-flag drawable is looked up by the
     * lowercase country code of the streaming session.
     */
    private static final String RAW_RES_FOLDER = "raw";
    private static final String USER_AGENT = "Android";
    /**
     * Maps player state ints to names for the state-change log only. A state with no entry simply
     * logs as null.
     */
    private static final SparseArray<String> EXO_PLAYER_STATES = new SparseArray<>(5);

    /**
     * Handler for every timed step of one track: the fallback skip, the URL-load timeout, delayed
     * icon changes and the retry checks. It is created with the fragment on the main thread, so
     * its runnables run there even when posted from the URL worker thread.
     */
    private final Handler mHandler = new Handler();
    private final Handler mHandlerPlayer = new Handler();
    /**
     * Kept apart from mHandler so the pixel-shift cycle can be cancelled on its own in teardown
     * without touching the track timers.
     */
    private final Handler mHandlerPixelShift = new Handler();
    /**
     * Pattern of day.month.year followed by hours and minutes, used for the stored login time
     * shown after the logged-in label; it formats in the device's default time zone.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };
    private final Runnable mTrackImageRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Each queued track gets an estimated start time. The first starts when the
                // current track ends, and each later one when the one before it ends. Example: now
                // T, current track 200000 ms, queue durations 180000 and 240000 give T+200000,
                // T+380000 and T+620000.
                long previousTrackPlayTime = 0;
                mediaInfos = new ArrayList<>(PlayerApp.getInstance().getMediaQueueList(displayListItemCount));
                int index = 0;
                for (MediaInfo mediaInfo : mediaInfos) {
                    // Clones are written back into the local list, so the play times land on
                    // copies and the queue objects held by PlayerApp keep their own values.
                    MediaInfo clone = (MediaInfo) mediaInfo.clone();
                    if (index == 0) {
                        previousTrackPlayTime = System.currentTimeMillis() + PlayerApp.getInstance().getCurrentMediaInfo().getDuration();
                        clone.setTrackPlayTime(previousTrackPlayTime);
                    } else {
                        previousTrackPlayTime += mediaInfos.get(index - 1).getDuration();
                        clone.setTrackPlayTime(previousTrackPlayTime);
                    }
                    mediaInfos.set(index, clone);
                    index++;
                }
                // Creating The Tidal Adapter
                tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfos, PlayerApp.getInstance().getTrackSelectedIndex());
                displayPlayList(mediaInfos);
                // Unlike the first build in onCreateView, which waits three seconds, cover
                // downloads here are requested straight away.
                getPlaylistWithTrackImage(tidalPlaylistAdapter);
            } catch (Exception e) {
                // A failure, such as no current MediaInfo to read a duration from, is only logged
                // and the list keeps its previous contents.
                L.e("Error in displaying list: " + e.getMessage());
            }
        }
    };
    /**
     * Handler used only for the triple-tap reset timer on the logo. Its callbacks are cleared with
     * removeCallbacksAndMessages(null), which would also wipe anything else posted to it.
     */
    private final Handler mResetNumberOfTapsHandler = new Handler();
    /**
     * Fallback skip, scheduled for duration plus 5000 ms once the player is ready and again on
     * resume, so a track whose end event never arrives still advances. While PlayerApp reports
     * paused it does nothing, and pausing does not remove it, so it is only armed again by the
     * next resume.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            if (!PlayerApp.getInstance().isMediaPaused()) {
                if (mObserver != null) {
                    mObserver.stop();
                }
                // Same teardown order as every inline skip: stop the progress poller, drop pending
                // handler work and cancel background tasks, then hand control back through
                // onCompletion(false).
                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                onCompletion(false);
            }
        }
    };
    /**
     * Copy of the next queue items, up to displayListItemCount, carrying computed play times; the
     * adapter shows it, and getTrack replaces entries as covers or extra details arrive.
     */
    private ArrayList<MediaInfo> mediaInfos;
    private TidalPlaylistAdapter tidalPlaylistAdapter;
    private AdaptiveTrackSelection.Factory mAdaptiveTrackSelectionFactory;
    /**
     * Cancelled by removeAllAsynTasksAndRunnables and by teardown; getPlaylistWithTrackImage
     * replaces it with a fresh empty list on each call.
     */
    private ArrayList<ImageLoadTask> playlistImageLoadTasks;
    private ListView playListView;
    private TextView artistTitleTextView, albumTitleTextView;
    private RatingBar ratingBar;
    /**
     * Background fetch of album, artist and popularity for the current track when any of them is
     * empty; cancelled in teardown.
     */
    private TidalExtraInfo tidalExtraInfo;
    private PlayerUrlLoadTask task;
    private ImageLoadTask weatherImageLoadTask, playerImageLoadTask;
    private TextView currentTimeTextView, endTimeTextView;
    private ImageView pausePlayImageView, muteUnmuteImageView, nextImageView, weatherLogoImageView;
    private ImageView explicitOverlay;
    private LinearLayout explicitOverlayLayout;
    private ProgressBar mProgressBar;
    private PlayerConfig playerConfig;
    private TextView temperatureTextView, temperatureDesTextView, streamingTextView, playerNameTextView, tidalUserNameTextView, loggedInTextView, trackDownload, gainText, adjustmentVolText;
    /**
     * How many queue items the list shows; addMoreListItemOnScroll raises it in steps of 10.
     */
    private int displayListItemCount = 100;
    private RelativeLayout currentTrackMainLayout, rootLayout;
    private int selectedIndex = -1;
    private ProgressDialog mProgressDialog = null;
    /**
     * Progress poller for the current player. An existing, unstopped observer is also what the
     * play/pause controls require before they toggle anything.
     */
    private MediaObserver mObserver = null;
    /**
     * Retry budget for checkAsynTasks. It is decremented on every check, so a stalled URL task is
     * restarted while the counter reads 1 and then 0, and the check that takes it to -1 skips the
     * track.
     */
    private int retryCounter = 2;
    private int volume;
    /**
     * Makes the cover setup in the global layout listener run only once per view.
     */
    private boolean isBannerAttached;
    /**
     * Logo taps counted toward the three that open the PIN screen.
     */
    private int numberOfTaps = 0;
    private final Runnable mCheckAsynTasks = new Runnable() {
        @Override
        public void run() {
            checkAsynTasks();
        }
    };
    private Point currentTrackLocation;
    private VolumeControlPopupWindow volumeControlPopupWindow;
    private AtomicBoolean isMute = new AtomicBoolean(false);
    private boolean isVCVisible;
    private boolean isClicked;
    private Boolean result;
    private VolumeChangeReceiver volumeChangeReceiver;
    private TidalFeedbackData mTidalFeedbackData;
    private SaveTidalFeedback saveTidalFeedback;
    private FeedbackPopWindow feedback;
    /**
     * Set once a stream URL lookup returns, whatever it returned. The 30 s load timeout and
     * checkAsynTasks only skip or restart while it is still false.
     */
    private boolean isMediaUrlLoad = false;
    private TextView errorText;
    /**
     * True when the local file was missing and playback waits for a stream URL. It keeps the
     * direct path from starting and stops the ready callback from switching the source icon to
     * local.
     */
    private boolean usingTask;

    private ConfigPinPopupWindow configPinPopupWindow;
    /**
     * Activity kept from onAttach for popups, dialogs and loaders that need a context, since
     * getActivity() returns null once the fragment is detached.
     */
    private Activity mActivity;


    /**
     * Last position in milliseconds seen by the observer. It is written on the observer thread and
     * read inside the runnable that thread posts to the UI.
     */
    private int mCurrentPosition;
    /**
     * Position to seek to when the player becomes ready; -1 means no seek.
     */
    private int mSavedSeekTo = -1;
    /**
     * Static, so all instances share the AudioManager last fetched in onCreateView. Several volume
     * handlers check it for null before use.
     */
    private static AudioManager audioManager;

    private TrackSelector mTrackSelector;
    private DefaultBandwidthMeter mBandwidthMeter;
    private LoadControl mLoadControl;

    /**
     * Current player. playTrack replaces it, while the config Exit action and teardown release it
     * and set it to null, so code reached after those steps must allow null.
     */
    private SimpleExoPlayer mPlayer;

    /**
     * Single-thread pool, created lazily by whichever caller needs it first. It runs URL lookups
     * and image loads strictly one at a time. shutdownNow in teardown interrupts the running job
     * and drops the queued ones.
     */
    private ExecutorService mExecutorService;

    private static double STANDARD_RG = 0.0;

    // The URL loaders add to it from their own threads.
    private List<Runnable> mRunnableArrayList = new CopyOnWriteArrayList<>();
    private ArrayList<AsyncTask> mAsyncTaskArrayList = new ArrayList<>();

    /**
     * Timeout posted for 30 s when a URL lookup starts. If no URL has come back by then, the track
     * is skipped. The lookup removes it once its TIDAL branch finishes, so it only fires when the
     * lookup hangs or throws before that point.
     */
    private Runnable mPlayerUrlLoadRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isMediaUrlLoad) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                }
                if (mObserver != null) {
                    mObserver.stop();
                }
                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                onCompletion(false);
            }
        }
    };

    /**
     * Converts decibels to a linear amplitude factor, 10^(dB/20): +6 dB gives about 1.995 and -6
     * dB about 0.501.
     */
    private static double dBVolToFloatVol(double db) {
        return Math.pow(10.0, db / 20.0);
    }


    /**
     * Inverse of dBVolToFloatVol, 20·log10(factor): a factor of 0.5 gives about -6.02, and a
     * factor of 0 gives negative infinity.
     */
    private static float floatVolTodBVol(double floatVol) {
        return (float) (20.0f * Math.log10(floatVol));
    }

    /**
     * Builds the fragment with the track to play packed into its arguments as a Serializable.
     */
    public static ExoAudioFragment newInstance(MediaInfo mediaInfo) {
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);

        ExoAudioFragment fragment = new ExoAudioFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tidal, container, false);
        L.v("onCreateView ExoFragment");

        try {
            // Config snapshot used during setup. The volume handlers replace it later when the
            // level changes.
            playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            PlayerApp.getInstance().setMediaPaused(false);
            // Paired with the unregister in onDestroyView; from here on the @Subscribe methods
            // receive events.
            PlayerApp.getInstance().getBus().register(this);
            PlayerApp.getInstance().setFont(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf"));
            PlayerApp.getInstance().setFontItalic(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Italic.ttf"));
            PlayerApp.getInstance().setFontLight(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));

            // Must run before the rating listener fires, so a user rating can carry forward the
            // stored dance and defect values for this track.
            setAndGetTrackFeedback();

            // Only non-TIDAL media must already be on disk. TIDAL media without a file goes on to
            // streaming further below.
            if (mMediaInfo.getMediaType() != MediaInfo.MediaType.TIDAL) {
                if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
                    L.w("Local file not found: " + mMediaInfo.getFileName());
                    // Clears the on-disk flag and writes it to the local cache, so the stored
                    // record stops claiming a local copy.
                    if (mMediaInfo.isExistsLocal()) {
                        mMediaInfo.setExistsLocal(false);
                        updateMediaInfoLocalCache(mMediaInfo);
                    }
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                    onCompletion(false);
                    // Returns before any view field is assigned, so the rest of this instance has
                    // no widgets to touch.
                    return null;
                }
            }
            onMediaPlaybackStarted(mMediaInfo);

            ImageView showLeft = (ImageView) view.findViewById(R.id.logoDravavanImageView);
            TextView trackTitleView = (TextView) view.findViewById(R.id.trackTitle);
            final ImageView showChannel = (ImageView) view.findViewById(R.id.showChannel);
            artistTitleTextView = (TextView) view.findViewById(R.id.artistTitle);
            albumTitleTextView = (TextView) view.findViewById(R.id.albumTitle);
            ratingBar = (RatingBar) view.findViewById(R.id.trackstar);
            trackTitleView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
            artistTitleTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
            albumTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);

            playerNameTextView = (TextView) view.findViewById(R.id.playerNameTextView);
            albumTitleTextView.setTextColor(Color.parseColor("#7C7979"));
            trackTitleView.setText(mMediaInfo.getMediaTitle());
            // Three quick taps on the logo open the config pin screen
            showLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        numberOfTaps++;
                        // Each tap that is not the third restarts a one-second timer that zeroes
                        // the count, so the three taps must each follow the previous within a
                        // second. The third tap cancels the timer and resets the count before
                        // opening the screen.
                        if (numberOfTaps == 3) {
                            numberOfTaps = 0;
                            mResetNumberOfTapsHandler.removeCallbacksAndMessages(null);
                            displayConfigPinScreen();
                        } else {
                            mResetNumberOfTapsHandler.removeCallbacksAndMessages(null);
                            mResetNumberOfTapsHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mResetNumberOfTapsHandler.removeCallbacksAndMessages(null);
                                    numberOfTaps = 0;
                                }
                            }, TimeUnit.SECONDS.toMillis(1));
                        }
                    } catch (Exception e) {
                        net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("Error in clicking config pin view " + e.getMessage());
                        numberOfTaps = 0;
                        mResetNumberOfTapsHandler.removeCallbacksAndMessages(null);
                    }
                }
            });

            // Artist, album and popularity come straight from the MediaInfo only when all three
            // are present. If any is empty, TidalExtraInfo fetches all three with pos -1, so its
            // result lands in this header.
            if (!TextUtils.isEmpty(mMediaInfo.getTrackArtist()) && !TextUtils.isEmpty(mMediaInfo.getTrackAlbum()) && !TextUtils.isEmpty(mMediaInfo.getTrackPopularity())) {
                artistTitleTextView.setText(mMediaInfo.getTrackArtist());
                albumTitleTextView.setText(mMediaInfo.getTrackAlbum());
                // Popularity is on a 0 to 100 scale and the bar on 0 to 5: a popularity string of
                // "80" shows 4 stars. A non-numeric string throws NumberFormatException, which the
                // outer catch turns into a skip.
                ratingBar.setRating(Float.parseFloat(mMediaInfo.getTrackPopularity()) / 20f);
                ratingBar.setHovered(true);
            } else {
                // Requests this media ID from the public track API; the response is parsed in
                // TidalExtraInfo.onPostExecute.
                tidalExtraInfo = new TidalExtraInfo(mMediaInfo, "https://api.tidal.com/v1/tracks/" + mMediaInfo.getMediaID() + "?token=YOUR_TIDAL_TOKEN&countryCode=NO", -1);
                tidalExtraInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Tracked so removeAllAsynTasksAndRunnables cancels it when the track is skipped.
                mAsyncTaskArrayList.add(tidalExtraInfo);
            }

            // Published before the queue list is built below, because the first play time reads
            // this MediaInfo's duration.
            PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
            // Heartbeat
            SpannableStringBuilder lastHeartbeatString = null;
            try {
                // A stored time of 0 or less shows N/A instead of a formatted date.
                long lastHeartbeatTime = PreferencesManager.getInstance().getLastHeartbeatTime();
                String lastHeartbeat = getString(R.string.label_last_heartbeat_s, lastHeartbeatTime > 0 ? new DateTime(lastHeartbeatTime).toString(Constants.TIME_DATE_FORMAT) : "N/A");
                int currentTemperature = getCurrentTemperature();
                // -9999 is what getCurrentTemperature returns when no weather data is cached, and
                // it selects the not-available label.
                String temperature = currentTemperature == -9999 ? getString(R.string.label_temperature_not_available) : getString(R.string.label_temperature_d_c, String.valueOf(currentTemperature));

                lastHeartbeatString = new SpannableStringBuilder();
                lastHeartbeatString.append(lastHeartbeat);
                lastHeartbeatString.append("\n");
                lastHeartbeatString.append(temperature);
            } catch (Exception e) {
                L.e("Heartbeat AudioPlayer: " + e.getMessage());
                Logging.log("Heartbeat AudioPlayer: " + e.getMessage(), getClass().getName());
            }

            // Network
            SpannableStringBuilder omniString = null;
            try {
                // A null network type name becomes an empty string, leaving only the IP address
                // after the space.
                String networkTypeName = NetworkUtils.getNetworkTypeName(getActivity());
                String omniSsid = NetworkUtils.getIPAddress(true);
                omniString = new SpannableStringBuilder();
                omniString.append(getString(R.string.label_connected_to_omni));
                omniString.append("\n");
                omniString.append(String.format("%s %s", networkTypeName != null ? networkTypeName.toUpperCase() : "", omniSsid));
            } catch (Exception e) {
                L.e("Network AudioPlayer: " + e.getMessage());
                Logging.log("Network AudioPlayer: " + e.getMessage(), getClass().getName());
            }
            PlayerApp.getInstance().setIsPlayingAudio(true);

            try {
                // Fetched before the player starts, because the volume popup and the volume
                // callbacks all use this shared reference.
                audioManager = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
                playListView = (ListView) view.findViewById(R.id.playListView);
                currentTimeTextView = (TextView) view.findViewById(R.id.currentTime);
                endTimeTextView = (TextView) view.findViewById(R.id.endTime);
                weatherLogoImageView = (ImageView) view.findViewById(R.id.weatherLogoImageView);
                temperatureTextView = (TextView) view.findViewById(R.id.temperatureTextView);
                streamingTextView = (TextView) view.findViewById(R.id.streamingText);
                explicitOverlay = (ImageView) view.findViewById(R.id.explicitOverlay);
                trackDownload = (TextView) view.findViewById(R.id.trackDownload);
                gainText = (TextView) view.findViewById(R.id.gainText);
                adjustmentVolText = (TextView) view.findViewById(R.id.adjustmentVolText);
                errorText = (TextView) view.findViewById(R.id.errorText);
                temperatureDesTextView = (TextView) view.findViewById(R.id.temperatureDesTextView);

                currentTrackMainLayout = (RelativeLayout) view.findViewById(R.id.currentTrackMainLayout);
                rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                // Progress starts at zero; its maximum is set from the track duration when the
                // player reports ready.
                mProgressBar.setProgress(0);
                mProgressBar.setClickable(false);
                pausePlayImageView = (ImageView) view.findViewById(R.id.pausePlayIconImageView);
                explicitOverlayLayout = (LinearLayout) view.findViewById(R.id.explicitOverlayLayout);
                nextImageView = (ImageView) view.findViewById(R.id.nextIconImageView);
                muteUnmuteImageView = (ImageView) view.findViewById(R.id.muteUnmuteIconImageView);
                final ImageView backgroundImageView = (ImageView) view.findViewById(R.id.backgroundImageView);
                final ImageView trackImageView = (ImageView) view.findViewById(R.id.currentTrackImageView);
                TextView addressFirstLineTextView = (TextView) view.findViewById(R.id.addressFirstLineTextView);
                TextView addressSecondLineTextView = (TextView) view.findViewById(R.id.addressSecondLineTextView);
                DbMachineLocation machineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
                ImageView remove = (ImageView) view.findViewById(R.id.broadcastIconImageView);
                TextView playBlockTitleTextView = (TextView) view.findViewById(R.id.playBlockTitle);
                TextView channelTitleTextView = (TextView) view.findViewById(R.id.channelName);
                tidalUserNameTextView = (TextView) view.findViewById(R.id.tidal_user_name);
                loggedInTextView = (TextView) view.findViewById(R.id.logged_in);
                addressFirstLineTextView.setTypeface(PlayerApp.getInstance().getFont());
                temperatureDesTextView.setTypeface(PlayerApp.getInstance().getFont());
                temperatureTextView.setTypeface(PlayerApp.getInstance().getFont());
                currentTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
                endTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
                playListView.setFooterDividersEnabled(false);
                playBlockTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
                tidalUserNameTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
                loggedInTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
                channelTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
                playBlockTitleTextView.setText(mMediaInfo.getPlayBlockTitle());
                // Adding Media Info In MediaInfo List
                mediaInfos = new ArrayList<>(PlayerApp.getInstance().getMediaQueueList(displayListItemCount));
                int index = 0;
                long previousTrackPlayTime = 0;
                // Same play-time chain as mTrackImageRunnable: the first queued track starts when
                // the current one ends, and each later one when its predecessor ends.
                for (MediaInfo mediaInfo : mediaInfos) {
                    MediaInfo clone = (MediaInfo) mediaInfo.clone();

                    if (index == 0) {
                        previousTrackPlayTime = System.currentTimeMillis() + PlayerApp.getInstance().getCurrentMediaInfo().getDuration();
                        clone.setTrackPlayTime(previousTrackPlayTime);
                    } else {
                        previousTrackPlayTime = previousTrackPlayTime + mediaInfos.get(index - 1).getDuration();
                        clone.setTrackPlayTime(previousTrackPlayTime);
                    }
                    mediaInfos.set(index, clone);
                    index++;
                }

                // Creating The Tidal Adapter
                tidalPlaylistAdapter = new TidalPlaylistAdapter(getActivity(), R.layout.media_play_list, mediaInfos, PlayerApp.getInstance().getTrackSelectedIndex());
                displayPlayList(mediaInfos);
                // Cover downloads for the list start three seconds after setup.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getPlaylistWithTrackImage(tidalPlaylistAdapter);
                    }
                }, 3000);


                channelTitleTextView.setText(PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());
                TidalSessionResult tidalSessionResult = TidalSessionBackFile.getInstance().getTidalSession();

                // Replay-gain label. A positive gain gets an explicit plus, because DecimalFormat
                // only adds a minus sign, and each sign case has its own colour: 2.0 shows "+2
                // db", -1.5 shows "-1.5 db" and 0 shows "0 db".
                double replayGain = mMediaInfo.getTrackReplayGain();
                if (replayGain > 0) {
                    gainText.setText(getActivity().getString(R.string.indent) + "+" + new DecimalFormat("##.#").format(replayGain) + " db");
                    gainText.setTextColor(Color.parseColor("#FF67F614"));
                } else if (replayGain < 0) {
                    gainText.setText(getActivity().getString(R.string.indent) + new DecimalFormat("##.#").format(replayGain) + " db");
                    gainText.setTextColor(Color.parseColor("#FFFC1010"));
                } else {
                    gainText.setText(getActivity().getString(R.string.indent) + new DecimalFormat("##.#").format(replayGain) + " db");
                    gainText.setTextColor(Color.parseColor("#FF29E4F9"));
                }
                // Login details are shown only when both a config and a session exist. The flag
                // and login time also need the session's country code.
                if (playerConfig != null && tidalSessionResult != null) {
                    tidalUserNameTextView.setText(playerConfig.getLicenceUserName());
                    if (tidalSessionResult.getCountryCode() != null) {
                        // getIdentifier returns 0 when no raw resource matches the lowercase
                        // country code, and a 0 id leaves the end drawable empty.
                        tidalUserNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, getActivity().getResources().getIdentifier(tidalSessionResult.getCountryCode().toLowerCase(), RAW_RES_FOLDER, getActivity().getPackageName()), 0);
                        loggedInTextView.setText(getActivity().getString(R.string.label_logged_in) + simpleDateFormat.format(PreferencesManager.getInstance().getTidalLoggedDatetime()));

                    }
                }
                if (machineLocation != null) {
                    // Location name goes on the first line and the address on the second. An
                    // address over 45 characters is cut to its first 44 plus "..", and an empty
                    // one leaves the second line blank.
                    addressFirstLineTextView.setText(machineLocation.getLocationName() + "\n" + (TextUtils.isEmpty(UIUtils.getLocationAddress(machineLocation)) ? "" : UIUtils.getLocationAddress(machineLocation).length() > 45 ? UIUtils.getLocationAddress(machineLocation).substring(0, 44) + ".." : UIUtils.getLocationAddress(machineLocation)));
                }

                L.v("AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER: " + audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
                L.v("PROPERTY_OUTPUT_SAMPLE_RATE: " + audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));

                // Opens the feedback popup with the bar's current rating and this media ID, the
                // same as showFeedbackForm.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isAdded() && ratingBar != null) {
                            feedback = new FeedbackPopWindow(getActivity(), ratingBar.getRating(), mMediaInfo.getMediaID());
                            feedback.setOnFeedbackListener(ExoAudioFragment.this);
                            feedback.showFeedbackForm();
                        }
                    }
                });

                pausePlayImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        // Toggles only while an observer exists and has not been stopped, that is
                        // after the player reported ready and before any skip path stopped it.
                        if (mObserver != null && !mObserver.getStop().get()) {
                            if (mPlayer.getPlayWhenReady()) {
                                // Pausing sets the pause flags that make mPlayNextMediaRunnable do
                                // nothing, but leaves that runnable scheduled.
                                mPlayer.setPlayWhenReady(false);
                                pausePlayImageView.setImageResource(R.drawable.ic_play);
                                if (mediaInfo != null) {
                                    mediaInfo.setIsPause(true);
                                    PlayerApp.getInstance().setMediaPaused(true);
                                }

                                // Posting the bus event through the handler delivers it after this
                                // click handler has returned.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        PlayerApp.getInstance().getBus().post(new MediaPlaybackEvent("action_pause", "FROM_MAIN_UI"));
                                    }
                                });
                            } else {
                                if (mediaInfo != null) {
                                    PlayerApp.getInstance().setMediaPaused(false);
                                    mediaInfo.setIsPause(false);
                                    // On resume the fallback skip is rescheduled from the full
                                    // duration plus 5 s, not from the time left: a 240000 ms track
                                    // resumed at any point gets a fresh 245000 ms deadline.
                                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                                    mHandler.postDelayed(mPlayNextMediaRunnable, mMediaInfo.getDuration() + 5000);
                                }
                                mPlayer.setPlayWhenReady(true);
                                pausePlayImageView.setImageResource(R.drawable.ic_pause);
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        PlayerApp.getInstance().getBus().post(new MediaPlaybackEvent("action_play", "FROM_MAIN_UI"));
                                    }
                                });
                            }
                        }
                        // Writes the shared current MediaInfo back, with its updated pause flag,
                        // even when it is null.
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                    }
                });

                muteUnmuteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The speaker icon opens the volume popup instead of toggling mute
                        // directly.
                        showVolumeControl();
                    }
                });

                nextImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Manual skip, using the same teardown as the natural end of a track.
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                        onCompletion(false);
                    }
                });

                // Runs once after the first layout pass, so the cover and blurred background are
                // drawn into a measured layout. The finally block removes the listener even if
                // loading throws.
                currentTrackMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (!isBannerAttached) {
                                trackImageView.setImageResource(R.drawable.default_track);
                                isBannerAttached = true;
                                if (trackImageView != null) {

                                    // The explicit overlay appears only when the player config
                                    // enables marking and the track itself is flagged explicit.
                                    if (playerConfig != null && playerConfig.isExplicit() && mMediaInfo.isExplicit()) {
                                        explicitOverlayLayout.setVisibility(RelativeLayout.VISIBLE);
                                        explicitOverlay.setImageResource(R.drawable.logo_explicit);
                                        explicitOverlay.setBackgroundColor(Color.argb(150, 0, 0, 0));
                                    }

                                    // A cached 500x500 cover file is used when it exists and is
                                    // non-empty. Otherwise the 640x640 image is downloaded if the
                                    // track has a cover id, whose dashes become path slashes:
                                    // "ab-cd" yields ".../ab/cd/640x640.jpg".
                                    File originalFile = ImageLoadTask.getTidalFile(mMediaInfo.getMediaBlockId(), String.valueOf("500"), String.valueOf("500"));
                                    if (!originalFile.exists() || !(originalFile.length() > 0)) {
                                        if (!TextUtils.isEmpty(mMediaInfo.getTrackCover())) {
                                            ImageLoadTask task = new ImageLoadTask("https://resources.tidal.com/images/" + mMediaInfo.getTrackCover().replace('-', '/') + "/640x640.jpg", trackImageView, currentTrackMainLayout, backgroundImageView, getActivity(), mMediaInfo);
                                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    } else {
                                        Bitmap bitmap = getBitmapFromFile(originalFile);
                                        if (bitmap != null) {
                                            trackImageView.setImageBitmap(bitmap);
                                            // The blurred background needs an attached fragment
                                            // for its activity context.
                                            if (isAdded()) {
                                                ImageLoadTask.setBlurredBackgroundLayout(bitmap, currentTrackMainLayout, backgroundImageView, getActivity());
                                            }
                                        }
                                    }
                                } else
                                    L.e("trackImageView is null.");
                            }
                        } finally {
                            isBannerAttached = true;
                            currentTrackMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

                showChannel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The channel popup is never shown for door-sign players, whose button is
                        // also hidden just below.
                        if (playerConfig != null) {
                            if (!(playerConfig != null && playerConfig.getPlayerFamily() == PlayerConfig.PlayerFamily.DOOR_SIGN)) {
                                ChannelsPopupWindow fullscreenPopupWindow = new ChannelsPopupWindow(mActivity);
                                fullscreenPopupWindow.showChannelsList();
                            }
                        }
                    }
                });

                if (playerConfig != null && playerConfig.getPlayerFamily() == PlayerConfig.PlayerFamily.DOOR_SIGN) {
                    showChannel.setVisibility(ImageView.INVISIBLE);
                }

                // Only user changes send feedback. setRating calls made in code fire this listener
                // with fromUser false and are ignored. When earlier feedback exists for this
                // track, its dance, defect and previous values are carried into the new record;
                // otherwise they are sent as 0. The rating is cast to int, so 3.5 stars is sent as
                // 3.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
                        PlayerConfig temCofig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        String tempName = (temCofig == null || temCofig.getLicenceUserName() == null ? "" : temCofig.getLicenceUserName());
                        if (fromUser) {
                            TidalFeedbackData popularity = mTidalFeedbackData != null ? new TidalFeedbackData(0, (int) mMediaInfo.getMediaID(), (int) ratingBar.getRating(), mTidalFeedbackData.getDanceRating(), mTidalFeedbackData.getDefectNumber(), new DateTime(System.currentTimeMillis()), mTidalFeedbackData.getPreviousRating(), mTidalFeedbackData.getPreviousDance(), mTidalFeedbackData.getPreviousDefect(), 0, "TIDAL", String.valueOf(mMediaInfo.getMediaID()), "TIDAL", tempName) : new TidalFeedbackData(0, (int) mMediaInfo.getMediaID(), (int) ratingBar.getRating(), 0, 0, new DateTime(System.currentTimeMillis()), 0, 0, 0, 0, "TIDAL", String.valueOf(mMediaInfo.getMediaID()), "TIDAL", tempName);
                            // The true flag makes a successful save write the rating back as local
                            // popularity through updatePopularityInlocal.
                            saveTidalFeedback = new SaveTidalFeedback(popularity, true);
                            saveTidalFeedback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });

                try {
                    // Records which media this fragment asked for. A null URL result for a
                    // different media ID is then ignored by PlayerUrlLoadExecutor.onPostExecute.
                    PlayerApp.getInstance().setLastRequestedMediaID(mMediaInfo.getMediaID());
                    String trackUrl = mMediaInfo.getLocalFile().toString();
                    // A missing local file, which here can only be TIDAL media, switches to
                    // streaming when the config allows it. Otherwise an empty error text is shown
                    // and setErrorText skips the track after 30 s.
                    if (!mMediaInfo.getLocalFile().exists()) {
                        usingTask = true;
                        if (playerConfig.isAllowStreaming()) {
                            TidalSessionResult tidalSession = TidalSessionBackFile.getInstance().getTidalSession();
                            PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                            if (tidalSession != null) {
                                // A cached session whose username or password no longer matches
                                // the licence in the config is dropped and a new login is run.
                                // get() waits for that login, so the URL lookup queued next sees
                                // the fresh session.
                                if (tidalSession.getUsername() != null && tidalSession.getPassword() != null && (!tidalSession.getUsername().equals(playerConfig.getLicenceUserName()) || !tidalSession.getPassword().equals(playerConfig.getLicencePassword()))) {
                                    TidalSessionBackFile.getInstance().setTidalSession(null);
                                    new PlayerApp.TidalSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                                }
                            } else {
                                new PlayerApp.TidalSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                            }

                            if (mExecutorService == null) {
                                mExecutorService = Executors.newFixedThreadPool(1);
                            }
                            // The lookup runs on the single worker thread. mPlayer may still be
                            // null here, since playTrack creates the player only when the URL
                            // arrives.
                            mExecutorService.execute(
                                    new PlayerUrlLoadExecutor(
                                            mMediaInfo,
                                            mPlayer,
                                            getActivity()
                                    ));
                        } else {
                            setErrorText(R.string.label_empty);
                        }
                    }
                    if (!usingTask) {
                        if (errorText != null) {
                            errorText.setText("");
                        }
                        gainText.setVisibility(TextView.VISIBLE);
                        L.d("Uri: " + trackUrl);
                        L.d("duration: " + mMediaInfo.getDuration());

                        // A null from getDecryptAudio means there is no playable file, so the
                        // track is skipped and null is returned.
                        File taxTrack = FileUtils.getDecryptAudio(mMediaInfo.getLocalFile());
                        if (taxTrack == null) {
                            if (mObserver != null) {
                                mObserver.stop();
                            }
                            removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                            onCompletion(false);
                            return null;
                        }
                        // The path starts with "/", so playTrack picks the file data source for
                        // it.
                        playTrack(taxTrack.toString());
                        streamingTextView.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                                    }
                                }, TimeUnit.SECONDS.toMillis(3));
                    }
                } catch (Exception e) {
                    L.e("Error in configuring player", e);
                    Logging.log("Error in configuring player: " + e.getMessage(), getClass().getName());
                    removeAllAsyncCallsAndComplete();
                }
            } catch (Exception e) {
                L.e("Error in init player", e);
                Logging.log("Error in init player: " + e.getMessage(), getClass().getName());
                removeAllAsyncCallsAndComplete();
            }

            WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();

            displayPlayerData(view);
            displayWeatherData(weatherData);
            // Listed so that a skip removes it from mHandler.
            mRunnableArrayList.add(mTrackImageRunnable);

        } catch (NumberFormatException e) {
            L.v("Error in oncreate: " + e.getMessage());
            Logging.log("Error in oncreate: " + e.getMessage(), getClass().getName());
            removeAllAsyncCallsAndComplete();
        }
        return view;
    }

    // Code for config Screen
    public void displayConfigPinScreen() {
        try {
            if (configPinPopupWindow != null) {
                configPinPopupWindow.dismissOverlay();
                configPinPopupWindow = null;
            }
            configPinPopupWindow = new ConfigPinPopupWindow(mActivity);
            configPinPopupWindow.showConfigPinPopupWindow(() -> {
                displayConfigScreen();
            });
        } catch (Exception e) {
            L.v("Error in opening config pin screen: " + e.getMessage());
            Logging.log("Error in opening config pin screen: " + e.getMessage(), getClass().getName());
        }
    }

    private AlertDialog userSelAlertDialog;

    /**
     * Shows a two-item choice: Exit at index 0, preselected, or Configure at index 1. The choice
     * is kept in a one-slot array because the listener cannot assign a local variable. Cancel
     * closes the dialog with no action.
     */
    private void displayConfigScreen() {
        try {
            final int[] selection = new int[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, 4);
            final CharSequence[] items = {"Exit", "Configure"};

            builder.setCancelable(false);
            // add the radio buttons
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // user checked an item
                    L.v("");
                    selection[0] = which;
                }
            });
            // add OK and Cancel buttons
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Configure resets the player through UIUtils. Exit first releases ExoPlayer
                    // and nulls it, then leaves the app.
                    if (selection[0] == 1) {
                        UIUtils.resetPlayer(getActivity());
                    } else {
                        if (mPlayer != null) {
                            mPlayer.release();
                            mPlayer = null;
                        }
                        // On one branch of the app's device check, a fixed launcher activity is
                        // started by explicit class name and a player restart is scheduled after
                        // one minute, with the runnable also handed to PlayerApp. On the other
                        // branch the activity finishes and the home screen is opened.
                        if (PlayerApp.getInstance().isAppRunInPhilips()) {
                            Intent homeIntent = new Intent("android.intent.action.MAIN");
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            homeIntent.addCategory("android.intent.category.LAUNCHER");
                            homeIntent.setClassName("com.tpv.app.tpvlauncher", "com.tpv.app.tpvlauncher.home.MainActivity");
                            mActivity.startActivity(homeIntent);

                            Runnable mAppRestartRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PlayerApp.getInstance().restartPlayer(false);
                                }
                            };
                            PlayerApp.getInstance().getAppGlobalHandler().postDelayed(mAppRestartRunnable, TimeUnit.MINUTES.toMillis(1));
                            PlayerApp.getInstance().setAppRestartRunnable(mAppRestartRunnable);
                        } else {
                            mActivity.finish();
                            Intent homeIntent = new Intent("android.intent.action.MAIN");
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(homeIntent);
                        }
                    }
                    L.v("");
                }
            });
            builder.setTitle("Actions");
            userSelAlertDialog = builder.create();
            builder.show();
        } catch (Exception e) {
            L.v("Error in showing config screen: " + e.getMessage());
            Logging.log("Error in showing config screen: " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Skip path shared by the catch blocks; it performs the same three steps as the inline copies
     * elsewhere.
     */
    private void removeAllAsyncCallsAndComplete() {
        if (mObserver != null) {
            mObserver.stop();
        }
        removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
        onCompletion(false);
    }

    /**
     * Builds a fresh player and source on every call, releasing any earlier player, and starts
     * playback at once. A path starting with "/" is read through the custom file data source and
     * anything else over HTTP with the app user agent. Progress, skip timers and the observer are
     * started from the READY callback, not here.
     */
    private void playTrack(String trackUri) {
        try {
            mBandwidthMeter = new DefaultBandwidthMeter();
            mAdaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(mBandwidthMeter);

            mLoadControl = new DefaultLoadControl();

            mTrackSelector = new DefaultTrackSelector(mAdaptiveTrackSelectionFactory);

            // A failed local file leaves its player behind when the stream takes over.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(), mTrackSelector, mLoadControl);

            DataSource.Factory dataSourceFactory = (trackUri.startsWith("/") ? new ExoFileDataSourceFactory(mBandwidthMeter) : new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), "net.dravavan.android.imsmediaplayer.player")));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(trackUri), dataSourceFactory, extractorsFactory, null, null);

            mPlayer.prepare(source);
            mPlayer.setPlayWhenReady(true);

            // Replay-gain volume is applied only when the RG preference is on. Otherwise the
            // player keeps its default volume of 1.0 and loudness comes from the system stream
            // volume.
            if (playerConfig != null && PreferencesManager.getInstance().isRGImplemented()) {
                mPlayer.setVolume(getNormalizedVolume((float) playerConfig.getAudioLevel(), mMediaInfo));
            }

            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    L.d("onPlayerStateChanged: " + playWhenReady + ": " + EXO_PLAYER_STATES.get(playbackState));
                    // Natural end of the track goes through the same teardown as a skip.
                    if (playbackState == Player.STATE_ENDED) {
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                        onCompletion(false);
                    }

                    // READY can arrive more than once per track, for example after a rebuffer or a
                    // seek. Each time the skip timer, volume popup and observer are recreated, and
                    // the old observer is stopped first so only one polls.
                    if (playbackState == Player.STATE_READY && mPlayer != null) {
                        if (!usingTask) {
                            mHandler.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                                        }
                                    }, TimeUnit.SECONDS.toMillis(1));
                        }
                        if (mSavedSeekTo >= 0) {
                            L.v("onPrepared: " + mSavedSeekTo);
                            mPlayer.seekTo(mSavedSeekTo);
                            mProgressBar.setProgress(mSavedSeekTo);
                        }

                        L.v("Before getting getDuration");
                        long duration = mMediaInfo.getDuration();

                        // The deadline uses the MediaInfo duration, not the player's: a 240000 ms
                        // track is force-skipped 245000 ms after ready unless paused.
                        mHandler.removeCallbacks(mPlayNextMediaRunnable);
                        mHandler.postDelayed(mPlayNextMediaRunnable, duration + 5000);
                        mRunnableArrayList.add(mPlayNextMediaRunnable);

                        if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                            // First pixel shift comes five minutes after ready, and pixelShift
                            // then reschedules itself every five minutes. Each READY event posts
                            // one more.
                            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);// 5 minutes
                        }

                        onStarted(duration);
                        mProgressBar.setMax((int) duration);
                        volumeControlPopupWindow = new VolumeControlPopupWindow(getActivity(), audioManager);
                        volumeControlPopupWindow.setOnVolumeControlListener(ExoAudioFragment.this);

                        // The level comes from the config. A level of 0 or the stored mute
                        // preference shows the mute icon, while a negative level leaves icon and
                        // MediaInfo untouched.
                        volume = PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel();
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        if (volume >= 0) {
                            if (!PreferencesManager.getInstance().isAudioMute() && volume != 0) {
                                if (mediaInfo != null) {
                                    mediaInfo.setAudioLevel(volume);
                                    mediaInfo.setIsMute(false);
                                }
                                muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                            } else {
                                muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
                                if (mediaInfo != null) {
                                    mediaInfo.setAudioLevel(volume);
                                    mediaInfo.setIsMute(true);
                                }
                            }
                        }
                        // Writes the shared MediaInfo back with the level and mute state just set.
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                        if (mObserver != null) {
                            mObserver.stop();
                            mObserver = null;
                        }
                        mObserver = new MediaObserver();
                        new Thread(mObserver).start();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    L.w("Error:" + e.getMessage());
                    // An end-of-file failure from the custom file data source clears the local
                    // flag, deletes the file and retries the same track as a stream on the worker
                    // thread. Any other error skips the track.
                    if (e != null && e.getCause() != null && e.getCause() instanceof ExoAudioFileDataSource.FileDataSourceEOFException) {
                        if (mMediaInfo != null) {
                            mMediaInfo.setExistsLocal(false);
                            updateMediaInfoLocalCache(mMediaInfo);
                            FileUtils.deleteFile(mMediaInfo.getLocalFile());
                        }
                        if (mExecutorService == null) {
                            mExecutorService = Executors.newFixedThreadPool(1);
                        }
                        mExecutorService.execute(
                                new PlayerUrlLoadExecutor(
                                        mMediaInfo,
                                        mPlayer,
                                        getActivity()
                                ));
                    } else {
                        L.w("Error: " + e.getMessage());
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                        onCompletion(false);
                    }
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onPositionDiscontinuity() {

                }
            });
        } catch (Exception e) {
            L.v("Error in playing track: " + e.getMessage());
            Logging.log("Error in init player: " + e.getMessage(), getClass().getName());
            removeAllAsyncCallsAndComplete();
        }
    }

    /**
     * Fetches a stream URL for one track on the worker thread and hands the result to the UI
     * thread. Its fields shadow the fragment's mMediaInfo and mPlayer, so inside it those names
     * mean the values captured at construction. mContext is cast to Activity for runOnUiThread.
     */
    private class PlayerUrlLoadExecutor implements Runnable {
        MediaInfo mMediaInfo;
        String uri;
        private Context mContext;
        private SimpleExoPlayer mPlayer;

        public PlayerUrlLoadExecutor(MediaInfo mediaInfo, SimpleExoPlayer player, Context context) {
            mMediaInfo = mediaInfo;
            mPlayer = player;
            mContext = context;
        }

        @Override
        public void run() {
            try {
                uri = null;

                // Arms the 30 s load timeout, MINUTES.toMillis(1) / 2 = 30000 ms, from this
                // background thread; the handler runs it on the main thread.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                    mHandler.postDelayed(mPlayerUrlLoadRunnable, TimeUnit.MINUTES.toMillis(1) / 2);
                    mRunnableArrayList.add(mPlayerUrlLoadRunnable);
                }

                if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {
                    if (!mMediaInfo.getLocalFile().exists()) {
                        TidalSessionResult tidalSession = TidalSessionBackFile.getInstance().getTidalSession();

                        // With no cached session a null result is posted, which shows the error
                        // and schedules a skip; the URL lookup below still runs.
                        if (tidalSession == null) {
                            L.d("duration: >>>>>>>>>>>>>>>>>>>>>>>" + getActivity());
                            if (mContext != null) {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPostExecute(null);
                                    }
                                });
                            }
                        }
                        // The result is either a playable URL or one of the status words checked
                        // in onPostExecute.
                        uri = WiMPUrlLoadTask.getTidalUrl((int) mMediaInfo.getMediaID());
                        isMediaUrlLoad = true;
                    } else {
                        if (mContext != null) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    streamingTextView.setVisibility(View.VISIBLE);
                                    streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                                }
                            });
                        }
                    }
                    // Disarms the timeout once the TIDAL branch finished without throwing.
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                    }
                }
                L.d("Uri: " + uri);
                L.d("duration: " + mMediaInfo.getDuration() + ">>>>>>>>>>>>>>>>>>>>>>> " + mContext);
                // Non-TIDAL media never sets uri, so it ends in the null-result branch.
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(uri);
                        }
                    });
                }
            } catch (Exception e) {
                L.e("PlayerUrlLoadTask: " + e);
                Logging.log("Error in PlayerUrlLoadTask: " + e.getMessage(), getClass().getName());
            }
        }

        /**
         * Runs on the UI thread. Known status words, matched ignoring case, show a matching
         * message and skip after 30 s; any other non-null string is played as a stream URL. A null
         * result shows a generic error and skips after 5 s, but only while this media ID is still
         * the last one requested, so a late lookup cannot skip a newer track.
         */
        private void onPostExecute(String uri) {
            try {
                L.v("PlayerUrlLoadExecutor post called...." + isMediaUrlLoad);
                if (uri != null) {
                    if (uri.equalsIgnoreCase("STREAM_NOT_ALLOWED")) {
                        setErrorText(R.string.error_message_stream_not_allowed);
                    } else if (uri.equalsIgnoreCase("ASSET_NOT_PLAYED")) {
                        setErrorText(R.string.error_message_tidal_error);
                    } else if (uri.equalsIgnoreCase("ASSET_NOT_EXITS_IN_GEO_LOC")) {
                        setErrorText(R.string.error_message_stream_not_available_at_location);
                    } else if (uri.equalsIgnoreCase("INVALID_SUBSCRIPTION")) {
                        setErrorText(R.string.error_message_invalid_subscription);
                    } else {
                        try {
                            gainText.setVisibility(TextView.VISIBLE);
                            if (errorText != null) {
                                errorText.setText("");
                            }
                            streamingTextView.setVisibility(View.VISIBLE);
                            streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stream, 0, 0, 0);
                            playTrack(uri);
                        } catch (Exception e) {
                            L.e("PlayerUrlLoadExecutor: " + e);
                            removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                            onCompletion(false);
                        }
                    }
                } else {
                    if (PlayerApp.getInstance().getLastRequestedMediaID() == mMediaInfo.getMediaID()) {
                        L.e("PlayerUrlLoadExecutor: [RESULT NULL]");
                        gainText.setVisibility(TextView.GONE);
                        streamingTextView.setVisibility(View.GONE);
                        errorText.setText(R.string.error_message_tidal);
                        mHandler.removeCallbacks(mPlayNextMediaRunnable);
                        mHandler.postDelayed(mPlayNextMediaRunnable, TimeUnit.SECONDS.toMillis(5));
                        mRunnableArrayList.add(mPlayNextMediaRunnable);
                    }
                }
            } catch (Exception e) {
                L.v("Error in post execute PlayerUrlLoadExecutor : " + e.getMessage());
                Logging.log("Error in PlayerUrlLoadExecutor: " + e.getMessage(), getClass().getName());
            }
        }
    }

    /**
     * AsyncTask form of the same lookup, started by checkAsynTasks when it restarts a stalled
     * load. It returns null at once when no session is cached, and its null result skips after 5 s
     * without checking the last requested media ID.
     */
    private class PlayerUrlLoadTask extends AsyncTask<Void, Void, String> {
        MediaInfo mMediaInfo;
        private Context mContext;
        private SimpleExoPlayer mPlayer;

        public PlayerUrlLoadTask(MediaInfo mediaInfo, SimpleExoPlayer player, Context context) {
            mMediaInfo = mediaInfo;
            mPlayer = player;
            mContext = context;
            L.v("PlayerUrlLoadTask called...." + isMediaUrlLoad);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String uri = null;
                L.v("doInBackground called...." + isMediaUrlLoad);
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                    mHandler.postDelayed(mPlayerUrlLoadRunnable, TimeUnit.MINUTES.toMillis(1) / 2);
                    mRunnableArrayList.add(mPlayerUrlLoadRunnable);
                }
                if (mMediaInfo.getMediaType() == MediaInfo.MediaType.TIDAL) {
                    if (!mMediaInfo.getLocalFile().exists()) {
                        TidalSessionResult tidalSession = TidalSessionBackFile.getInstance().getTidalSession();
                        if (tidalSession == null) {
                            return null;
                        }
                        uri = WiMPUrlLoadTask.getTidalUrl((int) mMediaInfo.getMediaID());
                        isMediaUrlLoad = true;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                streamingTextView.setVisibility(View.VISIBLE);
                                streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                            }
                        });
                    }
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                    }
                }
                L.d("Uri: " + uri);
                L.d("duration: " + mMediaInfo.getDuration());
                return uri;
            } catch (Exception e) {
                L.e("PlayerUrlLoadTask: " + e);
                Logging.log("Error in PlayerUrlLoadTask: " + e.getMessage(), getClass().getName());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);
            try {
                L.v("onPostExecute called...." + isMediaUrlLoad);
                if (uri != null) {
                    if (uri.equalsIgnoreCase("STREAM_NOT_ALLOWED")) {
                        setErrorText(R.string.error_message_stream_not_allowed);
                    } else if (uri.equalsIgnoreCase("ASSET_NOT_PLAYED")) {
                        setErrorText(R.string.error_message_tidal_error);
                    } else if (uri.equalsIgnoreCase("ASSET_NOT_EXITS_IN_GEO_LOC")) {
                        setErrorText(R.string.error_message_stream_not_available_at_location);
                    } else if (uri.equalsIgnoreCase("INVALID_SUBSCRIPTION")) {
                        setErrorText(R.string.error_message_invalid_subscription);
                    } else {
                        try {
                            gainText.setVisibility(TextView.VISIBLE);
                            if (errorText != null) {
                                errorText.setText("");
                            }
                            streamingTextView.setVisibility(View.VISIBLE);
                            streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stream, 0, 0, 0);

                            playTrack(uri);
                        } catch (Exception e) {
                            L.e("PlayerUrlLoadTask: " + e);
                            removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                            onCompletion(false);
                        }
                    }
                } else {
                    L.e("PlayerUrlLoadTask: [RESULT NULL]");
                    gainText.setVisibility(TextView.GONE);
                    streamingTextView.setVisibility(View.GONE);
                    errorText.setText(R.string.error_message_tidal);
                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                    mHandler.postDelayed(mPlayNextMediaRunnable, TimeUnit.SECONDS.toMillis(5));
                    mRunnableArrayList.add(mPlayNextMediaRunnable);
                }
            } catch (Exception e) {
                L.v("Error in onPostExecute: " + e.getMessage());
                Logging.log("Error in onPostExecute: " + e.getMessage(), getClass().getName());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Takes focus so hardware and remote keys reach the key listener set below.
        super.onViewCreated(view, savedInstanceState);
        try {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled. BACK restarts the track from 0 with a
                    // fresh fallback deadline, FAST_FORWARD skips, REWIND is consumed with no
                    // action, and PLAY_PAUSE matches the on-screen toggle. Other keys return false
                    // and keep their default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                if (mPlayer != null) {
                                    PlayerApp.getInstance().setMediaPaused(false);
                                    mPlayer.seekTo(0);
                                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                                    mHandler.postDelayed(mPlayNextMediaRunnable, mMediaInfo.getDuration() + 5000);
                                }
                            }
                            return true;
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                                if (mObserver != null) {
                                    mObserver.stop();
                                }
                                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                                onCompletion(false);
                            }
                            return true;
                            case KeyEvent.KEYCODE_MEDIA_REWIND: {

                            }
                            return true;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                                MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();

                                if (mObserver != null && !mObserver.getStop().get()) {
                                    if (mPlayer.getPlayWhenReady()) {
                                        mPlayer.setPlayWhenReady(false);
                                        pausePlayImageView.setImageResource(R.drawable.ic_play);
                                        if (mediaInfo != null) {
                                            mediaInfo.setIsPause(true);
                                            PlayerApp.getInstance().setMediaPaused(true);
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayerApp.getInstance().getBus().post(new MediaPlaybackEvent("action_pause", "FROM_MAIN_UI"));
                                            }
                                        });
                                    } else {
                                        if (mediaInfo != null) {
                                            PlayerApp.getInstance().setMediaPaused(false);
                                            mediaInfo.setIsPause(false);
                                            mHandler.removeCallbacks(mPlayNextMediaRunnable);
                                            mHandler.postDelayed(mPlayNextMediaRunnable, mMediaInfo.getDuration() + 5000);
                                        }
                                        mPlayer.setPlayWhenReady(true);
                                        pausePlayImageView.setImageResource(R.drawable.ic_pause);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayerApp.getInstance().getBus().post(new MediaPlaybackEvent("action_play", "FROM_MAIN_UI"));

                                            }
                                        });
                                    }
                                }
                                PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                            }
                            return true;
                            default: {
                            }
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            L.v("Error in onViewCreated: " + e.getMessage());
            Logging.log("Error in unregistering bus:  " + e.getMessage(), getClass().getName());
        }
    }

    @Subscribe
    public void onPlaybackEvent(MediaPlaybackEvent event) {

        // Only events whose source tag is empty reach the switch; events this fragment posts carry
        // FROM_MAIN_UI and are not matched.
        if (event != null && event.getIsFromWhere() != null && event.getIsFromWhere().equalsIgnoreCase("")) {
            switch (event.getAction()) {
                case "action_pause":

                    break;

                case "action_play":

                    break;

                case "action_next":
                default:
                    break;
            }
        }
    }


    @Subscribe
    public void onConfigUpdated(PlayerConfigCachedEvent event) {
        PlayerConfig tempPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (tempPlayerConfig == null || tidalUserNameTextView == null || tidalUserNameTextView == null) {
            return;
        }
        tidalUserNameTextView.setText(tempPlayerConfig.getLicenceUserName());
        TidalSessionResult tidalSessionResult = TidalSessionBackFile.getInstance().getTidalSession();
        if (tidalSessionResult != null && tidalSessionResult.getCountryCode() != null) {

            tidalUserNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, getActivity().getResources().getIdentifier(tidalSessionResult.getCountryCode().toLowerCase(), RAW_RES_FOLDER, getActivity().getPackageName()), 0);
            loggedInTextView.setText(getActivity().getString(R.string.label_logged_in) + simpleDateFormat.format(PreferencesManager.getInstance().getTidalLoggedDatetime()));
        }
    }

    private void showFeedbackForm() {
        // Needs an attached fragment and a built rating bar; otherwise the request is ignored.
        if (isAdded() && ratingBar != null) {
            feedback = new FeedbackPopWindow(getActivity(), ratingBar.getRating(), mMediaInfo.getMediaID());
            feedback.setOnFeedbackListener(this);
            feedback.showFeedbackForm();
        }
    }

    /**
     * Reads the on-screen positions of the track panel and the speaker icon and passes both to the
     * popup for placement. The popup is created lazily with the shared AudioManager, and nothing
     * shows before the panel exists.
     */
    private void showVolumeControl() {
        isVCVisible = true;
        int[] location = new int[2];
        if (currentTrackMainLayout != null) {
            currentTrackMainLayout.getLocationOnScreen(location);
            currentTrackLocation = new Point();
            currentTrackLocation.x = location[0];
            currentTrackLocation.y = location[1];

            Point waveLocation = new Point();
            muteUnmuteImageView.getLocationOnScreen(location);
            waveLocation.x = location[0];
            waveLocation.y = location[1];

            if (isAdded()) {
                if (volumeControlPopupWindow == null) {
                    volumeControlPopupWindow = new VolumeControlPopupWindow(getActivity(), audioManager);
                }
                volumeControlPopupWindow.showVolumeControlView(currentTrackMainLayout, currentTrackLocation, waveLocation);
                volumeControlPopupWindow.setOnVolumeControlListener(this);
            }
        }
    }

    /**
     * Returns -9999 when no weather data is cached; callers compare against that value to pick the
     * not-available label.
     */
    private int getCurrentTemperature() {
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null) {
            L.w("Weather data not found.");
            return -9999;
        }
        return weatherData.getCurrentTemperature();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null) {
            outState.putInt(EXTRA_KEY_CURRENT_POSITION, (int) mPlayer.getCurrentPosition());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Stops the worker pool and tells the observer to stop before releasing the player it polls.
     * It then clears the track timers, cancels the tracked tasks, stops the pixel shift,
     * unregisters the volume receiver, detaches the feedback listener and finally leaves the bus.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (userSelAlertDialog != null) {
            userSelAlertDialog.cancel();
        }

        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }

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
            mHandler.removeCallbacks(mCheckAsynTasks);
        }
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
        if (volumeChangeReceiver != null) {
            getActivity().unregisterReceiver(volumeChangeReceiver);
        }
        if (feedback != null) {
            feedback.setOnFeedbackListener(null);
        }
        try {
            PlayerApp.getInstance().getBus().unregister(ExoAudioFragment.this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
            Logging.log("Error in unregistering bus:  " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Public copy of the onDestroyView teardown for callers that end playback without destroying
     * the view. Unlike that method, it keeps the bus registration.
     */
    public void destroyExoFragment() {
        if (userSelAlertDialog != null) {
            userSelAlertDialog.cancel();
        }

        if (mExecutorService != null) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }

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
            mHandler.removeCallbacks(mCheckAsynTasks);
        }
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
        if (volumeChangeReceiver != null) {
            getActivity().unregisterReceiver(volumeChangeReceiver);
        }
        if (feedback != null) {
            feedback.setOnFeedbackListener(null);
        }
    }

    @Subscribe
    public void onUpdateRating(UpdateTidalRatingEvent event) {
        // A rating of 1 leaves the bar unchanged; any other value is shown.
        if (event.getRating() == 1) {
            return;
        }
        if (ratingBar != null) {
            ratingBar.setRating(event.getRating());
        }
    }

    @Subscribe
    public void onUpdateWeatherData(CurrentWeatherDataEvent event) {
        displayWeatherData(event.getWeatherData());
    }


    @Subscribe
    public void onRemoteButtonEvent(RemoteButtonEvent event) {
        RemoteButtonEvent.RemoteButton remoteButton = RemoteButtonEvent.RemoteButton.getButton(event.getRemoteButton());
        int volume1 = playerConfig.getAudioLevel();
        switch (remoteButton) {
            case FEEDBACK_FORM: {
                showFeedbackForm();
            }
            break;

            case VOLUME_MUTE_UNMUTE: {
                if (!PreferencesManager.getInstance().isAudioMute()) {
                    onVolumeMute();
                } else {
                    onVolumeUnMute(volume1);
                }
                showVolumeControl();
            }
            break;

            case VOLUME_UP: {
                volume1 = volume1 + 7;
                if (volume1 >= 100) {
                    onVolumeUp(100);
                } else {
                    onVolumeUp(volume1);
                }
                showVolumeControl();
            }
            break;

            case VOLUME_DOWN: {
                volume1 = volume1 - 7;
                if (volume1 <= 0) {
                    onVolumeDown(0);
                } else {
                    onVolumeDown(volume1);
                }
                showVolumeControl();
            }
            break;

            case VOLUME_SET: {
                PlayerConfig tempPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                if (tempPlayerConfig == null) {
                    return;
                }
                volume1 = tempPlayerConfig.getAudioLevel();
                PreferencesManager.getInstance().setAudioMute(false);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                // Converts percent to stream steps with integer division: level 50 on a stream
                // with 15 steps sets step 7.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume1 * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                // Report Machine Volume to API Server
                DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume1));
            }
            break;
            case DISABLE_UNABLE_RG: {
                // Toggles replay-gain normalisation. Off uses the plain level as a 0 to 1 factor,
                // so 70 gives 0.7. On recomputes it through getNormalizedVolume, which also
                // rewrites the adjustment label.
                if (PreferencesManager.getInstance().isRGImplemented()) {
                    PreferencesManager.getInstance().setIsRGImplemented(false);
                    adjustmentVolText.setText("");
                    if (playerConfig != null && mPlayer != null) {
                        mPlayer.setVolume(playerConfig.getAudioLevel() / 100f);
                    }

                } else {
                    PreferencesManager.getInstance().setIsRGImplemented(true);
                    if (playerConfig != null && mPlayer != null) {
                        mPlayer.setVolume(getNormalizedVolume(playerConfig.getAudioLevel(), mMediaInfo));
                    }
                }
            }
            break;

            default:
                break;

        }
    }

    @Subscribe
    public void onSetVolume(SetTrackVolumeEvent event) {
        try {
            L.v("currentVolume:" + event.getVolume());
            if (event.isAudioPlaying()) {
                MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                // Shows muted only when the level is 0 and the mute preference is set; a level of
                // 0 without the preference still shows the volume icon.
                if (event.getVolume() == 0 && PreferencesManager.getInstance().isAudioMute()) {
                    if (mediaInfo != null) {
                        mediaInfo.setIsMute(true);
                        mediaInfo.setAudioLevel(event.getVolume());
                    }
                    muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
                } else {
                    if (mediaInfo != null) {
                        mediaInfo.setIsMute(false);
                        mediaInfo.setAudioLevel(event.getVolume());
                    }
                    muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                }
                PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
            } else {
                PlayerConfig mPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                if (mPlayerConfig != null) {
                    mPlayerConfig.setAudioLevel(event.getVolume());
                    playerConfig = mPlayerConfig;
                    PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
                }
                if (event.getVolume() == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, event.getVolume() * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                    muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
                } else {
                    onVolumeUp(event.getVolume());
                }

                // Report Machine Volume to API Server
                DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(event.getVolume()));
            }
        } catch (Exception e) {
            L.v("Error in saving vol:" + e.getMessage());
            Logging.log("Error in saving vol:  " + e.getMessage(), getClass().getName());
        }
    }

    @Subscribe
    public void onFileDownloadProgress(FileDownloadProgressEvent event) {
        if (mMediaInfo == null) {
            return;
        }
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

    @Subscribe
    public void onExecutePlayerCommand(PlayerCommandEvent event) {
        try {
            PlayerCommand command = event.getCommand();
            MediaInfo mediaInfo;
            switch (command) {
                case PLAY: {
                    if (mPlayer == null) {
                        return;
                    }
                    mPlayer.setPlayWhenReady(true);
                    PlayerApp.getInstance().setMediaPaused(false);
                    pausePlayImageView.setImageResource(R.drawable.ic_pause);
                    mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                    if (mediaInfo != null) {
                        mediaInfo.setIsPause(false);
                    }
                    PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                }
                break;

                case PAUSE: {
                    if (mPlayer == null) {
                        return;
                    }
                    if (mPlayer.getPlayWhenReady()) {
                        mPlayer.setPlayWhenReady(false);
                        PlayerApp.getInstance().setMediaPaused(true);
                        pausePlayImageView.setImageResource(R.drawable.ic_play);
                        mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        if (mediaInfo != null) {
                            mediaInfo.setIsPause(true);
                        }
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                    }
                }
                break;

                case MUTE: {
                    if (audioManager == null) {
                        return;
                    }
                    mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                    if (mediaInfo != null) {
                        mediaInfo.setIsMute(true);
                    }
                    PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
                break;

                case UNMUTE: {
                    if (audioManager == null) {
                        return;
                    }
                    mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                    if (mediaInfo != null) {
                        mediaInfo.setIsMute(false);
                    }
                    PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                break;

                case NEXT: {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                    onCompletion(false);
                }
                break;

                default:
                    break;
            }
        } catch (Exception e) {
            L.e("onExecutePlayerCommand error: " + e);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each remainder taken by subtracting the
     * larger unit: 3725000 ms gives "01:02:05". Hours do not wrap, so 90000000 ms shows
     * "25:00:00".
     */
    private String getFormattedTime(long milliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Each level of the weather data is checked for null. The temperature gets a degree Celsius
     * text, and the symbol's file name is shown as the description. The icon is an SVG loaded with
     * Glide only while the network is connected, decoded by SvgDecoder and transcoded to a
     * PictureDrawable, with disk caching turned off.
     */
    private void displayWeatherData(WeatherData weatherData) {
        try {
            if (weatherData != null) {
                if (weatherData.getCurrentWeatherInfo() != null) {
                    if (weatherData.getCurrentWeatherInfo().getTemperatureWeatherInfo() != null) {
                        temperatureTextView.setText(String.valueOf(weatherData.getCurrentWeatherInfo().getTemperatureWeatherInfo().getTempValue()) + Html.fromHtml("<sup>&deg;C</sup>"));
                    }
                    if (weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo() != null) {
                        temperatureDesTextView.setText(weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo().getFile());
                        if (NetworkUtils.isConnected(getActivity()) && weatherLogoImageView != null) {
                            if (mExecutorService == null) {
                                mExecutorService = Executors.newFixedThreadPool(1);
                            }
                            Glide.with(getActivity())
                                    .using(Glide.buildStreamModelLoader(Uri.class, getActivity()), InputStream.class)
                                    .from(Uri.class)
                                    .as(SVG.class)
                                    .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                                    .sourceEncoder(new StreamEncoder())
                                    .cacheDecoder(new FileToStreamDecoder<>(new SvgDecoder()))
                                    .decoder(new SvgDecoder())
                                    .listener(new SvgSoftwareLayerSetter<Uri>())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .load(Uri.parse(
                                            weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo().getFileUrl()))
                                    .into(weatherLogoImageView);
                        }
                    }
                }
            }
        } catch (Exception e) {
            L.v("Error in displaying weather: " + e.getMessage());
            Logging.log("Error in displaying weather: " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Shows machine name, IP and version, the version cut to 30 characters plus "..." when longer.
     * It adds an update icon and click handler when a store update is known, and loads the
     * location logo from the service thumbnail URL on the worker thread.
     */
    private void displayPlayerData(View view) {
        try {
            TextView versionTextView = (TextView) view.findViewById(R.id.playerVersionTextView);
            playerNameTextView.setTypeface(PlayerApp.getInstance().getFont());
            versionTextView.setTypeface(PlayerApp.getInstance().getFont());
            String versionName = PreferencesManager.getInstance().getMachineVersion().length() > 30 ? PreferencesManager.getInstance().getMachineVersion().substring(0, 30) + "..." : PreferencesManager.getInstance().getMachineVersion();
            playerNameTextView.setText(PreferencesManager.getInstance().getMachineName() + "/" + NetworkUtils.getIPAddress(true) + getString(R.string.omni_play) + versionName);

            if (PlayerApp.getInstance().isGPApplicationUpdateAvailable()) {
                playerNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
                playerNameTextView.setCompoundDrawablePadding(5);
                playerNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog();
                    }
                });
            }

            ImageView logo = (ImageView) view.findViewById(R.id.comLogoImageView);
            if (logo != null && MachineDbLocationBackFile.getInstance().getDbMachineLocation() != null) {
                if (mExecutorService == null) {
                    mExecutorService = Executors.newFixedThreadPool(1);
                }
                mExecutorService.execute(new ImageLoadExecutor(String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300", MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationID()), logo, mActivity));
            }
        } catch (Exception e) {
            L.v("Error in displaying player data: " + e.getMessage());
            Logging.log("Error in displaying player data: " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Queues one cover download for each listed track that has a cover id but no non-empty cached
     * 500x500 file. On the single worker these run one after another, and each result reaches
     * getTrack with the index that indexOf finds for the item.
     */
    private void getPlaylistWithTrackImage(TidalPlaylistAdapter tidalPlaylistAdapter) {
        try {
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(1);
            }
            playlistImageLoadTasks = new ArrayList<>();

            for (MediaInfo mediaInfo : mediaInfos) {
                if (mediaInfo != null) {
                    File file = ImageLoadTask.getTidalFile(mediaInfo.getMediaBlockId(), String.valueOf("500"), String.valueOf("500"));
                    if (!(file.exists() && file.length() > 0) && !TextUtils.isEmpty(mediaInfo.getTrackCover())) {

                        mExecutorService.execute(new ImageLoadExecutor("https://resources.tidal.com/images/" + mediaInfo.getTrackCover().replace('-', '/') + "/640x640.jpg", mediaInfo, tidalPlaylistAdapter, mediaInfos.indexOf(mediaInfo), mActivity));
                    }
                }
            }
        } catch (Exception e) {
            L.e("Error in playlist data", e);
            Logging.log("Error in playlist data: " + e.getMessage(), getClass().getName());
        }
    }


    @Override
    public void getTrack(MediaInfo track, int index) {
        if (track != null) {
            if (index == mediaInfos.size()) {
                mediaInfos.set(index - 1, track);
            } else {
                mediaInfos.set(index, track);
            }
            if (isAdded() && tidalPlaylistAdapter != null) {
                tidalPlaylistAdapter.updateResults(mediaInfos, PlayerApp.getInstance().getTrackSelectedIndex());
            }
        }
    }

    private boolean flagLoading;

    /**
     * Raises the count by 10 and reloads only while it stays within the activity's file count.
     * From 100 with 120 files it reloads 110 items; with 105 files the count still rises to 110
     * but nothing reloads and flagLoading keeps its value.
     */
    private void addMoreListItemOnScroll() {
        int filesCount = 0;
        if (getActivity() != null && getActivity() instanceof PlayerActivity) {
            filesCount = ((PlayerActivity) getActivity()).getFilesCount();
        }
        displayListItemCount = displayListItemCount + 10;
        if (displayListItemCount <= filesCount) {
            mediaInfos = new ArrayList<>(PlayerApp.getInstance().getMediaQueueList(displayListItemCount));
            tidalPlaylistAdapter.updateResults(mediaInfos, PlayerApp.getInstance().getTrackSelectedIndex());
            flagLoading = false;
        }
    }

    /**
     * Binds the adapter and wires the per-track actions. Each action first records pos as the
     * selected index, and changes to the shared queue are made under its lock before the visible
     * list is edited.
     */
    private void displayPlayList(final List<MediaInfo> mediaInfoList) {
        playListView.setAdapter(tidalPlaylistAdapter);
        PlayerApp.getInstance().setTrackSelected(null);
        // Creating TidalPlaylist On Item Clicks
        tidalPlaylistAdapter.setOnTrackListListener(new TidalPlaylistAdapter.TrackListListener() {

            @Override
            public void trackPlayControl(final int pos, String tag) {
                MediaInfo mediaInfo;
                PlayerApp.getInstance().setTrackSelectedIndex(pos);
                switch (TidalPlaylistAdapter.TrackControls.getTrackControlsByName(tag)) {
                    // PLAY removes the track from the queue, marks it as the selected track and
                    // ends the current one with onCompletion(true).
                    case PLAY:
                        synchronized (PlayerApp.getInstance().getMediaQueueLock()) {
                            PlayerApp.getInstance().getMediaQueue().removeAll(Arrays.asList(mediaInfoList.get(pos)));
                        }
                        PlayerApp.getInstance().setTrackSelected(mediaInfoList.get(pos));
                        onCompletion(true);
                        break;

                    // NEXT moves the track to the queue's current play index and to the top of the
                    // visible list, refreshes the adapter with -1 as the selected index and
                    // scrolls to the top.
                    case NEXT:
                        synchronized (PlayerApp.getInstance().getMediaQueueLock()) {
                            UIUtils.getMediaInfosByMediaID(PlayerApp.getInstance().getMediaQueue(), mediaInfoList.get(pos).getMediaID());
                            PlayerApp.getInstance().getMediaQueue().removeAll(Arrays.asList(mediaInfoList.get(pos)));
                            PlayerApp.getInstance().getMediaQueue().add(PlayerApp.getInstance().getCurrentPlayIndex().get(), mediaInfoList.get(pos));
                        }
                        mediaInfo = mediaInfoList.get(pos);
                        mediaInfoList.removeAll(Arrays.asList(mediaInfoList.get(pos)));
                        mediaInfoList.add(0, mediaInfo);
                        tidalPlaylistAdapter.updateResults(mediaInfoList, -1);
                        playListView.setSelection(0);
                        break;

                    // REMOVE gives each matching copy a popularity of 20, one star on the 0 to 5
                    // bar, and caches the change. It then sends a rating-1 feedback without a
                    // local write-back and removes the track from both queue and list.
                    case REMOVE:
                        PlayerConfig tempConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        String tempName = (tempConfig == null || tempConfig.getLicenceUserName() == null ? "" : tempConfig.getLicenceUserName());
                        for (MediaInfo info : UIUtils.getMediaInfosByMediaID(PlayerApp.getInstance().getMediaQueue(), mediaInfoList.get(pos).getMediaID())) {
                            mediaInfoList.get(mediaInfoList.indexOf(info)).setTrackPopularity(String.valueOf(20));
                        }
                        if (isAdded()) {
                            updateMediaInfoLocalCache(mediaInfoList.get(pos));
                        }

                        TidalFeedbackData popularity = new TidalFeedbackData(0, (int) mediaInfoList.get(pos).getMediaID(), 1, 0, 0, new DateTime(System.currentTimeMillis()), 0, 0, 0, 0, "TIDAL", String.valueOf(mediaInfoList.get(pos).getMediaID()), "TIDAL", tempName);
                        saveTidalFeedback = new SaveTidalFeedback(popularity, false);
                        saveTidalFeedback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        synchronized (PlayerApp.getInstance().getMediaQueueLock()) {
                            PlayerApp.getInstance().getMediaQueue().removeAll(Arrays.asList(mediaInfoList.get(pos)));
                        }
                        mediaInfoList.removeAll(Arrays.asList(mediaInfoList.get(pos)));
                        tidalPlaylistAdapter.updateResults(mediaInfoList, pos);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fetches the track JSON on a pool thread, joining lines without separators. On the UI thread
     * it copies album title, artist name and popularity into the MediaInfo; pos -1 targets the
     * header and other positions go to getTrack. A missing key throws JSONException and skips all
     * updates, and a failed request returns null and changes nothing.
     */
    private class TidalExtraInfo extends AsyncTask<Void, Void, String> {
        private MediaInfo mediaInfo;
        private String url;
        private int pos;
        private BufferedReader reader = null;

        public TidalExtraInfo(MediaInfo mediaInfo, String url, int pos) {
            this.mediaInfo = mediaInfo;
            this.url = url;
            this.pos = pos;
        }

        @Override
        protected String doInBackground(Void... uri) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append("" + line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                try {
                    JSONObject tracksJsonObj = new JSONObject(result);
                    JSONObject albumObject = tracksJsonObj.getJSONObject("album");
                    mediaInfo.setTrackAlbum(albumObject.getString("title"));

                    JSONObject artistObject = tracksJsonObj.getJSONObject("artist");
                    mediaInfo.setTrackArtist(artistObject.getString("name"));

                    mediaInfo.setTrackPopularity(tracksJsonObj.getString("popularity"));

                    if (artistTitleTextView != null && albumTitleTextView != null && ratingBar != null && pos == -1) {
                        artistTitleTextView.setText(mediaInfo.getTrackArtist());
                        albumTitleTextView.setText(mediaInfo.getTrackAlbum());
                        ratingBar.setRating(Float.parseFloat(mediaInfo.getTrackPopularity()) / 20f);
                    } else {
                        getTrack(mediaInfo, pos);
                    }
                    // Fills album and artist into every queued copy of the same media ID that
                    // lacks either of them.
                    ArrayList<MediaInfo> mediaInfoHashMap = PlayerApp.getInstance().getMediaQueue();
                    for (int i = 0; i < mediaInfoHashMap.size(); i++) {
                        MediaInfo track = mediaInfoHashMap.get(i);
                        if (mediaInfo.getMediaID() == track.getMediaID()) {
                            if (track.getTrackAlbum() == null || track.getTrackArtist() == null) {
                                track.setTrackAlbum(albumObject.getString("title"));
                                track.setTrackArtist(artistObject.getString("name"));
                                PlayerApp.getInstance().getMediaQueue().set(i, track);
                            }
                        }
                    }
                    // Saves to the local cache only when the stored row, looked up by the
                    // fragment's own media ID, lacks album or artist.
                    if (isAdded()) {
                        Uri playBlockMediasUri = ContentUris.withAppendedId(MediaPlanTable.CONTENT_URI, mMediaInfo.getMediaID());
                        Cursor cursor = getActivity().getContentResolver().query(playBlockMediasUri, null, null, null, null);
                        if (cursor.moveToNext()) {
                            MediaInfo track = new MediaInfo(cursor);
                            if (TextUtils.isEmpty(track.getTrackAlbum()) || TextUtils.isEmpty(track.getTrackArtist())) {
                                updateMediaInfoLocalCache(mediaInfo);
                            }
                        }
                        cursor.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onVolumeSet(int volume1) {

        try {
            if (volume1 >= 0) {
                if (audioManager != null) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    PreferencesManager.getInstance().setAudioMute(false);
                    muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                }
            }
            saveAudioLevel(volume1);
        } catch (Exception e) {
            L.e("Error in onVolumeSet" + e.getMessage());
        }
    }

    @Override
    public void onVolumeUp(int volume1) {
        try {
            if (volume1 >= 0) {
                if (audioManager != null) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    PreferencesManager.getInstance().setAudioMute(false);
                    muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                }
            }
            saveAudioLevel(volume1);
        } catch (Exception e) {
            L.e("Error in onVolumeUp" + e.getMessage());
        }
    }

    @Override
    public void onVolumeDown(int volume1) {

        try {
            if (volume1 == 0) {
                if (audioManager != null) {
                    PreferencesManager.getInstance().setAudioMute(true);
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
                }
            }
            saveAudioLevel(volume1);
        } catch (Exception e) {
            L.e("Error in onVolumeDown" + e.getMessage());
        }
    }


    /**
     * Writes the level into the cached config, keeps the field in step and sets the music stream
     * to the same fraction of its maximum with a sound cue: level 40 with 15 steps sets step 6.
     * Nothing changes without both a config and an AudioManager.
     */
    private void saveAudioLevel(int volume1) {
        try {
            PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (playerConfig != null && audioManager != null) {
                playerConfig.setAudioLevel(volume1);
                this.playerConfig = playerConfig;
                PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * volume1 / 100, AudioManager.FLAG_PLAY_SOUND);
                if (volume1 >= 0) {
                    muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
                }
                if (PreferencesManager.getInstance().getAuthToken() == -1f) {
                    L.v("Auth token not found");
                }
            }
        } catch (Exception e) {
            L.v("Error in save audio" + e.getMessage());
        }
    }

    @Override
    public void onVolumeMute() {

        try {
            if (audioManager != null) {

                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                PreferencesManager.getInstance().setAudioMute(true);
                muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
            }
        } catch (Exception e) {
            L.e("Error in onVolumeMute" + e.getMessage());
        }
    }

    @Override
    public void onVolumeUnMute(int volume1) {

        try {
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                PreferencesManager.getInstance().setAudioMute(false);
                muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
            }
        } catch (Exception e) {
            L.e("Error in onVolumeUnMute" + e.getMessage());
        }

    }

    @Override
    public void saveVolumeOnServer(int volume1) {

        try {
            isVCVisible = false;
            PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
            // Report Machine Volume to API Server
            DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume1));
        } catch (Exception e) {
            L.e("Error in saveVolumeOnServer" + e.getMessage());
        }

    }

    @Override
    public void updatePopularityInlocal(int rating) {

        try {
            if (ratingBar != null) {
                ratingBar.setRating(rating);
            }
            if (mMediaInfo != null) {
                mMediaInfo.setTrackPopularity(String.valueOf(rating * 20));
                if (isAdded()) {
                    updateMediaInfoLocalCache(mMediaInfo);
                }
            }
        } catch (Exception e) {
            L.e("Error in updatePopularityInlocal" + e.getMessage());
        }
    }

    /**
     * Sends one feedback record to the content server. The flag decides whether a successful save
     * also writes the rating back into local popularity; a failure shows a short toast.
     */
    private class SaveTidalFeedback extends AsyncTask<Void, Void, Void> {
        private TidalFeedbackData tidalFeedbackData;
        private boolean isUpdatePopularityInlocal;

        private SaveTidalFeedback(TidalFeedbackData tidalFeedbackData, boolean isUpdatePopularityInlocal) {
            this.tidalFeedbackData = tidalFeedbackData;
            this.isUpdatePopularityInlocal = isUpdatePopularityInlocal;
        }

        @Override
        protected Void doInBackground(Void... params) {
            PlayerApp.getInstance().getImsContentServer().saveTidalFeedback(new TidalFeedbackSaveRequest(tidalFeedbackData), new Callback<Response>() {
                @Override
                public void success(Response s, Response response) {
                    L.v("success");
                    if (isUpdatePopularityInlocal) {
                        updatePopularityInlocal(tidalFeedbackData.getRating());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    L.w("saveTidalFeedback: " + error.getMessage(), error);
                    Toast.makeText(mActivity, "Error in saving rating.", Toast.LENGTH_SHORT).show();
                }
            });
            return null;
        }
    }

    /**
     * Decodes at full size, sample size 1, with ALPHA_8 as the preferred config. decodeFile
     * returns null for a file it cannot decode, and the caller then keeps the default image.
     */
    private Bitmap getBitmapFromFile(File file) {
        try {
            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            return bitmap;
        } catch (Exception e) {
            L.v("Error in getting bitmap from file " + e.getMessage());
            Logging.log("Error in getting bitmap from file: " + e.getMessage(), getClass().getName());
            return null;
        }

    }

    /**
     * Polls about once a second on its own thread until stop() sets the flag. On each position
     * change it posts progress, elapsed and remaining time to the UI thread, reports progress and
     * stores the position in the shared MediaInfo. Exceptions, for example from a released player
     * or a detached activity, are swallowed and the loop goes on until stopped.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop;

        public MediaObserver() {
            stop = new AtomicBoolean(false);
        }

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
                    if (mCurrentPosition != mPlayer.getCurrentPosition()) {
                        mCurrentPosition = (int) mPlayer.getCurrentPosition();
                        final int duration = (int) mPlayer.getDuration();
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressBar.setProgress(mCurrentPosition);
                                        currentTimeTextView.setText(getFormattedTime(mCurrentPosition));
                                        // Remaining time is duration minus position: 240000 and
                                        // 60000 show "-00:03:00".
                                        endTimeTextView.setText("-" + getFormattedTime(duration - mCurrentPosition));
                                    }
                                });
                        onProgress(mCurrentPosition);
                        mMediaInfo.setCurrentTime(mCurrentPosition);
                        PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Moves a 2-pixel padding to the next side on each call, every five minutes. In a
     * left-to-right layout it cycles left, right, top, bottom and back to left, a full cycle in 20
     * minutes. Before the layout exists it only reschedules.
     */
    private void pixelShift() {
        try {
            if (rootLayout == null) {
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);// 5 minutes
                return;
            }
            if (rootLayout.getPaddingBottom() > 0) {
                rootLayout.setPadding(2, 0, 0, 0);
            } else if (rootLayout.getPaddingTop() > 0) {
                rootLayout.setPadding(0, 0, 0, 2);
            } else if (rootLayout.getPaddingStart() > 0) {
                rootLayout.setPadding(0, 0, 2, 0);
            } else if (rootLayout.getPaddingEnd() > 0) {
                rootLayout.setPadding(0, 2, 0, 0);
            } else//By default
            {
                rootLayout.setPadding(2, 0, 0, 0);
            }
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
        } catch (Exception e) {
            L.v("Error in Pixel shift: " + e.getMessage());
            Logging.log("Error in Pixel shift: " + e.getMessage(), getClass().getName());
        }

    }

    /**
     * Scans stored feedback for the entry whose refID parses to this media ID, and the last match
     * wins. A non-numeric refID throws, ends the scan with a log and keeps any earlier match.
     */
    private void setAndGetTrackFeedback() {
        try {
            ArrayList<TidalFeedbackData> mTidalFeedbackDatas = PlayerApp.getInstance().getTidalFeedbackDatas();
            if (mTidalFeedbackDatas == null) {
                return;
            }
            for (int i = 0; i < mTidalFeedbackDatas.size(); i++) {
                if (mMediaInfo != null && Long.parseLong(mTidalFeedbackDatas.get(i).getRefID()) == mMediaInfo.getMediaID()) {
                    mTidalFeedbackData = mTidalFeedbackDatas.get(i);
                }
            }
        } catch (Exception e) {
            L.e("Error in setAndGetTrackFeedback" + e.getMessage());
        }
    }

    /**
     * Watchdog for a stream URL task, doing nothing when there is none. While the task is pending
     * or running it either skips the track, once the counter drops below 0, or restarts the task
     * if no URL has arrived yet and checks again in 10 s. Once the task has finished, the pending
     * check is removed.
     */
    private void checkAsynTasks() {
        try {
            --retryCounter;
            if (task != null) {
                L.v("retryCounter s:" + retryCounter);
                AsyncTask.Status playerUrlLoadTask = getStatus(task, "TidalStreamLoadTask");
                if ((playerUrlLoadTask == AsyncTask.Status.RUNNING || playerUrlLoadTask == AsyncTask.Status.PENDING)) {
                    L.v("retryCounter:" + retryCounter);
                    if (retryCounter < 0) {
                        removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, playlistImageLoadTasks, mAsyncTaskArrayList, saveTidalFeedback);
                        onCompletion(false);
                    } else {
                        if (!isMediaUrlLoad) {
                            L.v("Stream url load task being cancelled  " + isMediaUrlLoad);
                            task.cancel(true);
                            task = new PlayerUrlLoadTask(mMediaInfo, mPlayer, getActivity());
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            mAsyncTaskArrayList.add(task);
                        }
                        mHandler.postDelayed(mCheckAsynTasks, TimeUnit.SECONDS.toMillis(10));
                        mRunnableArrayList.add(mCheckAsynTasks);
                    }
                } else {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mCheckAsynTasks);
                    }
                }
            }
        } catch (Exception e) {
            L.e("Error in checkAsynTasks" + e.getMessage());
        }
    }

    /**
     * Logs pending or running with the given label and returns the status; null comes back only if
     * reading the status throws.
     */
    private AsyncTask.Status getStatus(AsyncTask task, String string) {

        try {
            if (task.getStatus() == AsyncTask.Status.FINISHED) {
                return AsyncTask.Status.FINISHED;
            } else if (task.getStatus() == AsyncTask.Status.PENDING) {
                L.v(string + " Pending");
                return AsyncTask.Status.PENDING;
            } else if (task.getStatus() == AsyncTask.Status.RUNNING) {
                L.v(string + " Running");
                return AsyncTask.Status.RUNNING;
            }
        } catch (Exception e) {
            L.e("Error in checkAsynTasks" + e.getMessage());
        }
        return null;
    }

    /**
     * Removes pending handler callbacks for each listed runnable and calls cancel(true) on the
     * image tasks, the tracked AsyncTasks and the feedback task. Iterating the runnable list is
     * safe while worker threads add to it, because it is copy-on-write, and cancelling a task that
     * has already finished has no effect.
     */
    private void removeAllAsynTasksAndRunnables(Handler handler, List<Runnable> runnableList, ArrayList<ImageLoadTask> playListImagesTasks, ArrayList<AsyncTask> tracks, SaveTidalFeedback tidalFeedback) {
        try {
            if (handler != null && runnableList.size() > 0) {
                for (Runnable runnable : runnableList) {
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                }
            }
            if (playListImagesTasks != null && playListImagesTasks.size() > 0) {
                for (AsyncTask task : playListImagesTasks) {
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            }
            if (tracks.size() > 0) {
                for (AsyncTask track : tracks) {
                    if (track != null) {
                        track.cancel(true);
                    }
                }
            }
            if (tidalFeedback != null) {
                tidalFeedback.cancel(true);
            }
        } catch (Exception e) {
            L.v("Error in removing background tasks: " + e.getMessage());
            Logging.log("Error in onPostExecute: " + e.getMessage(), getClass().getName());
        }

    }

    /**
     * Scales the level to 80 percent, then adds a quarter of the gain's percentage change.
     * Example: level 50 with -6 dB gives factor 0.501, gainPercent (50.1 - 100) / 4 = -12.47,
     * level 40 x 0.875 = 35.0, returned as 0.35, with "-5" and "50" shown. The result is clamped
     * to 0 to 100: at level 100, only a gain above about +6.02 dB reaches the upper clamp.
     */
    private float getNormalizedVolume(double currentVolume, MediaInfo mediaInfo) {
        double audioLevel = 0;
        try {
            double scaledVolume = currentVolume * 0.8;
            double gainPercent = (dBVolToFloatVol(mediaInfo.getTrackReplayGain()) * 100 - 100) / 4;
            audioLevel = scaledVolume * (1 + gainPercent / 100);
            if (audioLevel > 100) {
                audioLevel = 100;
                adjustmentVolText.setText("+" + new DecimalFormat("##.#").format(audioLevel - scaledVolume) + "  " + String.valueOf((int) currentVolume));
            } else if (audioLevel < 0) {
                audioLevel = 0;
                adjustmentVolText.setText(new DecimalFormat("##.#").format(audioLevel - scaledVolume) + "  " + String.valueOf((int) currentVolume));

            } else {
                if (gainPercent > 0) {
                    adjustmentVolText.setText("+" + new DecimalFormat("##.#").format(audioLevel - scaledVolume) + "  " + String.valueOf((int) currentVolume));
                } else {
                    adjustmentVolText.setText(new DecimalFormat("##.#").format(audioLevel - scaledVolume) + "  " + String.valueOf((int) currentVolume));
                }
            }
        } catch (Exception e) {
            L.e("Error in getNormalizedVolume" + e.getMessage());
        }
        return (float) audioLevel / 100;
    }

    /**
     * Shows the message, hides the gain and source labels and skips the track after 30 s. Without
     * errorText nothing happens at all, including no skip.
     */
    private void setErrorText(int resId) {
        try {
            if (errorText != null) {
                gainText.setVisibility(TextView.GONE);
                streamingTextView.setVisibility(View.GONE);
                errorText.setText(resId);
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, TimeUnit.SECONDS.toMillis(30));
                mRunnableArrayList.add(mPlayNextMediaRunnable);
            }
        } catch (Exception e) {
            L.e("Error in setErrorText" + e.getMessage());
        }
    }

    /**
     * Opens the app's store page by package name, falling back to the web page when no app handles
     * the market scheme. The dialog cannot be dismissed by tapping outside it.
     */
    private void showUpdateDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity, 4)
                    .setTitle("New Update Available")
                    .setIcon(getResources().getDrawable(R.drawable.ic_download))
                    .setMessage("New version of app is available. Update your app")
                    .setCancelable(false)
                    .setNeutralButton("UPDATE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                            }
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            alertDialog.show();
        } catch (Exception e) {
            L.e("Error in showing update dialog" + e.getMessage());
        }
    }

    @Override
    public void onAppUpdateAvailable() {
        try {
            if (playerNameTextView != null) {
                playerNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
                playerNameTextView.setCompoundDrawablePadding(5);
                playerNameTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog();
                    }
                });
            }
        } catch (Exception e) {
            L.e("Error in  update available" + e.getMessage());
        }
    }

    /**
     * Reports a volume level in the background, skipping the report when the auth token reads -1
     * or no config is cached.
     */
    private class SaveMachineVolumeAttribute extends AsyncTask<Void, Void, Void> {
        private int volume;

        public SaveMachineVolumeAttribute(int volume) {
            this.volume = volume;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (PreferencesManager.getInstance().getAuthToken() == -1f) {
                L.v("Auth token not found");
                return null;
            }

            if (PlayerConfigBackFile.getInstance().getPlayerConfig() == null) {
                L.v("Player config not found");
                return null;
            }
            DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume));
            return null;
        }
    }
}
