/*
 * Plays one streamed media item with ExoPlayer inside a fragment and reports its start, progress
 * and completion to the base media fragment; Smooth Streaming style ".ism" addresses are rewritten
 * to ask for a DASH manifest. onCreateView builds the views and the player. When the media plan
 * has more than one entry, it also posts a fallback that moves to the next item after the item's
 * duration. It then starts a once-a-second check that ends playback when the player buffers within
 * a second of the end. From then on, player callbacks drive the flow: READY reports the duration
 * and restarts a background thread that reports the position every second, while ENDED or an error
 * cancels the pending runnables and calls onCompletion. releasePlayer saves the resume window, the
 * position and the play-when-ready flag so that initializePlayer can restore them, and
 * onDestroyView stops the poller, the pixel-shift and state runnables, and the player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.ExoplayerSSLSocketFactory;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBDashMediaSource;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBEventLogger;
import net.dravavan.android.imsmediaplayer.omniplay.dbdrm.DBHttpMediaDrmCallback;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class DBStreamVideoFragment extends BaseMediaFragment implements
        View.OnClickListener, ExoPlayer.EventListener, PlaybackControlView.VisibilityListener {

    /**
     * Pixel shifting gets its own Handler so that its posts can be cancelled separately from the
     * playback timers. Both handlers are bound to the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mHandlerPixelShift = new Handler();
    private final Handler mHandler = new Handler();
    /**
     * The running progress poller. It is replaced on every resume and every READY state, and
     * cleared in onDestroyView. stop() only sets a flag, so the thread exits after its current
     * sleep.
     */
    private MediaObserver mObserver = null;

    /**
     * Fallback advance, posted only when the plan holds more than one entry. It stops the poller
     * and cancels the stall check, then releases the player, which records its resume point,
     * before reporting completion.
     */
    private final Runnable mPlayNextMediaRunnable = new Runnable() {

        @Override
        public void run() {
            if (mObserver != null) {
                mObserver.stop();
            }
            mHandler.removeCallbacks(mStateCheckRunnable);
            releasePlayer();
            onCompletion(false);
        }
    };

    /**
     * Reposts itself every 1000 ms until it reports completion. Example: with a duration of 60000
     * and a position of 59200, 60200 >= 60000, so a buffering player completes; at 58900, the sum
     * 59900 falls short and the check runs again.
     */
    private final Runnable mStateCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Treat playback as complete when the player is buffering within a second of the end.
            if (player != null && player.getDuration() != C.TIME_UNSET
                    && (player.getCurrentPosition() + 1000) >= player.getDuration()
                    && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
                // Cancel the fallback so that the same item is not completed a second time.
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                onCompletion(false);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable mPixelShiftRunnable = new Runnable() {
        @Override
        public void run() {
            pixelShift();
        }
    };

    /**
     * Shared by every instance; it feeds both the adaptive track selection and the media data
     * source factory, so measured bandwidth guides which track is chosen.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent them;
     * onCreateView installs this manager as the process-wide default.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private DBEventLogger dbEventLogger;
    private SimpleExoPlayerView simpleExoPlayerView;
    private View view;
    private LinearLayout debugRootView;
    private TextView debugTextView;
    private Button retryButton;

    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * True after a new player is created or after a playback error; initializePlayer prepares a
     * media source only while this is set, then clears it.
     */
    private boolean playerNeedsSource;
    /**
     * Restored from the player in releasePlayer, so a rebuilt player keeps the earlier play or
     * pause choice.
     */
    private boolean shouldAutoPlay;
    /**
     * INDEX_UNSET for the window and TIME_UNSET for the position mean that the next prepare starts
     * at the default position.
     */
    private int resumeWindow;
    private long resumePosition;
    private Handler mainHandler;
    private FrameLayout rootLayout;
    private DBHttpMediaDrmCallback drmCallback;

    /**
     * Only source errors qualify. The whole cause chain is walked, so a BehindLiveWindowException
     * wrapped at any depth still counts.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * The MediaInfo travels in the arguments Bundle under "EXTRA_KEY_MEDIA_INFO", so it survives
     * fragment recreation.
     */
    public static DBStreamVideoFragment newInstance(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_MEDIA_INFO", info);
        DBStreamVideoFragment fragment = new DBStreamVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Cancels both pending runnables before reporting completion, so neither fires for an item
     * that is already finished. A normal end passes false for isRemoveFromDB, and error paths pass
     * true.
     */
    private void removeObserverAndPlayNext(boolean isRemoveFromDB){
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        mHandler.removeCallbacks(mStateCheckRunnable);
        onCompletion(false, isRemoveFromDB);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // When the local copy is missing, the existsLocal flag is cleared. The cache is written
        // only if the flag was set, so it is written only on an actual change.
        if (mMediaInfo.getLocalFile() == null || !mMediaInfo.getLocalFile().exists()) {
            L.w("Local file not found: " + mMediaInfo.getFileName());
            if (this.mMediaInfo.isExistsLocal()) {
                mMediaInfo.setExistsLocal(false);
                updateMediaInfoLocalCache(mMediaInfo);
            }
        }

        try {
            // Replaces the default SSL socket factory for every HttpsURLConnection opened
            // afterwards in the process. Failures are only printed, and setup continues.
            HttpsURLConnection.setDefaultSSLSocketFactory(new ExoplayerSSLSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        this.view = layoutInflater.inflate(R.layout.fragment_db_stream, viewGroup, false);

        try {
            // Registered on the app bus here and unregistered in onDestroyView.
            PlayerApp.getInstance().getBus().register(this);
            int filesCount = getFilesCount();
            // The fallback delay is the item's duration, floored at 10, plus 5000 ms. Example: a
            // duration of 0 becomes 10, giving a delay of 5010 ms; a duration of 30000 gives 35000
            // ms.
            if (filesCount > 1) {
                long duration = mMediaInfo.getDuration();
                if (duration < 10) {
                    duration = 10L;
                }
                mHandler.removeCallbacks(mPlayNextMediaRunnable);
                mHandler.postDelayed(mPlayNextMediaRunnable, duration + 5000);
            }

            shouldAutoPlay = true;
            clearResumePosition();
            // Media chunks are loaded through the shared bandwidth meter. Manifests are loaded
            // without it, in buildMediaSource.
            mediaDataSourceFactory = buildDataSourceFactory(true);
            mainHandler = new Handler();
            // The cookie handler is process-wide and is set only when another one is installed, so
            // repeated fragment creation does not reinstall it.
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }

            rootLayout = (FrameLayout) view.findViewById(R.id.root);
            rootLayout.setOnClickListener(this);
            debugRootView = (LinearLayout) view.findViewById(R.id.controls_root);
            debugTextView = (TextView) view.findViewById(R.id.debug_text_view);
            retryButton = (Button) view.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(this);

            simpleExoPlayerView = (SimpleExoPlayerView) view.findViewById(R.id.player_view);
            simpleExoPlayerView.setControllerVisibilityListener(this);
            simpleExoPlayerView.requestFocus();
            // The controller and every debug view stay hidden, so playback runs without on-screen
            // controls.
            simpleExoPlayerView.setUseController(false);
            simpleExoPlayerView.hideController();
            debugRootView.setVisibility(View.GONE);
            debugTextView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            // The start is reported before the player is built. The first stall check runs one
            // second after initializePlayer returns.
            onMediaPlaybackStarted(mMediaInfo);
            initializePlayer();
            mHandler.postDelayed(mStateCheckRunnable, 1000);

            // While attached, and when isSDAvailable is false, the previous widget WebView has
            // JavaScript disabled, is loaded with a blank page and has its reference dropped.
            if (isAdded()) {
                WebView tempWebView = PlayerApp.getInstance().getPreviousWidgetWebView();
                if (tempWebView != null && !PlayerApp.getInstance().isSDAvailable()) {
                    tempWebView.getSettings().setJavaScriptEnabled(false);
                    tempWebView.loadUrl("about:blank");
                    PlayerApp.getInstance().setPreviousWidgetWebView(null);
                }
            }
        } catch (Exception e) {
            L.e("Error", e);
            Logging.log("Error in On create: " + e.getMessage(), this.getClass().getName());
            // Any setup failure stops the poller and moves on to the next item, passing true.
            if (mObserver != null) {
                mObserver.stop();
            }

            removeObserverAndPlayNext(true);
        }
        return view;
    }


    // Internal methods

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildOKHttpFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerApp.getInstance().buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    @Override
    public void onPause() {
        // Only flags the poller to stop. The reference is kept, and onResume replaces it with a
        // fresh thread.
        super.onPause();
        if (mObserver != null) {
            MediaObserver temp = mObserver;
            temp.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mObserver != null) {
            mObserver.stop();
            mObserver = null;
        }
        mObserver = new MediaObserver();
        new Thread(mObserver).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mObserver != null) {
            MediaObserver temp = mObserver;
            temp.stop();
            mObserver = null;
        }
        if (mHandlerPixelShift != null) {
            mHandlerPixelShift.removeCallbacks(mPixelShiftRunnable);
        }
        mHandler.removeCallbacks(mStateCheckRunnable);
        mHandler.removeCallbacks(mPlayNextMediaRunnable);
        releasePlayer();

        try {
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception e) {
            L.v("Error in unregistering bus: " + e.getMessage());
            Logging.log("Error in unregistering bus: " + e.getMessage(), this.getClass().getName());
        }
    }

    @Override
    public Bitmap getPreview() {
        Bitmap bitmap = null;
        try {
            bitmap = FileUtils.getScreenCap();
            if (bitmap != null) {
                return bitmap;
            }
            if (player == null) return null;
            TextureView textureView = (TextureView) simpleExoPlayerView.getVideoSurfaceView();
            bitmap = textureView.getBitmap();
        }
        catch (Exception e) {
            L.v("Error in getting screenshot: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns the number of rows in the media plan table. It returns 0 when the fragment is
     * detached, when the query returns null or when the query throws. The cursor is closed in
     * every case.
     */
    public int getFilesCount() {
        if (getActivity() == null) {
            return 0;
        }
        Cursor c = null;
        int count = 0;
        try {
            c = getActivity().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null, null);
            if (c == null) {
                return 0;
            }
            return c.getCount();
        } catch (Exception ex) {
            L.e("Error in getting files count : " + ex.getMessage());
            Logging.log("Error in getting files count: " + ex.getMessage(), this.getClass().getName());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    private RelativeLayout.LayoutParams getLayoutParamsForKeep(MediaPlayer mp) {
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        Point pt = Utils.getScreenSize(getActivity());
        int screenWidth = pt.x;
        int screenHeight = pt.y;
        float screenProportion = (float) screenWidth / (float) screenHeight;

        if (videoProportion > screenProportion) {
            return new RelativeLayout.LayoutParams(screenWidth, (int) ((float) screenWidth / videoProportion));
        } else {
            return new RelativeLayout.LayoutParams((int) (videoProportion * (float) screenHeight), screenHeight);
        }
    }

    /**
     * Moves 2 px of padding around the root every 300000 ms (5 minutes). In a left-to-right layout
     * it cycles: none, then left, right, top, bottom, and back to left. Each branch tests the side
     * that is currently padded and sets the next one. The next shift is reposted even while
     * rootLayout is null, but not after an exception.
     */
    private void pixelShift() {
        try {
            if (rootLayout == null) {
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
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
            mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
        }
        catch (Exception e) {
            L.v("Error in pixel shift: " + e.getMessage());
            Logging.log("Error in pixel shift: " + e.getMessage(), this.getClass().getName());
        }
    }



    // View.OnClickListener implementation
    @Override
    public void onClick(View view) {
        // Retry rebuilds the player if it was released and prepares a source if one is needed.
        if (view == retryButton) {
            initializePlayer();
        } else if (view.getParent() == debugRootView) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                    trackSelector.getCurrentMappedTrackInfo();
        }
    }

    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                              String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        drmCallback = new DBHttpMediaDrmCallback(buildHttpDataSourceFactory(false), PlayerApp.getInstance().getImsContentServer(), this, (int)mMediaInfo.getMediaID());
        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, dbEventLogger);
    }

    /**
     * Chooses the URL, creates the player and its listeners once, then prepares a source only when
     * playerNeedsSource is set. Any exception ends the item with onCompletion(true).
     */
    private void initializePlayer() {
        try {
            String tempURL = "";
            // ISM and broadcast items play from their ISM file name; every other type plays from
            // the plain file name.
            if (mMediaInfo.getMediaType() != MediaInfo.MediaType.DB_ISM && mMediaInfo.getMediaType() != MediaInfo.MediaType.DB_BROADCAST) {
                tempURL = mMediaInfo.getFileName();
            } else {
                tempURL = mMediaInfo.getISMFileName();
            }
            tempURL = getManifestFormattedURL(tempURL);

            L.d("Url:" + tempURL);
            L.d("duration: " + mMediaInfo.getDuration());
            Uri uri = Uri.parse(tempURL);

            // The player is built only once. releasePlayer sets it to null, so the next call
            // rebuilds the player, its track selector and its event logger.
            if (player == null) {
                AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(getActivity(), trackSelector);
                player.addListener(this);

                dbEventLogger = new DBEventLogger(trackSelector);
                player.addListener(dbEventLogger);
                player.setAudioDebugListener(dbEventLogger);
                player.setVideoDebugListener(dbEventLogger);
                player.setMetadataOutput(dbEventLogger);

                simpleExoPlayerView.setPlayer(player);
                player.setPlayWhenReady(shouldAutoPlay);
                playerNeedsSource = true;
            }

            if (playerNeedsSource) {
                // If storage permission has to be requested first, the method returns with
                // playerNeedsSource still true, so a later call can prepare the source.
                if (Util.maybeRequestReadExternalStoragePermission(getActivity(), uri)) {
                    return;
                }
                // Passing "mpd" makes the content type always DASH, whatever the URL ends with.
                MediaSource mediaSource = buildMediaSource(uri, "mpd", drmCallback);
                // A saved window means that the player seeks there first, and prepare is told not
                // to reset the position. Otherwise prepare starts from the default position.
                boolean haveStartPosition = resumeWindow != C.INDEX_UNSET;
                if (haveStartPosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }
                player.prepare(mediaSource, !haveStartPosition, false);
                playerNeedsSource = false;
            }
        } catch (Exception e) {
            L.v("Error in initializing player: " + e.getMessage());
            Logging.log("Error in initializing player: " + e.getMessage(), this.getClass().getName());
            onCompletion(true);
        }
    }

    /**
     * Examples: ".../a.ism" becomes ".../a.ism/manifest(format=mpd-time-csf)"; ".../a.ism/" gains
     * "manifest(format=mpd-time-csf)"; ".../manifest" gains "(format=mpd-time-csf)". Any other URL
     * is returned unchanged.
     */
    private String getManifestFormattedURL(String url) {
        if (url.endsWith("ism")) {
            url = url + "/manifest(format=mpd-time-csf)";
        } else if(url.endsWith("ism/")){
            url = url + "manifest(format=mpd-time-csf)";
        } else if(url.endsWith("manifest")){
            url = url + "(format=mpd-time-csf)";
        }
        return url;
    }

    /**
     * Negative positions are clamped to 0. In a window that cannot be seeked, TIME_UNSET is
     * stored, so a later prepare starts from the window's default position.
     */
    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    /**
     * The play-when-ready flag and the position are saved before release, so initializePlayer can
     * restore them. Nulling the player, the selector and the logger forces a full rebuild on the
     * next initializePlayer call.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                shouldAutoPlay = player.getPlayWhenReady();
                updateResumePosition();
                player.release();
                player = null;
                trackSelector = null;
                dbEventLogger = null;
            }
        } catch (Exception e) {
            L.v("Error in releasing player: " + e.getMessage());
            Logging.log("Error in releasing player: " + e.getMessage(), this.getClass().getName());
        }
    }

    /**
     * Rebuilds the hidden debug row: the retry button comes first, then a button is inserted
     * before it for each renderer that has tracks. Each button is labelled audio, video or text,
     * and its tag holds the renderer index. Renderers of other types are skipped.
     */
    private void updateButtonVisibilities() {
        debugRootView.removeAllViews();

        retryButton.setVisibility(View.GONE);
        debugRootView.addView(retryButton);

        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(getActivity());
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = R.string.audio;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = R.string.video;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = R.string.text;
                        break;
                    default:
                        continue;
                }
                button.setText(label);
                button.setTag(i);
                button.setOnClickListener(this);
                debugRootView.addView(button, debugRootView.getChildCount() - 1);
            }
        }
    }

    /**
     * A non-empty override extension is used to infer the type, with a leading dot added;
     * otherwise the URL's last path segment is used. Manifests use a data source factory without
     * the bandwidth meter, and media chunks use mediaDataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension,
                                         DBHttpMediaDrmCallback drmCallback) {
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return  new DBDashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger, drmCallback);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, dbEventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, dbEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, dbEventLogger);
            // An unknown type throws IllegalStateException, which initializePlayer catches, and it
            // then ends the item.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private void showControls() {
        debugRootView.setVisibility(View.GONE);
    }

    // PlaybackControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {
        // Whatever the controller's visibility, the debug row stays hidden.
        debugRootView.setVisibility(View.GONE);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonVisibilities();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_video));
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                L.v(getString(R.string.error_unsupported_audio));
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            L.d("onCompletion");
            if (mObserver != null) {
                mObserver.stop();
            }
            removeObserverAndPlayNext(false);
            return;
        } else if (playbackState == ExoPlayer.STATE_READY) {
            if (PlayerConfigBackFile.getInstance().getPlayerConfig() != null && PlayerConfigBackFile.getInstance().getPlayerConfig().isPixelShift()) {
                // The first pixel shift runs five minutes after READY, and only when the player
                // config enables it.
                mHandlerPixelShift.postDelayed(mPixelShiftRunnable, 300000);
            }
            onStarted(player.getDuration());
            if (mObserver != null) {
                MediaObserver temp = mObserver;
                temp.stop();
                mObserver = null;
            }
            mObserver = new MediaObserver();
            new Thread(mObserver).start();
        }
        updateButtonVisibilities();
    }

    /**
     * Runs on its own thread and reports the player position to onProgress once per second until
     * stop() is called.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            // Every exception is swallowed, including an interrupt during sleep. Only the stop
            // flag ends the loop, and it is read once per pass, so stopping takes effect within
            // about one second.
            while (!stop.get()) {
                try {
                    if (player != null) {
                        onProgress(player.getCurrentPosition());
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        L.w("onError: " + e.getMessage());
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            L.e(errorString);
        }
        // Set so that the next initializePlayer prepares a fresh source; until then,
        // onPositionDiscontinuity keeps recording the position.
        playerNeedsSource = true;
        // A player that has fallen behind the live window discards its resume point and is
        // prepared again at the default live position. The existing player is reused.
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            // Any other error shows an on-screen message. After 10 seconds, the poller is stopped
            // and the item finishes with true.
            UIUtils.displayScreenMessage(R.drawable.bnr_downloading, R.drawable.ic_flag, R.string.message_error_playing_broadcast, R.string.label_empty, false, getActivity(), false, R.id.mediaContentView, true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mObserver != null) {
                        mObserver.stop();
                    }
                    removeObserverAndPlayNext(true);
                }
            }, TimeUnit.SECONDS.toMillis(10));
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        if (playerNeedsSource) {
            updateResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        L.v("onPlaybackParametersChanged: playback parameters have been changed");
    }

    /**
     * Loading, repeat-mode and timeline changes need no handling; these empty methods only satisfy
     * ExoPlayer.EventListener.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }
}
