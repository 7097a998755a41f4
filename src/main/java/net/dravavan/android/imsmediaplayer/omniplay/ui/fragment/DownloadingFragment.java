/*
 * Shows the screen the player displays while media plan content downloads, with an available-files
 * count, per-file progress text and a restart action. onCreateView inflates one of two layouts,
 * depending on whether an audio media plan is loading. It calls several handlers once to fill the
 * starting state, then registers the fragment on the app bus and a content observer on the media
 * plan table. Download progress events rewrite the status views. Config-cached and downloaded
 * events, and table changes debounced through a Handler, recount the files. The observer is
 * removed in onDestroyView and the bus registration in onDestroy.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Subscribe;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.ConnectionChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.HeartbeatSentEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.MachineLocationCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.WeatherDataCachedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerCommonUIDetails;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;

import org.joda.time.DateTime;

public class DownloadingFragment extends Fragment implements View.OnClickListener, MediaPlanUpdateService.IPrepareMediaPlan {

    /**
     * Holds the idle text for mDownloadTextView. onCreateView sets it first and onFileDownloaded
     * restores it after progress text has replaced it.
     */
    public static final String EXTRA_KEY_TEXT = "EXTRA_KEY_TEXT";

    private DisplayImageOptions mDisplayOptions;
    private InfoScreenListener mInfoScreenListener;
    private TextView mDownloadTextView;
    private TextView mFilesStatusTextView;
    /**
     * Copied from the player config in onCreateView and left false when there is no config. In
     * onFileDownloadProgress it puts the icon above the head text (portrait) or to its left.
     */
    private boolean isPortrait;
    /*
     * Handler
     ******************************/
    private final Handler mHandler = new Handler();
    /**
     * The observer uses mHandler, so its onChange calls are delivered on that Handler's thread.
     */
    private final MyObserver mMyObserver = new MyObserver(mHandler);
    private View view;
    /**
     * Reruns the config-cached handler, which recounts the files. MyObserver posts it with a delay
     * so that a burst of table changes leads to a single recount.
     */
    private Runnable onPlayerConfigCachedRunnable = new Runnable() {
        @Override
        public void run() {
            onPlayerConfigCached(new PlayerConfigCachedEvent());
        }
    };
    /**
     * These are assigned only in the downloading layout. With the preparing layout they stay null,
     * which is why the handlers null-check them.
     */
    private TextView headTextView, descriptionTextView,midTextView;

    /**
     * The text is stored as an argument. onCreateView and onFileDownloaded read it back, so the
     * fragment must be created here for getArguments() to be non-null.
     */
    public static DownloadingFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(EXTRA_KEY_TEXT, text);

        final DownloadingFragment fragment = new DownloadingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout mNoConfigureLinearLayout;

        // The preparing layout binds none of the text views, so the status, download, head,
        // description and mid views all stay null in that branch.
        if (PlayerApp.getInstance().isAudioMediaPlanLoading()) {

            view = inflater.inflate(R.layout.fragment_preparing_tidal, container, false);

            mNoConfigureLinearLayout = (RelativeLayout) view.findViewById(R.id.notConfiguredView);

        } else {
            view = inflater.inflate(R.layout.fragment_downloading, container, false);

            mFilesStatusTextView = (TextView) view.findViewById(R.id.filesStatusTextView);
            mDownloadTextView = (TextView) view.findViewById(R.id.downloadTextView);
            mDownloadTextView.setText(getArguments().getString(EXTRA_KEY_TEXT));

            headTextView = (TextView) view.findViewById(R.id.headText);
            descriptionTextView = (TextView) view.findViewById(R.id.descriptionText);
            midTextView = (TextView) view.findViewById(R.id.midText);
            // The mid and download texts stay hidden until the first progress event makes them
            // visible.
            midTextView.setVisibility(View.GONE);

            mDownloadTextView.setVisibility(View.GONE);

            mNoConfigureLinearLayout = (RelativeLayout) view.findViewById(R.id.notConfiguredView);

            view.findViewById(R.id.resetTextView).setOnClickListener(this);
        }

        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

        // Without a config, isPortrait keeps its previous value.
        if (playerConfig != null) {
            isPortrait = playerConfig.isPortrait();
        }

        if (getActivity() != null) {
            // notifyForDescendants is true, so changes to row URIs under the table, such as those
            // with an appended ID, also reach the observer.
            getActivity().getContentResolver().registerContentObserver(MediaPlanTable.CONTENT_URI, true, mMyObserver);
        }

        // These direct calls fill the starting state. They happen before bus registration, so any
        // event posted before that point is not delivered to this fragment.
        onPlayerConfigCached(new PlayerConfigCachedEvent());
        updateHeartbeatAndTemperatureUI();
        onMachineLocationCached(new MachineLocationCachedEvent());
        onConnectionChange(new ConnectionChangeEvent());

        PlayerApp.getInstance().getBus().register(this);

        // The common details are shown in the same layout id in both branches.
        PlayerCommonUIDetails.getInstance().displayCommonUIDetails(view.findViewById(R.id.commonUIDetailsLayout), getActivity());

        // The font is applied to notConfiguredView, which both layouts provide.
        PlayerCommonUIDetails.setFont(mNoConfigureLinearLayout, PlayerApp.getInstance().getFont());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Otto throws when the object was never registered, for example when onCreateView did
            // not run. Any such error is only logged, so destruction carries on.
            PlayerApp.getInstance().getBus().unregister(this);
        } catch (Exception ex) {
            L.v("Error in unregistering bus: " + ex.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This pairs with the registration in onCreateView and needs the activity to still be
        // attached at this point.
        getActivity().getContentResolver().unregisterContentObserver(mMyObserver);

        PlayerCommonUIDetails.getInstance().removeRunnable();
    }

    @Override
    public void onClick(View v) {
        // Only the reset view gets this listener, and only in the downloading layout.
        if (v.getId() == R.id.resetTextView) {
            showRestartDialog();
        } else {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.w("Unhandled onClick event for view id: " + v.getId());
        }
    }

    @Subscribe
    public void onPlayerConfigCached(final PlayerConfigCachedEvent event) {
        final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // Without a config, nothing is recounted. Otherwise the downloaded handler runs with a new
        // event to refresh the counts.
        if (playerConfig == null) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.w("Player config not found!");
            return;
        }

        onFileDownloaded(new FileDownloadedEvent());
    }

    @Subscribe
    public void onMachineLocationCached(final MachineLocationCachedEvent event) {
        // Bus events can arrive while the fragment is detached, and the code below needs
        // attachment for its resources and resolver.
        if (!isAdded()) {
            return;
        }

        final DbMachineLocation dbMachineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        if (dbMachineLocation == null) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.w("Machine location data not found!");
            return;
        }

        final Spannable hotelName = new SpannableString(dbMachineLocation.getLocationName());
        hotelName.setSpan(new StyleSpan(Typeface.BOLD), 0, hotelName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String address = dbMachineLocation.getAddress();
        final String zip = dbMachineLocation.getZip();
        final String city = dbMachineLocation.getCity();
        final String country = dbMachineLocation.getCountry();

        // String.format writes a null address part as the text "null".
        final Spannable location = new SpannableString(String.format("%s %s %s %s", address, zip, city, country));
        // The true flag makes the 14 a size in dip rather than pixels.
        location.setSpan(new AbsoluteSizeSpan(14, true), 0, location.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final SpannableStringBuilder machineLocation = new SpannableStringBuilder(hotelName);
        machineLocation.append('\n');
        machineLocation.append(location);
    }

    @Subscribe
    public void onWeatherDataCached(final WeatherDataCachedEvent event) {
        updateHeartbeatAndTemperatureUI();
    }

    @Subscribe
    public void onHeartbeatSent(final HeartbeatSentEvent event) {
        updateHeartbeatAndTemperatureUI();
    }

    @Subscribe
    public void onConnectionChange(final ConnectionChangeEvent event) {
        if (!isAdded()) {
            return;
        }

        final String type = NetworkUtils.getNetworkTypeName(getActivity());

        // A null network type is read as no connection and selects the not-connected label.
        final String status = getString(type == null ? R.string.label_not_connected : R.string.label_connected_to_omni);
        final String ipAddress = NetworkUtils.getIPAddress(true);
        // With no network, the type part is empty, so the string begins with a space before the IP
        // address.
        final String info = String.format("%s %s", type != null ? type.toUpperCase() : "", ipAddress);

        final SpannableStringBuilder professionalInfo = new SpannableStringBuilder();
        professionalInfo.append(status);
        professionalInfo.append("\n");
        professionalInfo.append(info);
    }

    @Subscribe
    public void onFileDownloadProgress(final FileDownloadProgressEvent event) {
        // This check comes before any view or resource access.
        if (!isAdded()) {
            return;
        }

        if (midTextView != null) {
            midTextView.setVisibility(View.VISIBLE);
        }

        if (headTextView != null) {
            headTextView.setText(getString(R.string.text_head_no_content_download));

            // Portrait puts the icon on top (second argument), otherwise it goes on the left
            // (first argument).
            if (isPortrait) {
                headTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_content, 0, 0);
            } else {
                headTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_content, 0, 0, 0);
            }
        }

        if (descriptionTextView != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_START);
            // setMargins takes pixels, so this top margin is 28 px whatever the screen density.
            params.setMargins(0, 28, 0, 0);
            descriptionTextView.setLayoutParams(params);

            descriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            descriptionTextView.setText(getString(R.string.text_content_is_being_downloaded));
        }

        if (mDownloadTextView != null) {
            mDownloadTextView.setVisibility(View.VISIBLE);

            final PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

            // Downloading file information
            final String downloadingFileName = event.getFileName();

            final String fileName;
            // Content type "A" in any case selects the media name. Any other value, a null type or
            // a missing config uses the downloading file's name.
            if (playerConfig != null
                    && playerConfig.getContentType() != null
                    && playerConfig.getContentType().equalsIgnoreCase("A")) {
                // For audio content, use media name
                fileName = event.getMediaName();
            } else {
                fileName = downloadingFileName;
            }

            // Locale.US keeps the digits ASCII and %% prints a literal percent sign, so a progress
            // of 35 ends the bracket with "35%]".
            final String fileInformation = String.format(Locale.US, "%s [%s/%s %d%%]",
                    fileName,
                    Utils.getFormattedSize(event.getDownloaded()),
                    Utils.getFormattedSize(event.getFileSize()),
                    event.getProgress());

            mDownloadTextView.setText(getString(R.string.label_downloading_s, fileInformation));
        }
    }

    @Subscribe
    public void onFileDownloaded(final FileDownloadedEvent event) {
        if (!isAdded()) {
            return;
        }

        // No recount is done while an audio plan loads, which uses the preparing layout, or while
        // the event reports CIC media downloading.
        if (PlayerApp.getInstance().isAudioMediaPlanLoading() || event.isCicMediaDownloading()) {
            return;
        }

        // Downloaded counts distinct media IDs with EXISTS_LOCAL = 1, and the total counts distinct
        // media IDs. One locally present media ID listed in two rows shows as 1 of 1.
        final int downloadedFilesCount = getDownloadedFilesCount();
        final int filesCount = getDistinctFilesCount();

        if (mFilesStatusTextView != null) {
            mFilesStatusTextView.setText(getString(R.string.label_d_of_d_available, downloadedFilesCount, filesCount));
        }

        if (mDownloadTextView != null) {
            // Puts the idle argument text back in place of the last progress line.
            mDownloadTextView.setText(getArguments().getString(EXTRA_KEY_TEXT));
        }
    }

    /**
     * The interface requires this method; it does nothing here.
     */
    @Override
    public void onLoadMediaPlanFinished() {
    }

    private class MyObserver extends ContentObserver {

        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Sends the one-argument form to the two-argument form, so both paths are debounced
            // the same way.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("onChange: " + selfChange);

            if (onPlayerConfigCachedRunnable != null) {
                net.dravavan.android.imsmediaplayer.omniplay.utils.L.v("onPlayerConfigCachedRunnable removed");
                // The pending run is removed before the new one is posted, so only the last change
                // in a quiet second starts a recount. Changes at 0, 400 and 900 ms give one
                // recount at 1900 ms.
                mHandler.removeCallbacks(onPlayerConfigCachedRunnable);
            }

            mHandler.postDelayed(onPlayerConfigCachedRunnable, TimeUnit.SECONDS.toMillis(1));
        }
    }


    private void updateHeartbeatAndTemperatureUI() {

        if (!isAdded()) {
            return;
        }

        final long lastHeartbeatInMs = PreferencesManager.getInstance().getLastHeartbeatTime();
        // A stored time of 0 or less is shown as "N/A".
        final String lastHeartbeat = lastHeartbeatInMs > 0
                ? new DateTime(lastHeartbeatInMs).toString(Constants.TIME_DATE_FORMAT)
                : "N/A";

        final String lastHeartbeatTxt = getString(R.string.label_last_heartbeat_s, lastHeartbeat);

        final int currentTemperature = getCurrentTemperature();
        // -9999 is the value getCurrentTemperature returns when there is no weather data, and it
        // selects the not-available label.
        final String currentTemperatureTxt = currentTemperature == -9999
                ? getString(R.string.label_temperature_not_available)
                : getString(R.string.label_temperature_d_c, String.valueOf(currentTemperature));

        final SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
        infoBuilder.append(lastHeartbeatTxt);
        infoBuilder.append("\n");
        infoBuilder.append(currentTemperatureTxt);
    }


    /**
     * Counts distinct media IDs over all rows. It returns 0 when the cursor is null or has no row.
     */
    private int getDistinctFilesCount() {
        final Cursor cursor = getActivity().getContentResolver()
                .query(MediaPlanTable.CONTENT_URI, new String[]{"count (DISTINCT " + MediaInfo.Columns.MEDIA_ID.getName() + ") AS count"},
                        null, null, null);

        int count = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Counts every row, duplicate media IDs included. A failed query is logged and gives 0, and
     * the finally block closes the cursor.
     */
    private int getFilesCount() {
        Cursor cursor = null;
        int count = 0;

        try {
            cursor = getActivity().getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null, null);

            count = cursor != null ? cursor.getCount() : 0;
        } catch (Exception e) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.e("Error in getting files count : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    private int getDownloadedFilesCount() {

        // Bound as the selection argument, so only rows whose EXISTS_LOCAL equals 1 are counted.
        final int isFileExist = 1;
        final Cursor cursor = getActivity().getContentResolver()
                .query(MediaPlanTable.CONTENT_URI,
                        new String[]{"count (DISTINCT " + MediaInfo.Columns.MEDIA_ID.getName() + ") AS count"},
                        MediaInfo.Columns.EXISTS_LOCAL.getName() + "=?", new String[]{String.valueOf(isFileExist)}, null);

        int count = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Sums the file-size column over all rows. It returns 0 when the cursor is null or yields no
     * row.
     */
    public long getFilesSize() {
        long size = 0;
        final Cursor cursor = getActivity().getContentResolver()
                .query(MediaPlanTable.CONTENT_URI, new String[]{"SUM(" + MediaInfo.Columns.FILE_SIZE + ")"}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                size = cursor.getLong(0);
                cursor.close();
            }
        }

        return size;
    }

    private int getCurrentTemperature() {
        final WeatherData weatherData = WeatherDataBackFile.getInstance().getWeatherData();
        if (weatherData == null) {
            net.dravavan.android.imsmediaplayer.omniplay.utils.L.w("Weather data not found.");
            // -9999 marks missing weather data for updateHeartbeatAndTemperatureUI.
            return -9999;
        }
        return weatherData.getCurrentTemperature();
    }

    private void showRestartDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_warning)
                .setMessage(R.string.message_restart_player)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when OK is pressed; cancel just closes the dialog.
                        PlayerApp.getInstance().restartPlayer(false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    public void setInfoScreenListener(final InfoScreenListener infoScreenListener) {
        // The listener is only stored here.
        mInfoScreenListener = infoScreenListener;
    }
}
