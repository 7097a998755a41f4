/*
 * Shows a full-screen popup for picking a regional NRK TV channel for one picture-in-picture
 * widget and for toggling that widget's full-screen and audio flags. showNRKConfigPopup inflates
 * the views and starts a background channel fetch. When the fetch finds at least one channel,
 * initConfigUI sizes the panel from the screen width, loads up to five channel logos and starts a
 * second task that puts a green or red status dot on each logo. Choosing the current channel, or
 * pressing a toggle, writes the flags into the shared CiCPlayerSettings and the stored widget
 * settings and closes the popup. Choosing a different channel runs UpdateNRKChannel, which builds
 * a one-item live media plan from the channel manifest, notifies the player window and then closes
 * the popup; a two-stage timeout closes the popup if nothing does.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelInfo;
import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelManifest;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Keeps views, computed sizes and the isAudio/isFullScreen flags in fields that both the UI-thread
 * callbacks and the three AsyncTask subclasses below read and write.
 */
@SuppressWarnings("deprecation")
public class NRKWidgetConfigPopupWindow {

    /**
     * Set to null by the dismiss listener once the popup closes, which is why UpdateNRKChannel
     * checks it before dismissing.
     */
    private PopupWindow popupWindow;
    private Activity activity;
    int width;
    int height;
    /**
     * Refilled with the current display metrics each time showNRKConfigPopup runs.
     */
    DisplayMetrics metrics = new DisplayMetrics();

    /**
     * Two-stage timeout flag: set true when the popup is shown and cleared by the first run of
     * onDismiss, so that the second run is the one that closes the popup.
     */
    private boolean isInteract;

    private DisplayImageOptions mDisplayOptions;
    private CiCPlayerSettings ciCPlayerSettings;

    /**
     * All of the sizes below are derived in initConfigUI from the real screen width, never from
     * the layout file.
     */
    private int configContainerWidth;
    private int configContainerHeight;

    private int channelImageWidth;
    private int channelImageHeight;
    private int configHeaderHeight;

    private int outerMargin;
    private int commonPadding;

    private RelativeLayout configContainer;
    private LinearLayout configHeader;
    private RelativeLayout nrkChannelContainer;
    private RelativeLayout controlLayout;

    private ImageView closePopup;
    private ImageView nrk1;
    private ImageView nrk2;
    private ImageView nrk3;
    private ImageView nrk4;
    private ImageView nrk5;

    private ImageView fullscreenControl;
    private ImageView audioControl;
    private Button saveNRKChannel;

    private TextView messageTextView;

    private MediaInfo mediaInfo;

    /**
     * Working copies of the widget flags; the toggles flip them and every save path copies them
     * back into ciCPlayerSettings and the stored widget list.
     */
    private boolean isFullScreen;
    private boolean isAudio;

    /**
     * Handler() with no argument binds to the looper of the thread that constructs this object, so
     * the timeout runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };

    /**
     * Holds the five channel views in the order nrk1 to nrk5, so list index i lines up with index
     * i of the two channel lists below.
     */
    private ArrayList<ImageView> channelImageViewList = new ArrayList<>();
    /**
     * Filled by NRKChannelRetreiver on a background thread; an ID and its logo URL are appended
     * together, so both lists stay the same length.
     */
    private List<String> nrkChannelIDs = new ArrayList<>();
    private List<String> nrkChannelLogoURLs = new ArrayList<>();

    /**
     * The audio flag is forced off when the player config names an audio device other than "1"
     * (ignoring case). With no config, or an empty audio-device value, the widget's stored audio
     * flag is used instead. Example: an audio device of "2" gives isAudio false whatever the
     * widget settings say.
     */
    public NRKWidgetConfigPopupWindow(Activity activity, CiCPlayerSettings ciCPlayerSettings) {
        this.activity = activity;
        this.ciCPlayerSettings = ciCPlayerSettings;

        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if(config!=null && !TextUtils.isEmpty(config.getAudioDevice())){
            if(!config.getAudioDevice().equalsIgnoreCase("1")) {
                isAudio=false;
            } else {
                isAudio = this.ciCPlayerSettings.isAudio();
            }
        } else {
            isAudio = this.ciCPlayerSettings.isAudio();
        }
        isFullScreen = this.ciCPlayerSettings.isCiCInFullScreen();
    }

