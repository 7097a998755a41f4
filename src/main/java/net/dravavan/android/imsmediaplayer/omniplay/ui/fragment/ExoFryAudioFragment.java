/*
 * Plays one audio track with ExoPlayer and fills the view with its metadata, a queue playlist,
 * weather, location and player details, while bus events drive volume, mute, pause and skip.
 * onCreateView binds the views and either calls playTrack on the local file or, when the file is
 * missing and streaming is allowed, runs PlayerUrlLoadExecutor on a one-thread executor, which
 * then calls playTrack with the media's file name on the UI thread. The player listener arms a
 * skip watchdog and starts MediaObserver, a thread that polls the position each second. Skipping
 * usually stops the observer, clears the runnables in mRunnableArrayList and calls
 * onCompletion(false).
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.adaptor.FryPlaylistAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.event.CurrentWeatherDataEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerCommandEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.RemoteButtonEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.SetTrackVolumeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoAudioFileDataSource;
import net.dravavan.android.imsmediaplayer.omniplay.exoplayer2.ExoFileDataSourceFactory;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ChannelsPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.ConfigPinPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.VolumeControlPopupWindow;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadExecutor;
import net.dravavan.android.imsmediaplayer.omniplay.utils.ImageLoadTask;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDecoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgDrawableTranscoder;
import net.dravavan.android.imsmediaplayer.omniplay.utils.svg.SvgSoftwareLayerSetter;

import org.joda.time.DateTime;

public class ExoFryAudioFragment extends BaseMediaFragment implements ImageLoadTask.PlayListListener, VolumeControlPopupWindow.OnVolumeControlListener, ImageLoadExecutor.PlayListListener {

    private static final String USER_AGENT = "Android";
    /**
     * Bundle key under which onSaveInstanceState stores the player position in milliseconds,
     * narrowed to int.
     */
    private static final String EXTRA_KEY_CURRENT_POSITION = "EXTRA_KEY_CURRENT_POSITION";
    private static final String RAW_RES_FOLDER = "raw";
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 64;
    private static final SparseArray<String> EXO_PLAYER_STATES = new SparseArray<>(5);

    /**
     * Static, so one AudioManager is shared by every instance of this fragment. onCreateView
     * assigns it, and the volume callbacks dereference it without a null check, so they rely on
     * the view having been created first.
     */
    private static AudioManager audioManager;
    /**
     * Set in onAttach; onCreateView already uses it to load fonts from the assets, so it must be
     * assigned before the view is built.
     */
    private Activity mActivity;
    private ListView playListView;
    private TextView endTimeTextView;
    private TextView artistTitle;
    private TextView albumTitle;
    private TextView yearText;
    private ProgressBar mProgressBar;
    private TextView gainText;
    private TextView trackDownload;
    private TextView currentTimeTextView;
    /**
     * Created by playTrack, which releases any previous instance first. It is released and nulled
     * in onDestroyView and on the Exit choice of the config dialog, so most uses check it for
     * null.
     */
    private SimpleExoPlayer mPlayer;
    private FryPlaylistAdapter fryPlaylistAdapter;
    /**
     * Snapshot of the playback queue, built by mTrackImageRunnable; getTrack replaces entries in
     * it by position as track images arrive.
     */
    private ArrayList<MediaInfo> mediaInfos;
    private ImageView pausePlayImageView;
    /**
     * Carries the skip watchdog, the URL-load timeout and short UI delays. Runnables that must be
     * cancelled together when the track changes are also added to mRunnableArrayList.
     */
    private final Handler mHandler = new Handler();
    private ImageView muteUnmuteImageView;
    private ImageView nextImageView;
    private ImageView weatherLogoImageView;
    private TextView temperatureTextView;
    private TextView temperatureDesTextView;
    private TextView streamingTextView;
    private AlertDialog userSelAlertDialog;
    /**
     * Cached player configuration; onSetVolume and saveAudioLevel refresh it from
     * PlayerConfigBackFile after writing a new audio level.
     */
    private PlayerConfig playerConfig;
    private TextView errorText;
    private TextView adjustmentVolText;
    private RelativeLayout currentTrackMainLayout;
    /**
     * Last player position in milliseconds seen by MediaObserver; it is written on the observer
     * thread and read inside the runOnUiThread block that updates the progress views.
     */
    private int mCurrentPosition;
    /**
     * Counts taps on the logo. Each tap restarts a one-second reset, so three taps with less than
     * a second between consecutive ones open the PIN popup.
     */
    private int numberOfTaps = 0;
    private final Handler mResetNumberOfTapsHandler = new Handler();
    private ConfigPinPopupWindow configPinPopupWindow;
    /**
     * Schedules mPixelShiftRunnable; kept apart from mHandler so track changes, which clear
     * mHandler's registered runnables, do not stop the shifting.
     */
    private final Handler mHandlerPixelShift = new Handler();
    private RelativeLayout rootLayout;

    //ExoPlayer
    private DefaultBandwidthMeter mBandwidthMeter;
    private LoadControl mLoadControl;
    private TrackSelector mTrackSelector;
    private AdaptiveTrackSelection.Factory mAdaptiveTrackSelectionFactory;

    private ExecutorService mExecutorService;

    /**
     * First posted 300000 ms (five minutes) after the player becomes ready when pixel shift is
     * enabled; pixelShift then reposts it every five minutes.
     */
    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    /**
     * Polling thread that feeds the progress views. The ready handler stops and replaces it, so
     * only the newest observer keeps running; the old one notices its stop flag within about a
     * second.
     */
    private MediaObserver mObserver = null;
    private ProgressDialog mProgressDialog = null;

    private AtomicBoolean isMute = new AtomicBoolean(false);
    private boolean isClicked;
    /**
     * Posted at the end of onCreateView, so it runs after the view has been returned. The adapter
     * it creates is replaced by the one displayPlayList builds, and that later adapter is the one
     * getTrack updates.
     */
    private final Runnable mTrackImageRunnable = new Runnable() {
        @Override
        public void run() {
            mediaInfos = new ArrayList<>(PlayerApp.getInstance().getMediaQueueList(7));
            fryPlaylistAdapter = new FryPlaylistAdapter(mActivity, R.layout.fry_media_play_list, mediaInfos);
            displayPlayList(mediaInfos);
        }
    };

    /**
     * Audio level read from the configuration each time the player becomes ready; a value of 0
     * selects the mute icon.
     */
    private int volume = 0;
    private VolumeControlPopupWindow volumeControlPopupWindow;
    private Point p;
    /**
     * True after showVolumeControl runs and false again once the popup calls saveVolumeOnServer;
     * the VOLUME_SET remote button opens the control only while this is false.
     */
    private boolean isVCVisible;
    /**
     * Set by PlayerUrlLoadExecutor when it resolves a streaming URL; mPlayerUrlLoadRunnable skips
     * the track only if its 30-second timeout fires while this is still false.
     */
    private boolean isMediaUrlLoad = false;

    /**
     * Guards the one-time backdrop setup in the global layout listener, which can fire many times.
     */
    private boolean isBannerAttached = false;
    /**
     * True when the local file was missing and playback goes through PlayerUrlLoadExecutor; the
     * ready handler then leaves the streaming label alone instead of switching it to the local
     * icon.
     */
    private boolean usingTask;
    /**
     * Handler runnables registered here are removed together by removeAllAsynTasksAndRunnables.
     * The URL loader adds to it from its own thread.
     */
    private List<Runnable> mRunnableArrayList = new CopyOnWriteArrayList<>();
    /**
     * Tasks listed here are cancelled with interruption by removeAllAsynTasksAndRunnables along
     * with the runnables.
     */
    private ArrayList<AsyncTask> mAsyncTaskArrayList = new ArrayList<>();
    /**
     * Image-loading tasks for the playlist; onDestroyView cancels each one with interruption.
     */
    private ArrayList<ImageLoadTask> playlistImageLoadTasks;

    /**
     * Watchdog that moves to the next track if STATE_ENDED never arrives. It returns at once while
     * the app-wide paused flag is set, so a paused track is not skipped; the play button reposts
     * it with a fresh delay on resume.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {
        @Override
        public void run() {
            // A watchdog that fires during a pause is lost, not deferred; only the resume path in
            // the play button schedules a new one.
            if (PlayerApp.getInstance().isMediaPaused()) return;
            if (mObserver != null) {
                mObserver.stop();
            }

            removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);

            onCompletion(false);
        }
    };

    /**
     * Timeout armed for 30 seconds by PlayerUrlLoadExecutor. If by then no streaming URL has been
     * resolved, it cancels itself, stops the observer, clears registered runnables and skips the
     * track.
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

                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);

                onCompletion(false);
            }
        }
    };
    /**
     * Position in milliseconds that the ready handler seeks to when it is zero or more; -1 means
     * start from the beginning.
     */
    private int mSavedSeekTo = -1;
    /**
     * Stores the media under the "EXTRA_KEY_MEDIA_INFO" argument, so the framework can recreate
     * the fragment with the same track.
     */
    public static ExoFryAudioFragment newInstance(MediaInfo mediaInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", mediaInfo);
        ExoFryAudioFragment fragment = new ExoFryAudioFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // Converts a replay gain in dB into a linear volume factor.
    private static double rgToLinearFactor(double volumedBGain) {
        // Computes 10^(dB/20): 0 dB gives 1.0, +20 dB gives 10.0 and -20 dB gives 0.1.
        return Math.pow(10, (volumedBGain / 20));
    }


    /**
     * Returns a 0..1 player volume from a 0..100 level and writes the applied adjustment and the
     * level into adjustmentVolText, so it must run on the UI thread after the view is bound. The
     * level is first scaled to 80 percent, then raised or lowered by a quarter of the gain
     * factor's distance from 1. With gain 0 dB and level 50: currentVol 40, adjustment 0, result
     * 0.4 and label "0  50".
     */
    private float getNormalizedVolume(double volume, MediaInfo mediaInfo) {
        double finalVolume = 0f;
        double currentVol = volume * 0.8;
        double adjustment = rgToLinearFactor(mediaInfo.getTrackReplayGain()) - 1;
        adjustment = adjustment / 4;
        finalVolume = currentVol * (1 + adjustment);
        // Clamping example: level 100 and gain +20 dB give currentVol 80, adjustment (10 - 1) / 4
        // = 2.25 and 80 * 3.25 = 260, so the result is capped at 100 (1.0) and the label shows "20
        // 100".
        if (finalVolume > 100.000) {
            adjustmentVolText.setText(new DecimalFormat("##.#").format((100.000 - currentVol)) + "  " + (int) volume);
            finalVolume = 100.000;
        } else if (finalVolume < 0.000) {
            adjustmentVolText.setText(new DecimalFormat("##.#").format((0.000 - currentVol)) + "  " + (int) volume);
            finalVolume = 0.000;
        } else {
            String volt = (adjustment > 0) ? ("+" + new DecimalFormat("##.#").format((finalVolume - currentVol))) : new DecimalFormat("##.#").format((finalVolume - currentVol));
            adjustmentVolText.setText(volt + "  " + (int) volume);
        }

        return (float) finalVolume / 100;
    }

    private float getNormalizedVolume1(double volume, MediaInfo mediaInfo) {
        double currentVol;
        if (mediaInfo.getTrackReplayGain() > 0) {
            currentVol = volume * 0.8/100;
        } else {
            currentVol = volume/100;
        }
        double finalVolume = currentVol * rgToLinearFactor(mediaInfo.getTrackReplayGain());
        if (finalVolume > 1.000) {
            finalVolume = 1.000;
        } else if (finalVolume < 0.000) {
            finalVolume = 0.000;
        }
        return (float) finalVolume;
    }

    /**
     * Builds a new player, media source and listener for each call; both call sites, onCreateView
     * and onPostExecute, run on the UI thread. The listener is the hub of the track lifecycle:
     * READY starts progress tracking and the watchdog, ENDED skips, and errors either retry
     * through streaming or skip.
     */
    private void playTrack(String filePath) {
        // 1. Create a default TrackSelector
        mBandwidthMeter = new DefaultBandwidthMeter();
        mAdaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(mBandwidthMeter);
        mLoadControl = new DefaultLoadControl();
        mTrackSelector =new DefaultTrackSelector(mAdaptiveTrackSelectionFactory);
        // 2. Create the mPlayer, releasing the one that a failed local file leaves behind
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = ExoPlayerFactory.newSimpleInstance(mActivity, mTrackSelector, mLoadControl);
        // Produces DataSource instances through which media data is loaded.
        // 3. Create media source
        DataSource.Factory dataSourceFactory;
        // An absolute path such as /storage/track.mp3 goes through the local file data source;
        // anything else, such as an http URL built from the media's file name, goes through the
        // HTTP data source.
        if (filePath.startsWith("/")) {
            dataSourceFactory = new ExoFileDataSourceFactory(mBandwidthMeter);
        } else {
            // ExoPlayer's Util.getUserAgent joins the given application name with the library
            // version to form the User-Agent header.
            dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(PlayerApp.getInstance(), "net.dravavan.android.imsmediaplayer.player"));
        }

        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(filePath), dataSourceFactory, extractorsFactory, null, null);

        mPlayer.prepare(source);
        // Playback starts by itself as soon as enough data is buffered; no explicit play call
        // follows.
        mPlayer.setPlayWhenReady(true);
        L.v("Replay gain: >>>>>>>>>>>>>>>>>>>>>>>" + mMediaInfo.getTrackReplayGain());
        // With replay gain on, the level is normalized per track; otherwise a level of 70 becomes
        // player volume 0.7. Without a configuration the player keeps its default full volume.
        if (playerConfig != null) {
            if (PreferencesManager.getInstance().isRGImplemented()) {
                mPlayer.setVolume(getNormalizedVolume(playerConfig.getAudioLevel(), mMediaInfo));
            } else {
                mPlayer.setVolume((float) playerConfig.getAudioLevel() / 100);
            }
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
                // ExoPlayer calls this whenever either playWhenReady or the state changes, so
                // pausing and resuming also arrive here as STATE_READY.
                L.d("onPlayerStateChanged: " + playWhenReady + ": " + EXO_PLAYER_STATES.get(playbackState));

                // Natural end of the track: the observer stops, all registered runnables
                // (including the watchdog) are removed, and the next track is requested.
                if (playbackState == SimpleExoPlayer.STATE_ENDED) {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                    onCompletion(false);
                }
                // This block re-runs after every pause and resume, seek or rebuffer, so the
                // watchdog, the volume popup and the observer thread are rebuilt each time.
                if (playbackState == SimpleExoPlayer.STATE_READY) {
                    if (mPlayer != null) {

                        mProgressBar.setMax((int) mPlayer.getDuration());
                        if(mMediaInfo !=null) {
                            // The player reports milliseconds and the media info stores seconds:
                            // 215000 ms is saved as 215.
                            mMediaInfo.setDuration(mPlayer.getDuration() / 1000);
                             updateMediaInfoLocalCache(mMediaInfo);
                        }

                        // A duration of 215000 ms posts the watchdog for 220000 ms from now.
                        // Removing it first leaves only one pending; repeated readies may add the
                        // same runnable to the list more than once, which only repeats
                        // removeCallbacks later.
                        if (mPlayer.getDuration() > 0) {
                            mHandler.removeCallbacks(mPlayNextMediaRunnable);
                            mHandler.postDelayed(mPlayNextMediaRunnable, mPlayer.getDuration() + 5000);
                            mRunnableArrayList.add(mPlayNextMediaRunnable);
                            onStarted(mPlayer.getDuration());
                            mProgressBar.setMax((int)mPlayer.getDuration());
                        }

                        // Only local playback switches the label to the local icon; streamed
                        // tracks keep the stream icon set in onPostExecute.
                        if(!usingTask) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                                }
                            }, TimeUnit.SECONDS.toMillis(1));
                        }

                        // Restores a saved position once the media is ready, because seeking needs
                        // a known duration.
                        if (mSavedSeekTo >= 0) {
                            L.v("onPrepared: " + mSavedSeekTo);
                            mPlayer.seekTo(mSavedSeekTo);
                            mProgressBar.setProgress((int) mSavedSeekTo);
                        }
                        L.v("Before getting getDuration");
                        if ( PlayerConfigBackFile.getInstance().getPlayerConfig() != null && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
                        }
                        volumeControlPopupWindow = new VolumeControlPopupWindow(mActivity, audioManager);
                        volumeControlPopupWindow.setOnVolumeControlListener(ExoFryAudioFragment.this);
                        volume = PlayerConfigBackFile.getInstance().getPlayerConfig().getAudioLevel();
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();

                        // The mute icon is shown when the mute preference is set or the level is
                        // 0, so level 0 with mute off still shows muted; a negative level leaves
                        // the icon and media info unchanged.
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
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                        // Stopping only sets a flag, so the previous observer thread may run one
                        // more iteration before it exits while the new one starts.
                        if (mObserver != null) {
                            mObserver.stop();
                            mObserver = null;
                        }
                        mObserver = new MediaObserver();
                        new Thread(mObserver).start();
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                L.w("Error:" + error.getMessage());
                // An EOF from the local file data source means the cached file is unusable: it is
                // deleted, the media is marked as not local, and PlayerUrlLoadExecutor runs again,
                // finds the file missing and streams it from its file name.
                if (error.getCause() != null && error.getCause() instanceof ExoAudioFileDataSource.FileDataSourceEOFException) {
                    if(mMediaInfo !=null) {
                        FileUtils.deleteFile(mMediaInfo.getLocalFile());
                        mMediaInfo.setExistsLocal(false);
                        updateMediaInfoLocalCache(mMediaInfo);
                    }
                    if (mExecutorService == null) {
                        mExecutorService = Executors.newFixedThreadPool(1);
                    }
                    mExecutorService.execute(new PlayerUrlLoadExecutor(mMediaInfo, mPlayer, mActivity));

                } else {
                    // indexOf must be greater than 0, so the text has to appear after the start of
                    // the message. A connection failure shows an error and skips after 5 seconds
                    // through setErrorText; any other error skips at once.
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                    if (error.getCause() != null && error.getCause() instanceof HttpDataSource.HttpDataSourceException && error.getMessage() != null && error.getMessage().indexOf("Unable to connect to http") > 0) {
                        setErrorText(R.string.error_message_stream_not_available);
                    } else {
                        if (mObserver != null) {
                            mObserver.stop();
                        }
                        onCompletion(false);
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fry, container, false);
        playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        PlayerApp.getInstance().setMediaPaused(false);
        PlayerApp.getInstance().getBus().register(this);
        PlayerApp.getInstance().setFont(Typeface.createFromAsset(mActivity.getAssets(), "fonts/OpenSans-Regular.ttf"));
        PlayerApp.getInstance().setFontItalic(Typeface.createFromAsset(mActivity.getAssets(), "fonts/OpenSans-Italic.ttf"));
        PlayerApp.getInstance().setFontLight(Typeface.createFromAsset(mActivity.getAssets(), "fonts/OpenSans-Light.ttf"));

        // Only FRY media may start without a local file; for other types a missing file first
        // corrects the cached existsLocal flag so later lookups see it as gone.
        if (mMediaInfo.getMediaType() != MediaInfo.MediaType.FRY) {
            if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
                L.w("Local file not found: " + mMediaInfo.getFileName());

                if (mMediaInfo.isExistsLocal()) {
                    mMediaInfo.setExistsLocal(false);
                    updateMediaInfoLocalCache(mMediaInfo);
                }
                if (mObserver != null) {
                    mObserver.stop();
                }

                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                onCompletion(false);
                return null;
            }
        }
        onMediaPlaybackStarted(mMediaInfo);
        TextView trackTitle = (TextView) rootView.findViewById(R.id.trackTitle);
        trackTitle.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
        trackTitle.setText(mMediaInfo.getMediaTitle());

        ImageView showChannelImageView = (ImageView) rootView.findViewById(R.id.showChannel);
        ImageView logoDravavanImageView = (ImageView) rootView.findViewById(R.id.logoDravavanImageView);
        // Failures while building the heartbeat and temperature text are logged and do not stop
        // the view setup.
        try {
            PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
            long lastHeartBeatTime = PreferencesManager.getInstance().getLastHeartbeatTime();
            String lastHeartbeatText = getString(R.string.label_last_heartbeat_s, lastHeartBeatTime > 0 ? new DateTime(lastHeartBeatTime).toString(Constants.TIME_DATE_FORMAT) : "N/A");
            int currentTemp = getCurrentTemperature();
            // -9999 is the value getCurrentTemperature returns when no weather data is stored.
            String temperatureText = currentTemp == -9999 ? getString(R.string.label_temperature_not_available) : getString(R.string.label_temperature_d_c, String.valueOf(currentTemp));
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(lastHeartbeatText);
            spanBuilder.append("\n");
            spanBuilder.append(temperatureText);
        } catch (Exception err) {
            L.e("Heartbeat AudioPlayer: " + err.getMessage());
        }

        // Network lookups may fail without a connection; the error is logged and the setup
        // continues.
        try {

            String connectedType = NetworkUtils.getNetworkTypeName(mActivity);
            String ipAddress = NetworkUtils.getIPAddress(true);
            String connectedText = String.format("%s %s", connectedType != null ? connectedType.toUpperCase() : "", ipAddress);
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(getString(R.string.label_connected_to_omni));
            spanBuilder.append("\n");
            spanBuilder.append(connectedText);
        } catch (Exception err) {
            L.e("Network AudioPlayer: " + err.getMessage());

        }

        PlayerApp.getInstance().setIsPlayingAudio(true);

        // Any exception from here to the end of view binding stops the observer, clears runnables
        // and moves to the next track.
        try {
            audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            playListView = (ListView) rootView.findViewById(R.id.playListView);
            currentTimeTextView = (TextView) rootView.findViewById(R.id.currentTime);
            endTimeTextView = (TextView) rootView.findViewById(R.id.endTime);
            weatherLogoImageView = (ImageView) rootView.findViewById(R.id.weatherLogoImageView);
            temperatureTextView = (TextView) rootView.findViewById(R.id.temperatureTextView);
            streamingTextView = (TextView) rootView.findViewById(R.id.streamingText);
            trackDownload = (TextView) rootView.findViewById(R.id.trackDownload);
            artistTitle = (TextView) rootView.findViewById(R.id.artistTitle);
            albumTitle = (TextView) rootView.findViewById(R.id.albumTitle);
            yearText = (TextView) rootView.findViewById(R.id.yearText);
            errorText = (TextView) rootView.findViewById(R.id.errorText);
            temperatureDesTextView = (TextView) rootView.findViewById(R.id.temperatureDesTextView);
            currentTrackMainLayout = (RelativeLayout) rootView.findViewById(R.id.currentTrackMainLayout);
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.mainLayout);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            adjustmentVolText = (TextView) rootView.findViewById(R.id.adjustmentVolText);
            gainText = (TextView) rootView.findViewById(R.id.gainText);
            mProgressBar.setProgress(0);
            mProgressBar.setClickable(false);
            pausePlayImageView = (ImageView) rootView.findViewById(R.id.pausePlayIconImageView);
            nextImageView = (ImageView) rootView.findViewById(R.id.nextIconImageView);
            muteUnmuteImageView = (ImageView) rootView.findViewById(R.id.muteUnmuteIconImageView);
            final ImageView backgroundImageView = (ImageView) rootView.findViewById(R.id.backgroundImageView);
            final ImageView trackImageView = (ImageView) rootView.findViewById(R.id.currentTrackImageView);
            TextView addressFirstLineTextView = (TextView) rootView.findViewById(R.id.addressFirstLineTextView);
            TextView addressSecondLineTextView = (TextView) rootView.findViewById(R.id.addressSecondLineTextView);
            DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
            ImageView broadcastIconImageView = (ImageView) rootView.findViewById(R.id.broadcastIconImageView);

            TextView playBlockTitleTextView = (TextView) rootView.findViewById(R.id.playBlockTitle);
            TextView channelNameTextView = (TextView) rootView.findViewById(R.id.channelName);
            TextView loggedInTextView = (TextView) rootView.findViewById(R.id.logged_in);

            addressFirstLineTextView.setTypeface(PlayerApp.getInstance().getFont());
            temperatureDesTextView.setTypeface(PlayerApp.getInstance().getFont());
            temperatureTextView.setTypeface(PlayerApp.getInstance().getFont());
            currentTimeTextView.setTypeface(PlayerApp.getInstance().getFont());
            endTimeTextView.setTypeface(PlayerApp.getInstance().getFont());

            playListView.setClickable(false);
            playListView.setScrollContainer(false);
            playListView.setFooterDividersEnabled(false);

            playBlockTitleTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
            loggedInTextView.setTypeface(PlayerApp.getInstance().getFont(), Typeface.BOLD);
            channelNameTextView.setTypeface(PlayerApp.getInstance().getFontItalic(), Typeface.BOLD);
            playBlockTitleTextView.setText(mMediaInfo.getPlayBlockTitle());
            channelNameTextView.setText(PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());
            // The address line is cut when it exceeds 45 characters: a 50-character address
            // becomes its first 44 characters plus "..", and an empty address leaves only the
            // location name and a newline.
            if (dbMachineLocation != null) {
                addressFirstLineTextView.setText(new StringBuilder().append(dbMachineLocation.getLocationName()).append("\n")
                        .append(TextUtils.isEmpty(UIUtils.getLocationAddress(dbMachineLocation)) ? "" : UIUtils.getLocationAddress(dbMachineLocation).length() > 45 ? UIUtils.getLocationAddress(dbMachineLocation).substring(0, 44) + ".." : UIUtils.getLocationAddress(dbMachineLocation)).toString());
            }
            L.v("PROPERTY_OUTPUT_FRAMES_PER_BUFFER: " + audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            L.v("PROPERTY_OUTPUT_SAMPLE_RATE: " + audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            double replayGain = mMediaInfo.getTrackReplayGain();
            // The sign picks the label colour: +3.5 gives "+3.5 db" in green, -2 gives "-2 db" in
            // red, and 0 gives "0 db" in cyan, each after the indent string. DecimalFormat already
            // prints the minus sign, so only positive values need "+" added.
            if (replayGain > 0) {
                gainText.setText(new StringBuilder().append(String.valueOf(new StringBuilder().append(mActivity.getString(R.string.indent)).append("+").append(new DecimalFormat("##.#").format(replayGain)).toString()).toString()).append(" db").toString());
                gainText.setTextColor(Color.parseColor("#FF67F614"));

            } else if (replayGain < 0) {
                gainText.setText(mActivity.getString(R.string.indent) + new DecimalFormat("##.#").format(replayGain) + " db");
                gainText.setTextColor(Color.parseColor("#FFFC1010"));
            } else {
                gainText.setText(mActivity.getString(R.string.indent) + new DecimalFormat("##.#").format(replayGain) + " db");
                gainText.setTextColor(Color.parseColor("#FF29E4F9"));
            }

            if (mMediaInfo.getTrackArtist() != null) {
                artistTitle.setText(mMediaInfo.getTrackArtist());
            }
            if (mMediaInfo.getTrackAlbum() != null) {
                albumTitle.setText(mMediaInfo.getTrackAlbum());
            }
            if (mMediaInfo.getYear() != null) {
                yearText.setText(mMediaInfo.getYear());
            }

            // The button only works while an observer is running, that is after the player has
            // been ready at least once. Pausing sets the app-wide paused flag that the watchdog
            // checks, and resuming clears it and re-arms the watchdog.
            pausePlayImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                    if (mObserver != null && !mObserver.getStop().get()) {
                        if (mPlayer.getPlayWhenReady()) {
                            mPlayer.setPlayWhenReady(false);
                            pausePlayImageView.setImageResource(R.drawable.ic_play);
                            if (mediaInfo != null) {
                                mediaInfo.setIsPause(true);
                                PlayerApp.getInstance().setMediaPaused(true);
                            }
                        } else {
                            if (mediaInfo != null) {
                                PlayerApp.getInstance().setMediaPaused(false);
                                mediaInfo.setIsPause(false);
                                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                                // Resume delay: the media's stored duration is used when it is
                                // positive; otherwise the player's duration in milliseconds, plus
                                // 5000 ms.
                                long durationInSec = mMediaInfo != null && mMediaInfo.getAudioMediaDuration() <= 0 && mPlayer != null && mPlayer.getDuration() > 0 ? mPlayer.getDuration() : mMediaInfo.getAudioMediaDuration();
                                mHandler.postDelayed(mPlayNextMediaRunnable, durationInSec + 5000);
                            }
                            mPlayer.setPlayWhenReady(true);
                            pausePlayImageView.setImageResource(R.drawable.ic_pause);
                        }
                    }
                    PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);


                }
            });


            showChannelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The channel list opens for every player family except DOOR_SIGN, where the
                    // icon is also hidden below.
                    if (playerConfig != null && playerConfig.getPlayerFamily() != PlayerConfig.PlayerFamily.DOOR_SIGN) {
                        new ChannelsPopupWindow(mActivity).showChannelsList();
                    }
                }
            });

            if (playerConfig != null && playerConfig.getPlayerFamily() == PlayerConfig.PlayerFamily.DOOR_SIGN) {
                showChannelImageView.setVisibility(View.INVISIBLE);
            }
            muteUnmuteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showVolumeControl();
                }
            });
            // Taps at 0, 0.6 and 1.2 seconds open the PIN screen; taps at 0 and 1.5 seconds do
            // not, because the one-second reset has already set the count back to 0 before the
            // second tap.
            logoDravavanImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        numberOfTaps++;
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
                    } catch (Exception err) {
                        net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("Error in clicking config pin view " + err.getMessage());
                        numberOfTaps = 0;
                        mResetNumberOfTapsHandler.removeCallbacksAndMessages(null);
                    }

                }
            });
            nextImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                    onCompletion(false);
                }
            });
            // Waits for the first layout pass so the blurred background can be sized to the
            // laid-out layout. The finally block removes the listener even when loading throws, so
            // the setup runs at most once.
            currentTrackMainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        if (!isBannerAttached) {
                            trackImageView.setImageResource(R.drawable.ic_fry_backdrop);
                            isBannerAttached = true;
                            if (trackImageView != null && isAdded()) {
                                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_fry_backdrop)).getBitmap();
                                if (bitmap != null) {
                                    trackImageView.setImageBitmap(bitmap);
                                    if (isAdded()) {
                                        ImageLoadTask.setBlurredBackgroundLayout(bitmap, currentTrackMainLayout, backgroundImageView, mActivity);
                                    }
                                }
                            } else {
                                L.e("trackImageView is null.");
                            }

                        }
                    } finally {
                        isBannerAttached = true;
                        currentTrackMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // Consuming ACTION_MOVE stops the playlist from scrolling when dragged; other touch
            // actions pass through.
            playListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });

            try {
                // Recorded so a URL load that finishes after the next track has started can be
                // told apart; onPostExecute compares this id before showing its error.
                PlayerApp.getInstance().setLastRequestedMediaID(mMediaInfo.getMediaID());
                String uri = mMediaInfo.getLocalFile().toString();
                // A missing local file switches to the URL executor when streaming is allowed;
                // otherwise setErrorText shows the empty label and skips the track after 5
                // seconds.
                if (!mMediaInfo.getLocalFile().exists()) {
                    usingTask=true;
                    if (playerConfig.isAllowStreaming()) {
                        PlayerApp.getInstance().setIsPlayingAudio(true);
                        if (mExecutorService == null) {
                            mExecutorService = Executors.newFixedThreadPool(1);
                        }
                        mExecutorService.execute(new PlayerUrlLoadExecutor(mMediaInfo, mPlayer, getActivity()));
                    } else {
                        setErrorText(R.string.label_empty);
                    }
                }

                // Local playback: playTrack gets the absolute path, so the file data source is
                // chosen, and the local icon appears after 3 seconds.
                if(!usingTask) {
                    if (errorText != null) {
                        errorText.setText("");
                    }
                    L.d("Uri: " + uri);
                    L.d("duration: " + mMediaInfo.getAudioMediaDuration());
                    playTrack(uri);
                    streamingTextView.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);
                        }
                    }, TimeUnit.SECONDS.toMillis(3));
                }

            } catch (Exception e) {
                L.e("Error", e);
                if (mObserver != null) {
                    mObserver.stop();
                }
                removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                onCompletion(false);
            }

        } catch (Exception err) {
            L.e("Error", err);
            if (mObserver != null) {
                mObserver.stop();
            }
            removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
            onCompletion(false);
        }
        // Weather, player data and the playlist are filled even when playback setup failed above,
        // as long as the view was created.
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        displayPlayerData(rootView);
        displayWeatherData(weatherData);
        mHandler.post(mTrackImageRunnable);
        // Registered so that a skip before the main thread runs it also cancels the playlist
        // build.
        mRunnableArrayList.add(mTrackImageRunnable);
        return rootView;
    }

    /**
     * Dismisses any popup still open before creating a new one, so only one PIN popup is shown;
     * the action dialog opens when the popup invokes the callback.
     */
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
        } catch (Exception err) {
            L.v("Error in opening config pin screen: " + err.getMessage());
            Logging.log("Error in opening config pin screen: " + err.getMessage(), getClass().getName());
        }
    }


    /**
     * Shows a dialog with "Exit" (index 0, preselected) and "Configure" (index 1). The one-element
     * array holds the choice because the anonymous listener cannot assign a local variable.
     * Configure resets the player; Exit releases the ExoPlayer and leaves the app by one of two
     * routes. Errors while building the dialog are logged.
     */
    private void displayConfigScreen() {
        try {

            final int[] userSelected = new int[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            CharSequence[] items = {"Exit", "Configure"};
            builder.setCancelable(false);
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    L.v("");
                    userSelected[0] = which;
                }
            });

            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (userSelected[0] == 1) {
                        UIUtils.resetPlayer(getActivity());
                    } else {
                        if (mPlayer != null) {
                              mPlayer.release();
                            mPlayer = null;
                        }
                        // First route: launches an explicit launcher activity by class name in a
                        // new task and schedules an app restart one minute later on the global
                        // handler, storing the runnable in PlayerApp.
                        if (PlayerApp.getInstance().isAppRunInPhilips()) {
                            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.setClassName("com.tpv.app.tpvlauncher", "com.tpv.app.tpvlauncher.home.MainActivity");
                            mActivity.startActivity(launchIntent);
                            Runnable appRestartRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PlayerApp.getInstance().restartPlayer(false);
                                }
                            };
                            PlayerApp.getInstance().getAppGlobalHandler().postDelayed(appRestartRunnable, TimeUnit.MINUTES.toMillis(1));
                            PlayerApp.getInstance().setAppRestartRunnable(appRestartRunnable);

                        } else {
                            // Second route: finishes the activity and brings up the home screen.
                            mActivity.finish();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(intent);

                        }
                    }
                    L.v("");
                }
            });

            builder.setTitle("Actions");
            userSelAlertDialog = builder.create();
            builder.show();
        } catch (Exception err) {
            L.v("Error in showing config screen: " + err.getMessage());
            Logging.log("Error in showing config screen: " + err.getMessage(), getClass().getName());
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Reads the screen positions of the track layout and the mute icon to place the popup,
     * creating the popup if the ready handler has not done so yet. Nothing is shown until the
     * layout is bound and the fragment is added, though isVCVisible is set either way.
     */
    private void showVolumeControl() {
        isVCVisible = true;
        int[] location = new int[2];
        if (currentTrackMainLayout != null) {
            currentTrackMainLayout.getLocationOnScreen(location);
            p = new Point();
            p.x = location[0];
            p.y = location[1];
            Point p2 = new Point();
            muteUnmuteImageView.getLocationOnScreen(location);
            p2.x = location[0];
            p2.y = location[1];
            if (isAdded()) {

                if (volumeControlPopupWindow == null) {
                    volumeControlPopupWindow = new VolumeControlPopupWindow(mActivity, audioManager);
                }
                volumeControlPopupWindow.showVolumeControlView(currentTrackMainLayout, p, p2);
                volumeControlPopupWindow.setOnVolumeControlListener(this);
            }
        }
    }

    /**
     * Returns -9999 when no weather data is stored; callers check for that value to show the "not
     * available" label.
     */
    private int getCurrentTemperature() {
        WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null) {
            L.w("Weather data not found.");
            return -9999;
        } else {
            return weatherData.getCurrentTemperature();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only while a player exists; positions are in milliseconds and
        // narrowed to int.
        if (mPlayer != null) {
            outState.putInt(EXTRA_KEY_CURRENT_POSITION, (int) mPlayer.getCurrentPosition());
        }
    }

    /**
     * Tears down in an order that stops background work before the player goes away. shutdownNow
     * interrupts the executor thread running URL and image loads. The observer's stop is only a
     * flag, so an iteration already running may touch mPlayer after it is nulled; its catch
     * swallows that and the loop then exits. The watchdog and playlist runnables are removed,
     * image tasks cancelled and pixel shifting stopped.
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

        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.removeCallbacks(mTrackImageRunnable);
        }
        if (playlistImageLoadTasks != null) {
            for (ImageLoadTask imageLoadTask : playlistImageLoadTasks) {
                imageLoadTask.cancel(true);
            }
        }

        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }

        // Errors from unregistering are logged instead of thrown so the rest of the teardown is
        // not affected.
        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception err) {
            L.v("Error in unregistering bus: " + err.getMessage());
        }
    }

    /**
     * Bus callback that refreshes the weather views whenever new weather data is published.
     */
    @Subscribe
    public void onUpdateWeatherData(CurrentWeatherDataEvent currentWeatherDataEvent) {
        displayWeatherData(currentWeatherDataEvent.getWeatherData());
    }

    /**
     * Maps remote keys onto the same volume callbacks the popup uses, starting from the cached
     * configured level. Up and down move it by 7 and clamp to 0..100: level 95 goes up to 100,
     * level 5 goes down to 0, level 50 gives 57 or 43.
     */
    @Subscribe
    public void onRemoteButtonEvent(RemoteButtonEvent remoteButtonEvent) {
        RemoteButtonEvent.RemoteButton button = RemoteButtonEvent.RemoteButton.getButton(remoteButtonEvent.getRemoteButton());
        int level = playerConfig.getAudioLevel();
        switch (button) {
            case VOLUME_MUTE_UNMUTE:
                if (!PreferencesManager.getInstance().isAudioMute()) {
                    onVolumeMute();
                } else {
                    onVolumeUnMute(level);
                }

                showVolumeControl();
                break;
            case VOLUME_UP:
                int up = level +  7;
                if (up >= 100) {
                    onVolumeUp(100);
                } else {
                    onVolumeUp(up);
                }
                showVolumeControl();
                break;
            case VOLUME_DOWN:
                int down = level - 7;
                if (down <= 0) {
                    onVolumeDown(0);
                } else {
                    onVolumeDown(down);
                }
                showVolumeControl();
                break;
            case VOLUME_SET:
                if (!isVCVisible) {
                    showVolumeControl();
                }
                onVolumeSet(level);
                break;
            // Toggles the replay-gain preference and reapplies the volume at once: off uses the
            // plain level / 100 and clears the adjustment label, on recomputes the normalized
            // volume for the current track.
            case DISABLE_UNABLE_RG:

                if (PreferencesManager.getInstance().isRGImplemented()) {
                    PreferencesManager.getInstance().setIsRGImplemented(false);
                    adjustmentVolText.setText("");
                    if (playerConfig != null && mPlayer != null) {
                        mPlayer.setVolume((float) playerConfig.getAudioLevel() / 100);
                    }
                } else {
                    PreferencesManager.getInstance().setIsRGImplemented(true);
                    if (playerConfig != null && mPlayer != null) {
                        mPlayer.setVolume(getNormalizedVolume(playerConfig.getAudioLevel(), mMediaInfo));
                    }
                }
                break;

            default:

        }
    }

    @Subscribe
    public void onSetVolume(SetTrackVolumeEvent setTrackVolumeEvent) {
        L.v("currentVolume:" + setTrackVolumeEvent.getVolume());

        if (setTrackVolumeEvent.isAudioPlaying()) {
            MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
            if (setTrackVolumeEvent.getVolume() == 0 && PreferencesManager.getInstance().isAudioMute()) {
                if(mediaInfo !=null) {
                    mediaInfo.setIsMute(true);
                    mediaInfo.setAudioLevel(setTrackVolumeEvent.getVolume());
                }
                muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
            } else {
                if(mediaInfo !=null) {
                    mediaInfo.setIsMute(true);
                    mediaInfo.setAudioLevel(setTrackVolumeEvent.getVolume());
                }
                muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
            }

          PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
        } else {

            PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
            if (playerConfig != null) {
                playerConfig.setAudioLevel(setTrackVolumeEvent.getVolume());
                this.playerConfig = playerConfig;
                PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
            }
            if (setTrackVolumeEvent.getVolume() == 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * setTrackVolumeEvent.getVolume() / 100, 0);
                muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
            } else {
                onVolumeUp(setTrackVolumeEvent.getVolume());
            }
            DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(setTrackVolumeEvent.getVolume()));
        }

    }

    @Subscribe
    public void onFileDownloadProgress(FileDownloadProgressEvent fileDownloadProgress) {
        if(mMediaInfo != null) {
            if (fileDownloadProgress.getMediaId() == mMediaInfo.getMediaID()) {
                trackDownload.setVisibility(View.VISIBLE);
                trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_red, 0, 0, 0);
                trackDownload.setTextColor(Color.RED);
            } else {
                trackDownload.setVisibility(View.VISIBLE);
                trackDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.download_white, 0, 0, 0);
                trackDownload.setTextColor(Color.WHITE);
            }

            if (fileDownloadProgress.getProgress() == 100) {
                trackDownload.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onExecutePlayerCommand(PlayerCommandEvent playerCommandEvent) {
        try {
            PlayerCommand playerCommand = playerCommandEvent.getCommand();
            switch (playerCommand) {
                case PLAY:
                        if (mPlayer != null) {
                            mPlayer.setPlayWhenReady(true);
                            pausePlayImageView.setImageResource(R.drawable.ic_pause);
                            MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                            if (mediaInfo != null) {
                                mediaInfo.setIsPause(false);
                            }
                            PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                        }
                    break;

                case PAUSE:
                    if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                        mPlayer.setPlayWhenReady(false);
                        pausePlayImageView.setImageResource(R.drawable.ic_play);
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        if (mediaInfo != null) {
                            mediaInfo.setIsPause(true);
                        }
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                    }
                    break;

                case MUTE:

                    if (audioManager != null) {
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        if (mediaInfo != null) {
                            mediaInfo.setIsMute(true);
                        }
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        L.v("+++++++++(((((((((((((((((++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    }
                    break;

                case UNMUTE:

                    if (audioManager != null) {
                        MediaInfo mediaInfo = PlayerApp.getInstance().getCurrentMediaInfo();
                        if (mediaInfo != null) {
                            mediaInfo.setIsMute(false);
                        }
                        PlayerApp.getInstance().setCurrentMediaInfo(mediaInfo);
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                    break;
                case NEXT:
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                    onCompletion(false);
                    break;
            }
        } catch (Exception err) {
            L.e("onExecutePlayerCommand error: " + err);
        }
    }

    /**
     * Polls the player once a second on its own thread and posts UI updates only when the position
     * changed, so a paused track causes no redraws. The AtomicBoolean makes a stop set on the UI
     * thread visible to this thread.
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
                    if (mCurrentPosition != mPlayer.getCurrentPosition()) {
                        mCurrentPosition = (int) mPlayer.getCurrentPosition();
                        final int duration = (int) mPlayer.getDuration();
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressBar.setProgress(mCurrentPosition);
                                currentTimeTextView.setText(getFormattedTime(mCurrentPosition));
                                // The remaining time is shown as a negative countdown: duration
                                // 215000 ms at position 65000 ms gives "-00:02:30".
                                endTimeTextView.setText("-" + getFormattedTime(duration - mCurrentPosition));
                            }
                        });
                        onProgress(mCurrentPosition);
                        // Publishes the current position through the app-wide media info so other
                        // components can read the playback time.
                        mMediaInfo.setCurrentTime(mCurrentPosition);
                        PlayerApp.getInstance().setCurrentMediaInfo(mMediaInfo);
                    }
                    // Every exception, including InterruptedException from this sleep, is
                    // swallowed and the loop only ends when the stop flag is set.
                    Thread.sleep(1000);
                } catch (Exception err) {
                }
            }
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds left over: 3725000 ms gives 1 h, 62 - 60
     * = 2 min and 3725 - 3720 = 5 s, printed as "01:02:05".
     */
    private String getFormattedTime(long time) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time), TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    /**
     * Does nothing when there is no current weather; each part (temperature, symbol) is shown only
     * when present. The symbol is an SVG that Glide decodes through the custom decoder and
     * transcoder with disk caching off, and it is fetched only while the network is connected.
     */
    private void displayWeatherData(WeatherData weatherData) {
        if (weatherData == null || weatherData.getCurrentWeatherInfo() == null) {
            return;
        }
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
                        .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder())).decoder(new SvgDecoder()).listener(new SvgSoftwareLayerSetter<Uri>())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load(Uri.parse(weatherData.getCurrentWeatherInfo().getSymbolWeatherInfo().getFileUrl()))
                        .into(weatherLogoImageView);
            }
        }
    }

    /**
     * Shows the machine name, IP address and version, cutting the version to 30 characters plus
     * "...": a 40-character version becomes 33 characters. When a location is known, the logo
     * loads on the executor from a thumbnail URL built from the service base and the location ID.
     */
    private void displayPlayerData(View rootView) {
        TextView playerNameTextView = (TextView) rootView.findViewById(R.id.playerNameTextView);
        TextView networkTypeTextView = (TextView) rootView.findViewById(R.id.playerVersionTextView);
        playerNameTextView.setTypeface(PlayerApp.getInstance().getFont());
        networkTypeTextView.setTypeface(PlayerApp.getInstance().getFont());
        String decVersionString = PreferencesManager.getInstance().getMachineVersion();
        if (decVersionString.length() > 30) {
            decVersionString = decVersionString.substring(0, 30) + "...";
        }
        playerNameTextView.setText(PreferencesManager.getInstance().getMachineName() + "/" + NetworkUtils.getIPAddress(true) + getString(R.string.omni_play) + decVersionString);
        ImageView comLogoImageView = (ImageView) rootView.findViewById(R.id.comLogoImageView);
        if (comLogoImageView != null && MachineDbLocationBackFile.getInstance().getDbMachineLocation() != null) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(1);
            }
            mExecutorService.execute(new ImageLoadExecutor(String.format(Utils.getServiceUrl() + "/thumbnailer.ashx?ID=%d&WHAT=LOCATIONLOGO&tmp=0&nodef=300", MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationID()), comLogoImageView, mActivity));
        }
    }

    private void getPlaylistWithTrackImage(FryPlaylistAdapter fryPlaylistAdapter) {
        try {
            if (mExecutorService == null) {
                mExecutorService = Executors.newFixedThreadPool(1);
            }
            playlistImageLoadTasks = new ArrayList<>();
            for (MediaInfo mediaInfo : mediaInfos) {
                if (mediaInfo != null) {
                    mExecutorService.execute(new ImageLoadExecutor(mediaInfo, fryPlaylistAdapter, mediaInfos.indexOf(mediaInfo), mActivity, true));
                }
            }
        } catch (Exception err) {
            L.e("Error", err);
        }
    }

    @Override
    public void getTrack(MediaInfo trackMediaInfo, int trackPosition) {
        if (trackMediaInfo != null) {
            mediaInfos.set(trackPosition, trackMediaInfo);
            if (isAdded() && fryPlaylistAdapter != null) {
                fryPlaylistAdapter.updateResults(mediaInfos);
            }

        }
    }

    private void displayPlayList(List<MediaInfo> mediaInfos) {
        // Replaces the adapter each time, so fryPlaylistAdapter always points at the adapter on
        // screen.
        fryPlaylistAdapter = new FryPlaylistAdapter(mActivity, R.layout.fry_media_play_list, mediaInfos);
        playListView.setAdapter(fryPlaylistAdapter);
    }

    private Bitmap getBitmapFromFile(File mediaFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inDither = true;
        return BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), options);
    }

    /**
     * Moves the layout by a 2-pixel padding that steps around the edges every five minutes. In a
     * left-to-right layout the order is left, right, top, bottom and back to left, because the
     * start and end checks match left and right padding. With no padding set it begins on the
     * left. If the view is not bound yet it only reschedules itself.
     */
    private void pixelShift() {
        if (rootLayout == null) {
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);  // Pixel shifting by 5 minutes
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
        } else {
            rootLayout.setPadding(2, 0, 0, 0);
        }
        mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 5 * 60 * 1000);  // Pixel shifting by 5 minutes
    }

    @Override
    public void onVolumeSet(int volumeSL) {
        if (volumeSL >= 0) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            PreferencesManager.getInstance().setAudioMute(false);
            muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
        }
        saveAudioLevel(volumeSL, false);
    }

    @Override
    public void onVolumeUp(int audioLevel) {
        if (audioLevel >= 0) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            PreferencesManager.getInstance().setAudioMute(false);
            muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
        }
        saveAudioLevel(audioLevel, false);

    }

    @Override
    public void onVolumeDown(int audioLevel) {
        // Only level 0 mutes the music stream and the preference; any other level is just saved
        // and applied.
        if (audioLevel == 0) {
            PreferencesManager.getInstance().setAudioMute(true);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
        }
        saveAudioLevel(audioLevel, false);
    }

    @Override
    public void onVolumeMute() {
        // Muting works on the music stream, so the player volume still holds the last level for
        // when the stream is unmuted.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        PreferencesManager.getInstance().setAudioMute(true);
        muteUnmuteImageView.setImageResource(R.drawable.ic_mute);
        if (mPlayer != null && playerConfig != null) {
            // Saves the configured level, not the player's volume, which replay gain may have
            // normalized. isMute=true leaves the player volume unchanged.
            saveAudioLevel(playerConfig.getAudioLevel(), true);
        }
    }

    @Override
    public void onVolumeUnMute(int audioLevel) {
        // Unmutes the stream and saves the level without changing the player volume (isMute is
        // true), so playback resumes at the volume the player already had.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        PreferencesManager.getInstance().setAudioMute(false);
        muteUnmuteImageView.setImageResource(R.drawable.ic_volume);
        if (mPlayer != null) {
            saveAudioLevel(audioLevel, true);
        }
    }

    /**
     * Writes the level into PlayerConfigBackFile and the cached config; nothing happens when no
     * configuration exists. Unless called for a mute change, it then sets the player volume to the
     * plain level / 100, so 70 becomes 0.7 without replay-gain normalization.
     */
    private void saveAudioLevel(int audioLevel, boolean isMute) {
        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (playerConfig == null) return;
        playerConfig.setAudioLevel(audioLevel);
        this.playerConfig = playerConfig;
        PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
        if (isMute) return;
        if (mPlayer != null) {
            mPlayer.setVolume((float) audioLevel / 100);
        }
        if (audioLevel >= 0) {
            muteUnmuteImageView.setImageResource(R.drawable.ic_volume);

        }
    }

    @Override
    public void saveVolumeOnServer(int volume) {
        isVCVisible = false;
        PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
        DravavanApiUtil.reportMachineApplicationAttributes(1125, String.valueOf(volume));
    }

    private AsyncTask.Status getStatus(AsyncTask task, String task_name) {

        if (task.getStatus() == AsyncTask.Status.FINISHED) {

            return AsyncTask.Status.FINISHED;

        } else if (task.getStatus() == AsyncTask.Status.PENDING) {
            L.v(task_name + " Pending");
            return AsyncTask.Status.PENDING;
        } else if (task.getStatus() == AsyncTask.Status.RUNNING) {
            L.v(task_name + " Running");
            return AsyncTask.Status.RUNNING;
        }

        return null;
    }

    /**
     * Removes each listed runnable from the given handler and cancels each listed task with
     * interruption. The lists are not emptied, so later calls remove the same entries again
     * without effect. The runnable list is a CopyOnWriteArrayList, so iterating it while the URL
     * loader thread adds to it does not throw.
     */
    private void removeAllAsynTasksAndRunnables(Handler mHandler,
                                                List<Runnable> runnables,
                                                ArrayList<AsyncTask> asyncTasks) {
        if (mHandler != null) {
            if (runnables.size() > 0) {
                for (Runnable runnable : runnables) {
                    if (runnable != null) {
                        mHandler.removeCallbacks(runnable);
                    }
                }

            }
        }

        if (asyncTasks.size() > 0) {
            for (AsyncTask asyncTask : asyncTasks) {
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
            }

        }
    }

    /**
     * Resolves how a track without a local file is played, running on the executor thread and
     * handing its result to the UI thread. A 30-second timeout is armed on mHandler while it works
     * and removed once it finishes. The media's file name becomes the URL when the local file is
     * missing; otherwise uri stays null and the local icon is shown.
     */
    private class PlayerUrlLoadExecutor implements Runnable {
        String uri;
        MediaInfo mMediaInfo;
        private SimpleExoPlayer mPlayer;
        private Context mContext;

        public PlayerUrlLoadExecutor(MediaInfo mediaInfo, SimpleExoPlayer mPlayer, Context context) {
            this.mMediaInfo = mediaInfo;
            this.mPlayer = mPlayer;
            this.mContext = context;
        }
        @Override
        public void run() {
            try {
                uri = null;
                if (mHandler != null) {
                    mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                    mHandler.postDelayed(mPlayerUrlLoadRunnable, 30000);
                    mRunnableArrayList.add(mPlayerUrlLoadRunnable);
                }

                // The file is checked again because it may have appeared since onCreateView; the
                // EOF retry path deletes it first, so it is missing there.
                if (!mMediaInfo.getLocalFile().exists()) {
                    String url = mMediaInfo.getFileName();
                    isMediaUrlLoad = true;
                    if (url != null) {
                        uri = url;
                    }
                } else  {
                    if(mContext != null) {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                streamingTextView.setVisibility(View.VISIBLE);
                                streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_local, 0, 0, 0);

                            }
                        });

                    }

                }

                if (mHandler != null) {
                    mHandler.removeCallbacks(mPlayerUrlLoadRunnable);
                }
                L.d("Uri: " + uri);
                // onPostExecute touches views and calls playTrack, so it runs on the UI thread
                // through the activity given to the constructor.
                if(mContext != null) {
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(uri);
                        }
                    });
                }
            } catch (Exception err) {
                L.e("PlayerUrlLoadTask: "+err);
            }
        }

        /**
         * A non-null uri shows the stream icon and plays it; a failure there skips the track. A
         * null uri shows the error and schedules a skip after 5 seconds, but only while this media
         * is still the last one requested.
         */
        private void onPostExecute(String uri) {
            if (uri != null) {
                try {
                    if (errorText != null) {
                        errorText.setText("");
                    }
                    streamingTextView.setVisibility(View.VISIBLE);
                    streamingTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stream, 0, 0, 0);
                    playTrack(uri);

                } catch (Exception err) {
                    L.e("PlayerUrlLoadExecutor: "+err);
                    removeAllAsynTasksAndRunnables(mHandler, mRunnableArrayList, mAsyncTaskArrayList);
                    onCompletion(false);
                }
            } else {
                // A result for an older track that arrives after the next track was requested is
                // ignored, so it cannot put an error or a skip on the new track.
                if (PlayerApp.getInstance().getLastRequestedMediaID() == mMediaInfo.getMediaID()) {
                    L.e("PlayerUrlLoadExecutor: [RESULT NULL]");
                    streamingTextView.setVisibility(View.GONE);
                    errorText.setText(R.string.error_message_fry);
                    mHandler.removeCallbacks(mPlayNextMediaRunnable);
                    mHandler.postDelayed(mPlayNextMediaRunnable, 5000);
                    mRunnableArrayList.add(mPlayNextMediaRunnable);
                }
            }
        }

    }

    /**
     * Hides the streaming label, shows the message and schedules a skip 5 seconds later. It does
     * nothing when the view has not been bound.
     */
    private void setErrorText(int stringResId) {
        if (errorText != null) {
            streamingTextView.setVisibility(View.GONE);
            errorText.setText(stringResId);
            mHandler.removeCallbacks(mPlayNextMediaRunnable);
            mHandler.postDelayed(mPlayNextMediaRunnable, 5000);
            mRunnableArrayList.add(mPlayNextMediaRunnable);
        }
    }

}
