/*
 * Extends the widget settings with the runtime state of one running CiC widget: its popup window,
 * view, media players, last web page, play index, media queue and offsets. Two static helpers
 * search a list of these settings. One finds an entry by widget ID, and the other checks whether
 * any entry overrides master channel timing.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils;

import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview.CiCBaseMedia;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.popupwindow.CiCPlayerPopUpWindow;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.videolan.libvlc.MediaPlayer;

public class CiCPlayerSettings extends CiCWidgetSettings {


    /**
     * These three are final and their getters return the live objects, so every caller shares and
     * changes the same index, lock and map.
     */
    private final AtomicInteger mCurrentPlayIndex = new AtomicInteger(0);
    /**
     * Exposed through getMediaQueueLock for callers to synchronize on. This class never locks it
     * itself.
     */
    private final Object mMediaQueueLock = new Object();
    private final HashMap<Long, Integer> mOffsets = new HashMap<>();

    private View view;
    private ArrayList<MediaInfo> mMediaQueue = new ArrayList<>();

    private CiCPlayerPopUpWindow ciCPlayerPopUpWindow;

    //used for controlling media play when media view is media
    private SimpleExoPlayer cicPlayer;

    //used for controlling media play when media view is vlc media
    private MediaPlayer cicVLCPlayer;

    private WebView lastWebPageView;

    private CiCBaseMedia ciCBaseMedia;


    public CiCPlayerSettings(CiCWidgetSettings ciCWidgetSettings) {
        super(ciCWidgetSettings);

    }


    /**
     * Returns the first entry whose widget ID equals widgetID ignoring case. It returns null for a
     * null or empty list or no match; null entries and null IDs never match.
     */
    public static CiCPlayerSettings getCiCPlayerSettingsByWidgetID(List<CiCPlayerSettings> mCiCPlayerSettingsList, String widgetID) {
        if (mCiCPlayerSettingsList == null || mCiCPlayerSettingsList.size() == 0)
            return null;
        return Iterables.tryFind(mCiCPlayerSettingsList, new Predicate<CiCPlayerSettings>() {
            @Override
            public boolean apply(@NullableDecl CiCPlayerSettings input) {
                if (input == null)
                    return false;
                return (input.getWidgetID() != null && input.getWidgetID().equalsIgnoreCase(widgetID));

            }
        }).orNull();


    }

    /**
     * Returns true at the first overriding entry. The list and its entries must not be null:
     * otherwise the exception is logged and false is returned, even if a later entry overrides.
     */
    public static boolean isAnyRunningCiCHasOverrideMasterChannelTiming(List<CiCPlayerSettings> mCiCPlayerSettingsList) {
        try {
            for (CiCPlayerSettings ciCPlayerSettings : mCiCPlayerSettingsList) {
                //checking for null should be checked by caller
                if (ciCPlayerSettings.isOverrideMasterChannelTiming()) {
                    return true;
                }
            }
        } catch (Exception e) {
            L.v("Error in getting unique MediaTypeID: " + e.getMessage());
        }
        return false;
    }

    public AtomicInteger getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public Object getMediaQueueLock() {
        return mMediaQueueLock;
    }

    /**
     * Returned without copying, so callers' changes are seen by everyone holding this settings
     * object. No setter replaces the list.
     */
    public ArrayList<MediaInfo> getMediaQueue() {
        return mMediaQueue;
    }

    public HashMap<Long, Integer> getOffsets() {
        return mOffsets;
    }


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public CiCPlayerPopUpWindow getCiCPlayerPopUpWindow() {
        return ciCPlayerPopUpWindow;
    }

    public void setCiCPlayerPopUpWindow(CiCPlayerPopUpWindow ciCPlayerPopUpWindow) {
        this.ciCPlayerPopUpWindow = ciCPlayerPopUpWindow;
    }

    /**
     * dismissAllCiCWidgetPlaying releases this player and then sets it back to null.
     */
    public SimpleExoPlayer getCicPlayer() {
        return cicPlayer;
    }

    public void setCicPlayer(SimpleExoPlayer cicPlayer) {
        this.cicPlayer = cicPlayer;
    }

    public MediaPlayer getCicVLCPlayer() {
        return cicVLCPlayer;
    }

    public void setCicVLCPlayer(MediaPlayer cicVLCPlayer) {
        this.cicVLCPlayer = cicVLCPlayer;
    }

    public WebView getLastWebPageView() {
        return lastWebPageView;
    }

    public void setLastWebPageView(WebView lastWebPageView) {
        this.lastWebPageView = lastWebPageView;
    }

    public CiCBaseMedia getCiCBaseMedia() {
        return ciCBaseMedia;
    }

    public void setCiCBaseMedia(CiCBaseMedia ciCBaseMedia) {
        this.ciCBaseMedia = ciCBaseMedia;
    }
}