    /**
     * Builds and shows the popup straight away, but the channel panel is only sized and made
     * visible later, when the channel fetch finishes and calls initConfigUI.
     */
    public void showNRKConfigPopup() {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        mDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false).build();

        // Arms the two-stage auto-close; the first timeout only clears this flag.
        isInteract = true;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.nrkwidget_config_popup, null);
        // MATCH_PARENT in both directions makes the popup cover the whole screen.
        popupWindow = new BasePopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setContentView(popUpView);

        messageTextView = (TextView) popUpView.findViewById(R.id.messageTextView);
        configContainer = (RelativeLayout) popUpView.findViewById(R.id.nrkConfigContainer);
        configHeader = (LinearLayout) popUpView.findViewById(R.id.nrkConfigHeader);
        closePopup = (ImageView) popUpView.findViewById(R.id.closePopup);

        nrkChannelContainer = (RelativeLayout) popUpView.findViewById(R.id.nrkChannelContainer);

        // Views are added in this order so that the indexes 0 to 4 passed by the click listeners
        // in initConfigUI line up with this list.
        nrk1 = (ImageView) popUpView.findViewById(R.id.nrk1);
        channelImageViewList.add(nrk1);
        nrk2 = (ImageView) popUpView.findViewById(R.id.nrk2);
        channelImageViewList.add(nrk2);
        nrk3 = (ImageView) popUpView.findViewById(R.id.nrk3);
        channelImageViewList.add(nrk3);
        nrk4 = (ImageView) popUpView.findViewById(R.id.nrk4);
        channelImageViewList.add(nrk4);
        nrk5 = (ImageView) popUpView.findViewById(R.id.nrk5);
        channelImageViewList.add(nrk5);

        saveNRKChannel = (Button) popUpView.findViewById(R.id.saveNRKChannel);

        controlLayout = (RelativeLayout) popUpView.findViewById(R.id.controlLayout);
        fullscreenControl = (ImageView) popUpView.findViewById(R.id.fullscreenControl);
        audioControl = (ImageView) popUpView.findViewById(R.id.audioControl);

        // get NRK channels and update UI
        NRKChannelRetreiver channelRetreiver = new NRKChannelRetreiver();
        // Runs asynchronously; its onPostExecute runs on the UI thread and either shows the
        // empty-result message or builds the grid.
        channelRetreiver.execute();


        // Back and Escape both close the popup; every other key is passed on.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    popupWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });


        // PopupWindow.setWindowLayoutType exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }

        popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);

        // Removes any pending timeout so that onDismiss can't run against a nulled popupWindow,
        // then clears the reference.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                popupWindow = null;
            }
        });
    }

    /**
     * Fetches the channel list off the UI thread and fills nrkChannelIDs and nrkChannelLogoURLs;
     * onPostExecute then hands over to initConfigUI.
     */
    private class NRKChannelRetreiver extends AsyncTask<String, Void, Void> {
        public NRKChannelRetreiver() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Update UI;
            if(nrkChannelIDs.size()==0) {
                messageTextView.setText("No channels found please try again.");
                return;
            }
            initConfigUI();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // On cancellation the message appears only when no channel was collected; otherwise
            // nothing changes.
            if(nrkChannelIDs.size()==0) {
                messageTextView.setText("No channels found please try again.");
                return;
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                ArrayList<NRKChannelInfo> nrkChannels = PlayerApp.getInstance().getNRKTVApi().getChannels();
                if(nrkChannels!=null && nrkChannels.size()>0){
                    for(NRKChannelInfo nrkChannel : nrkChannels) {
                        // Keeps only channels of type "regionalchannel" (ignoring case) that have
                        // a non-empty ID and playback data; a null type or null embedded object
                        // throws and ends the scan through the catch below.
                        if(!TextUtils.isEmpty(nrkChannel.getmID()) && nrkChannel.getType().equalsIgnoreCase("regionalchannel") && !(nrkChannel.getEmbedded().getPlayback()==null)) {
                            if(nrkChannel.getEmbedded().getPlayback().getPosters().size()>0) {
                                // Takes the item at index 1 of the first poster's channel image
                                // list; a list with fewer than two items throws, which skips this
                                // channel and every channel after it.
                                String channelLogoURL = nrkChannel.getEmbedded().getPlayback().getPosters().get(0).getChannelImage().getItems().get(1).getUrl();
                                // Both values are added only after the URL lookup succeeds, which
                                // keeps the two lists paired.
                                nrkChannelIDs.add(nrkChannel.getmID());
                                nrkChannelLogoURLs.add(channelLogoURL);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the scan but keeps the channels already added, and
                // onPostExecute shows those.
                L.d("Exception in getting NRK channels.");
            }
            return null;
        }
    }

    /**
     * Sizes every part of the panel from the screen width, binds up to five channels to the image
     * views, wires the click handlers, then starts the status check and the auto-close timer.
     */
    private void initConfigUI() {

        configContainer.setVisibility(View.VISIBLE);
        int screenSize = PlayerApp.getInstance().getRealScreenWidth();
        // Worked example for a 1920 px screen: container width is 672, height is 537 (672*0.8),
        // header height is 80 (537*0.15), outerMargin is 13 (672*0.02) and commonPadding is 26.
        configContainerWidth = (int) (screenSize*0.35);
        configContainerHeight = (int) (((double)configContainerWidth)*0.80);
        configHeaderHeight = (int) ((double)configContainerHeight*0.15);
        configContainer.getLayoutParams().width = configContainerWidth;
        configContainer.getLayoutParams().height = configContainerHeight;
        outerMargin =  (int) ((double)configContainerWidth*0.02);
        RelativeLayout.LayoutParams configHeaderParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, configHeaderHeight);
        configHeaderParams.setMargins(outerMargin,outerMargin,outerMargin,outerMargin/2);
        RelativeLayout.LayoutParams nrkChannelContainerParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        nrkChannelContainerParams.addRule(RelativeLayout.BELOW, R.id.nrkConfigHeader);
        nrkChannelContainerParams.setMargins(outerMargin,0,outerMargin,outerMargin);
        configHeader.setLayoutParams(configHeaderParams);
        nrkChannelContainer.setLayoutParams(nrkChannelContainerParams);
        commonPadding = outerMargin*2;
        configHeader.setPadding(commonPadding, commonPadding, commonPadding, commonPadding);
        nrkChannelContainer.setPadding(commonPadding, commonPadding, commonPadding, commonPadding);
        // Two columns share the width left after the margins and three paddings. With the example
        // numbers above: (672 - (26 + 78)) / 2 = 284 wide, and 284*0.32 gives 90 high.
        channelImageWidth = (configContainerWidth-(outerMargin*2 + commonPadding*3))/2;
        channelImageHeight = (int) ((double)channelImageWidth*0.32);

        // Control sizes scale with the channel tile; with a 284x90 tile the control row is 227x45
        // and each icon is 113x49.
        controlLayout.getLayoutParams().height = (int) ((double)channelImageHeight*0.5);
        controlLayout.getLayoutParams().width = (int) ((double)channelImageWidth*0.80);

        fullscreenControl.getLayoutParams().width = (int) ((double)channelImageWidth*0.40);
        fullscreenControl.getLayoutParams().height = (int) ((double)channelImageHeight*0.55);

        audioControl.getLayoutParams().width = (int) ((double)channelImageWidth*0.40);
        audioControl.getLayoutParams().height = (int) ((double)channelImageHeight*0.55);
        // Only the not-full-screen and audio-on states swap the icon here; the other states keep
        // the image the layout gives them.
        if(!isFullScreen){
            fullscreenControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrow_out));
        }
        if(isAudio) {
            audioControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio_off));
        }

        saveNRKChannel.setVisibility(View.GONE);

        // Only the first N views get a channel, where N is the channel count capped at five;
        // channels beyond the fifth are ignored. Example: three channels fill nrk1 to nrk3 and
        // hide nrk4 and nrk5.
        for(int i=0;i<channelImageViewList.size();i++) {
            if(i<nrkChannelIDs.size()) {
                setChannelLayoutRules(channelImageViewList.get(i), nrkChannelLogoURLs.get(i), nrkChannelIDs.get(i));
            } else {
                channelImageViewList.get(i).setVisibility(View.INVISIBLE);
            }
        }
        closePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Each fixed index matches the view's slot in channelImageViewList and in the two channel
        // lists.
        nrk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNRKChannel(nrk1, 0);
            }
        });
        nrk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNRKChannel(nrk2, 1);
            }
        });

        nrk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNRKChannel(nrk3, 2);
            }
        });
        nrk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNRKChannel(nrk4, 3);
            }
        });
        nrk5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNRKChannel(nrk5, 4);
            }
        });


        // Each toggle flips its flag and icon, then updateCurrentCiCSettings saves both flags and
        // closes the popup, so one tap on a toggle ends the session.
        fullscreenControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullScreen) {
                    fullscreenControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrow_out));
                    isFullScreen = false;
                } else {
                    fullscreenControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrow_in));
                    isFullScreen = true;
                }
                updateCurrentCiCSettings();
            }
        });
        audioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAudio){
                    audioControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio_on));
                    isAudio = false;
                } else {
                    audioControl.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio_off));
                    isAudio = true;
                }
                updateCurrentCiCSettings();
            }
        });


        // Started only after the grid is built, because the task reads nrkChannelIDs and the dots
        // are placed next to the sized image views.
        NRKChannelStatusRetreiver nrkStatusRetreiver = new NRKChannelStatusRetreiver();
        nrkStatusRetreiver.execute();

        // Starts the first stage of the auto-close; because onDismiss re-arms once, the popup
        // closes 60 seconds after the grid appears unless something closes it sooner.
        if (popupWindow != null) {
            mHandler.postDelayed(mDismissRunnable, 30000);
        }
    }

    /**
     * Highlights the tapped view by matching view IDs and gives every other view a black
     * background. It then either saves only the flags, when the channel ID equals the current one
     * ignoring case, or switches channel.
     */
    private void selectNRKChannel(ImageView selectedNRKChannel, int position) {
        for(ImageView imageView: channelImageViewList) {
            if(imageView.getId()==selectedNRKChannel.getId()) {
                selectedNRKChannel.setBackground(activity.getResources().getDrawable(R.drawable.nrk_sel_back));
            } else {
                imageView.setBackgroundColor(activity.getResources().getColor(R.color.black));
            }
        }

        String nrkChannelID = nrkChannelIDs.get(position);
        String nrkChannelLogoURL = nrkChannelLogoURLs.get(position);

        if(nrkChannelID!=null && nrkChannelID.equalsIgnoreCase(ciCPlayerSettings.getNrkChannelID())){
            updateCurrentCiCSettings();
        } else {
            // Hides the grid and shows the message view while UpdateNRKChannel works; the popup
            // stays open until that task's onPostExecute dismisses it.
            messageTextView.setVisibility(View.VISIBLE);
            configContainer.setVisibility(View.INVISIBLE);

            // Must be set before the task starts, because its doInBackground reads the new ID and
            // logo from ciCPlayerSettings.
            ciCPlayerSettings.setNrkChannelID(nrkChannelID);
            ciCPlayerSettings.setNrkChannelLogoURL(nrkChannelLogoURL);
            UpdateNRKChannel updateNRKChannel = new UpdateNRKChannel();
            updateNRKChannel.execute();
        }
    }


    /**
     * Rebuilds the stored widget list with every entry kept in its original order, changing the
     * flags only on the entry whose widget ID matches ignoring case. It then pushes the settings
     * to the player window and closes the popup.
     */
    private void updateCurrentCiCSettings() {
        ciCPlayerSettings.setAudio(isAudio);
        ciCPlayerSettings.setCiCInFullScreen(isFullScreen);

        ArrayList<CiCWidgetSettings> ciCWidgetSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
        ArrayList<CiCWidgetSettings> modifiedCiCWidgetSettings = new ArrayList<>();
        for(CiCWidgetSettings widgetSettings: ciCWidgetSettings) {
            if(widgetSettings.getWidgetID().equalsIgnoreCase(ciCPlayerSettings.getWidgetID())) {
                widgetSettings.setCiCInFullScreen(isFullScreen);
                widgetSettings.setAudio(isAudio);
            }
            modifiedCiCWidgetSettings.add(widgetSettings);
        }
        CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(modifiedCiCWidgetSettings);
        ciCPlayerSettings.getCiCPlayerPopUpWindow().updateCiCPlayerSettings(ciCPlayerSettings);

        popupWindow.dismiss();
    }

    /**
     * Gives the view fresh LayoutParams of the computed tile size, replacing any it had: nrk2 and
     * nrk4 align to the parent's end edge, and every view except nrk5 gets a bottom margin of
     * commonPadding.
     */
    private void setChannelLayoutRules(final ImageView channelImageView, String channelImageURL, String channelID) {
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(channelImageWidth,channelImageHeight);
        if(channelImageView.getId()==nrk2.getId() || channelImageView.getId()==nrk4.getId()){
            relParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        if(channelImageView.getId()!=nrk5.getId()){
            relParams.setMargins(0,0,0,commonPadding);
        }
        channelImageView.setLayoutParams(relParams);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false).build();

        // Visibility follows the load result: the view is shown only after its logo loads, and is
        // hidden when loading fails or is cancelled.
        ImageLoader.getInstance().displayImage(channelImageURL, channelImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                channelImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                channelImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                channelImageView.setVisibility(View.INVISIBLE);
            }
        });

        // The 2 dp padding leaves a strip around the logo where the background shows, so the
        // selection background appears as a frame.
        int configViewPadding = Utils.convertDpToPixels(activity, 2);
        channelImageView.setPadding(configViewPadding, configViewPadding, configViewPadding, configViewPadding);

        // Marks the channel that is already stored in the widget settings as selected when the
        // grid is built.
        if(channelID!=null && channelID.equalsIgnoreCase(ciCPlayerSettings.getNrkChannelID())) {
            channelImageView.setBackground(activity.getResources().getDrawable(R.drawable.nrk_sel_back));
        } else {
            channelImageView.setBackgroundColor(activity.getResources().getColor(R.color.black));
        }
    }

    /**
     * Asks for each channel's manifest on a background thread and records whether a playable
     * stream exists, then draws the status dots on the UI thread.
     */
    private class NRKChannelStatusRetreiver extends AsyncTask<String, Void, Void> {

        // whether each channel currently has a playable stream
        private ArrayList<Boolean> channelPlayable = new ArrayList<>();


        public NRKChannelStatusRetreiver() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty list means no manifest arrived, so no dots are drawn.
            if(channelPlayable!=null && channelPlayable.size()>0) {
                updateNRKChannelPlayStatusInView(channelPlayable);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // A null manifest adds no entry, so the list can end up shorter than nrkChannelIDs
                // and no longer line up with it by index.
                if(nrkChannelIDs!=null && nrkChannelIDs.size()>0) {
                    for(String nrkChannelID :nrkChannelIDs) {
                        NRKChannelManifest channelManifest = PlayerApp.getInstance().getNRKTVApi().getChannelManifest(nrkChannelID);
                        if(channelManifest!=null) {
                            // A channel counts as playable when its manifest has a playable
                            // section.
                            channelPlayable.add(channelManifest.getPlayable()!=null);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the loop with a partial list, which the size check in
                // updateNRKChannelPlayStatusInView then rejects.
                L.d("Exception in getting nrk channel status.");
            }
            return null;
        }
    }

    /**
     * Draws dots only when there is exactly one status per image view, which needs five channels
     * and five non-null manifests; in any other case it draws nothing.
     */
    private void updateNRKChannelPlayStatusInView(ArrayList<Boolean> channelPlayable) {
        try {
            if(channelPlayable.size()!=channelImageViewList.size()) return;
            for(int i=0; i<channelPlayable.size(); i++) {
                ImageView imageView = channelImageViewList.get(i);

                int drawableColor = Color.RED;
                if(channelPlayable.get(i)) {
                    drawableColor=Color.GREEN;
                }

                // Reuses the channel view's own LayoutParams object, so the overlay gets the same
                // size, alignment and margins and, being added later to the same parent, sits on
                // top of the logo.
                ImageView nrkChannelPlayStatus=new ImageView(activity);
                nrkChannelPlayStatus.setLayoutParams(imageView.getLayoutParams());

                Bitmap bitmap = Bitmap.createBitmap(channelImageWidth, channelImageHeight, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                canvas.drawColor(Color.TRANSPARENT);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(drawableColor);
                paint.setAntiAlias(true);

                // Dot placement for a 284x90 tile: the dot is 14 px, so the centre is x = 7 + 9 =
                // 16 and y = 82 - 7 = 75, with a radius of 7, near the bottom-left corner.
                int dotSize = (int) ((double)channelImageWidth*0.05);
                int xPos = (dotSize/2) + (int) ((double)channelImageWidth*0.035);
                int yPos = (int) ((double)channelImageHeight*0.92) - (dotSize/2);
                canvas.drawCircle(xPos, yPos, dotSize/2, paint);

                nrkChannelPlayStatus.setImageBitmap(bitmap);
                RelativeLayout nrkContainer = (RelativeLayout) imageView.getParent();
                // A view with no parent gets no dot, and the loop moves on.
                if(nrkContainer!=null) {
                    nrkContainer.addView(nrkChannelPlayStatus);
                }

            }

        } catch (Exception e) {
            L.d("Exception in setting nrk channel status dots");
        }
    }


    /**
     * Builds a live media plan for the newly chosen channel in the background, stores it in the
     * widget settings, then reloads the player and closes the popup.
     */
    private class UpdateNRKChannel extends AsyncTask<String, Void, Void> {

        public UpdateNRKChannel() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after the settings are stored: the player window gets the new
            // settings and is asked to recheck its media plan.
            ciCPlayerSettings.getCiCPlayerPopUpWindow().updateCiCPlayerSettings(ciCPlayerSettings);
            ciCPlayerSettings.getCiCPlayerPopUpWindow().checkMediaPlan(true, true);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Fetched on the background thread; every branch below still produces a MediaInfo, so
            // a failed fetch becomes an error entry rather than an empty plan.
            NRKChannelManifest channelManifest = PlayerApp.getInstance().getNRKTVApi().getChannelManifest(ciCPlayerSettings.getNrkChannelID());
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setFileName(ciCPlayerSettings.getNrkChannelID());
            mediaInfo.setMediaType(MediaInfo.MediaType.NRK_TV_STREAM);
            mediaInfo.setIsUseAudio(isAudio);
            // The first asset's URL is used when the manifest is playable. Otherwise the error
            // text comes from the manifest's end-user message when present, or from a default, and
            // the widget's NRK error flag is set.
            if(channelManifest!=null && channelManifest.getPlayable()!=null && channelManifest.getPlayable().getAssets().size()>0) {
                mediaInfo.setStreamURL(channelManifest.getPlayable().getAssets().get(0).getUrl());
            } else if(channelManifest!=null && channelManifest.getNonPlayable()!=null){
                if(!TextUtils.isEmpty(channelManifest.getNonPlayable().getEndUserMessage())){
                    mediaInfo.setNrkError(channelManifest.getNonPlayable().getEndUserMessage());
                } else {
                    mediaInfo.setNrkError("This channel is not available currently.");
                }
                ciCPlayerSettings.setNRKError(true);
            } else {
                mediaInfo.setNrkError("This channel is not available currently.");
                ciCPlayerSettings.setNRKError(true);
            }
            // Makes the entry playable around the clock on every day, so the plan never falls
            // outside its schedule.
            mediaInfo.setLiveStream(true);
            mediaInfo.set24_7(true);
            mediaInfo.setMonday(true);
            mediaInfo.setTuesday(true);
            mediaInfo.setWednesday(true);
            mediaInfo.setThursday(true);
            mediaInfo.setFriday(true);
            mediaInfo.setSaturday(true);
            mediaInfo.setSunday(true);
            mediaInfo.setMFFromTime(Long.valueOf(0));
            // The time window runs from 0 to 24*60*60 = 86400, a full day in seconds.
            mediaInfo.setMFToTime(Long.valueOf(24*60*60));
            // The release date is 50 years before now and the expiration date is fixed far in the
            // future, so the entry is valid for any current date.
            mediaInfo.setReleaseDate(new DateTime().minusYears(50));
            mediaInfo.setExpirationDate(DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime("1/1/2099"));

            ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
            mediaInfos.add(mediaInfo);

            // Rewrites the stored widget list the same way as updateCurrentCiCSettings, but on the
            // matching entry it also replaces the media plan, channel IDs, logo and error flag,
            // and marks the channel as user-chosen.
            ArrayList<CiCWidgetSettings> ciCWidgetSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
            ArrayList<CiCWidgetSettings> modifiedCiCWidgetSettings = new ArrayList<>();
            for(CiCWidgetSettings widgetSettings: ciCWidgetSettings) {
                if(widgetSettings.getWidgetID().equalsIgnoreCase(ciCPlayerSettings.getWidgetID())) {
                    widgetSettings.setCiCMediaPlan(mediaInfos);
                    widgetSettings.setNRKChannelChangedByUser(true);
                    widgetSettings.setNrkChannelID(ciCPlayerSettings.getNrkChannelID());
                    widgetSettings.setCiCChannelID(ciCPlayerSettings.getCiCChannelID());
                    widgetSettings.setNrkChannelLogoURL(ciCPlayerSettings.getNrkChannelLogoURL());
                    widgetSettings.setNRKError(ciCPlayerSettings.isNRKError());
                    widgetSettings.setCiCInFullScreen(isFullScreen);
                    widgetSettings.setAudio(isAudio);
                }
                modifiedCiCWidgetSettings.add(widgetSettings);
            }

            // Mirrors the new plan and flags into the in-memory settings that onPostExecute passes
            // to the player window.
            ciCPlayerSettings.setCiCMediaPlan(mediaInfos);
            ciCPlayerSettings.setAudio(isAudio);
            ciCPlayerSettings.setCiCInFullScreen(isFullScreen);

            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(modifiedCiCWidgetSettings);
            return null;
        }
    }

    /**
     * First run after the timeout only clears isInteract and re-arms the 30-second timer; the
     * second run closes the popup.
     */
    private void onDismiss() {
        if (isInteract) {
            isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 30000);
            return;
        }

        if (!isInteract) {
            popupWindow.dismiss();
        }
    }
}
