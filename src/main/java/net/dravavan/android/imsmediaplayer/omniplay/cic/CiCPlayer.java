/*
 * Builds, tracks and tears down the CiC popup windows of a PlayerActivity. initializeCiCWidgets
 * looks each widget up by ID in PlayerApp's running CiCPlayerSettings list. It either creates and
 * appends a new entry or refreshes the existing one, and builds a popup window for each through
 * createCiCPlayerPopUpWindow. dismissAllCiCWidgetPlaying, showCiCWidgetsExcept and
 * hideCiCWidgetPlayingExcept later walk that same shared list, so a widget must be initialized
 * before it can be shown, hidden or dismissed.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.cic.listeners.ICiCMediaPlay;
import net.dravavan.android.imsmediaplayer.omniplay.cic.ui.popupwindow.CiCPlayerPopUpWindow;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;

public class CiCPlayer {

    private PlayerActivity activity;

    /**
     * Constructor
     *
     * @param activity
     */
    public CiCPlayer(PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * initialize the cic widgets
     *
     * @param ciCWidgetSettingsArrayList
     */

    public ICiCMediaPlay initializeCiCWidgets(ArrayList<CiCWidgetSettings> ciCWidgetSettingsArrayList) {
        // Holds the window of the last widget that overrides master channel timing. It stays null
        // when no widget overrides.
        CiCPlayerPopUpWindow ciCPlayerPopUpWindow = null;
        // One try wraps the whole loop, so an exception on one widget stops the rest. Entries
        // already processed stay in the running list.
        try {
            for (CiCWidgetSettings ciCWidgetSettings : ciCWidgetSettingsArrayList) {
                //checking for null should be checked by caller

                L.v("ciCWidgetSettings: " + ciCWidgetSettings.getWidgetID());
                // Matching is by widget ID ignoring case, so a widget that is already running is
                // refreshed instead of added twice.
                CiCPlayerSettings ciCPlayerSettings = CiCPlayerSettings.getCiCPlayerSettingsByWidgetID(PlayerApp.getInstance().getRunningCiCPlayerSettings(), ciCWidgetSettings.getWidgetID());
                if (ciCPlayerSettings == null) {
                    // not found
                    ciCPlayerSettings = new CiCPlayerSettings(ciCWidgetSettings);

                    // Both branches create the window, but only an overriding widget's window is
                    // kept for return. Example: if A and B both override, B's window is returned;
                    // if only A overrides, A's is returned.
                    if (ciCPlayerSettings.isOverrideMasterChannelTiming()) {
                        ciCPlayerPopUpWindow = createCiCPlayerPopUpWindow(ciCPlayerSettings);
                    } else {
                        createCiCPlayerPopUpWindow(ciCPlayerSettings);
                    }
                    // Appending here lets later calls find this widget by ID, and lets the show,
                    // hide and dismiss methods reach it.
                    PlayerApp.getInstance().getRunningCiCPlayerSettings().add(ciCPlayerSettings);


                } else {
                    //update the ciCPlayerSettings  with latest info in ciCWidgetSettings but maintain the other cic player specific fields
                    ciCPlayerSettings.updateCiCWidgetSettings(ciCWidgetSettings);
                    if (ciCPlayerSettings.isOverrideMasterChannelTiming()) {
                        ciCPlayerPopUpWindow = createCiCPlayerPopUpWindow(ciCPlayerSettings);
                    } else {
                        createCiCPlayerPopUpWindow(ciCPlayerSettings);
                    }
                    //put back the refreshed ciCPlayerSettings back
                    PlayerApp.getInstance().getRunningCiCPlayerSettings().set(PlayerApp.getInstance().getRunningCiCPlayerSettings().indexOf(ciCPlayerSettings), ciCPlayerSettings);

                }
            }
        } catch (Exception e) {
            L.v("Error in creating cic player " + e.getMessage());
        }
        return ciCPlayerPopUpWindow;
    }

    /**
     * create popup window on the fly
     *
     * @param ciCPlayerSettings
     */
    private CiCPlayerPopUpWindow createCiCPlayerPopUpWindow(CiCPlayerSettings ciCPlayerSettings) {
        try {
            // The window is stored on the settings before createCiCPopUpWindow runs. The settings
            // therefore keep that reference even if the call throws and null is returned.
            CiCPlayerPopUpWindow ciCPlayerPopUpWindow = new CiCPlayerPopUpWindow(activity, ciCPlayerSettings, this);
            ciCPlayerSettings.setCiCPlayerPopUpWindow(ciCPlayerPopUpWindow);
            L.v("CiC widgets: created media plan size: " + ciCPlayerSettings.getCiCMediaPlan().size() + " isOverride: " + ciCPlayerSettings.isOverrideMasterChannelTiming());
            ciCPlayerPopUpWindow.createCiCPopUpWindow();
            return ciCPlayerPopUpWindow;
        } catch (Exception e) {
            L.v("Error in creating cic player view" + e.getMessage());
            // In initializeCiCWidgets this null can replace the window an earlier overriding
            // widget produced.
            return null;
        }

    }


    /**
     * Dismiss all the playing cic widgets
     */
    public void dismissAllCiCWidgetPlaying() {
        //1. dismiss all pop up windows
        //2. release player for that window
        if (PlayerApp.getInstance().getRunningCiCPlayerSettings().size() > 0) {

            // For each entry the popup is stopped before it is dismissed, then the ExoPlayer is
            // released, then the view is cleared.
            for (CiCPlayerSettings ciCPlayerSettings : PlayerApp.getInstance().getRunningCiCPlayerSettings()) {
                if (ciCPlayerSettings == null) continue;

                if (ciCPlayerSettings.getCiCPlayerPopUpWindow() != null) {
                    ciCPlayerSettings.getCiCPlayerPopUpWindow().stopPlay();
                    ciCPlayerSettings.getCiCPlayerPopUpWindow().dismissCiCPlayerWindow();
                }

                if (ciCPlayerSettings.getCicPlayer() != null) {
                    ciCPlayerSettings.getCicPlayer().release();
                    // Clearing the reference after release keeps a later dismiss pass from
                    // releasing the same player again.
                    ciCPlayerSettings.setCicPlayer(null);

                }

                //make outer ViewGroup invisible so that CiCBaseMedia will not see in the screen again
                //also set the CiCPlayerSettings view to null
                if (ciCPlayerSettings.getView() != null) {
                    // Cleanup runs only for a ViewGroup: the children of its first child are set
                    // to GONE, the view is dropped and CiCBaseMedia.onDestroyView is called. A
                    // view that is not a ViewGroup stays on the settings.
                    if (ciCPlayerSettings.getView() instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) ciCPlayerSettings.getView();
                        View firstChild = vg.getChildAt(0);
                        if (firstChild instanceof ViewGroup) {
                            ViewGroup outerViewGroup = (ViewGroup) firstChild;
                            int count = outerViewGroup.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View item = outerViewGroup.getChildAt(i);
                                item.setVisibility(View.GONE);
                            }
                        }
                        ciCPlayerSettings.setView(null);

                        if (ciCPlayerSettings.getCiCBaseMedia() != null) {
                            ciCPlayerSettings.getCiCBaseMedia().onDestroyView();
                        }
                    }
                }
            }
        }
    }

    /**
     * Show running cic widgets except the one that is provided
     *
     * @param widgetIDDontShow
     */
    public void showCiCWidgetsExcept(String widgetIDDontShow) {
        //show all pop up windows except the one that is provided
        if (PlayerApp.getInstance().getRunningCiCPlayerSettings().size() > 0) {
            for (CiCPlayerSettings ciCPlayerSettings : PlayerApp.getInstance().getRunningCiCPlayerSettings()) {
                if (ciCPlayerSettings == null) continue;
                // A null or empty ID acts on every widget; otherwise IDs are compared ignoring
                // case. Example: with widgets w1, W2 and w3 and the argument 'w2', only w1 and w3
                // are made visible.
                if (TextUtils.isEmpty(widgetIDDontShow) || !ciCPlayerSettings.getWidgetID().equalsIgnoreCase(widgetIDDontShow)) {
                    // Relies on each running entry having the popup window set by
                    // createCiCPlayerPopUpWindow. A null view is skipped.
                    View view = ciCPlayerSettings.getCiCPlayerPopUpWindow().getView();
                    if (view != null)
                        view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * hide cic widget playing except the specified one
     *
     * @param widgetIDDontHide
     */
    public void hideCiCWidgetPlayingExcept(String widgetIDDontHide) {
        //hide all pop up windows except the one that is provided
        if (PlayerApp.getInstance().getRunningCiCPlayerSettings().size() > 0) {
            for (CiCPlayerSettings ciCPlayerSettings : PlayerApp.getInstance().getRunningCiCPlayerSettings()) {
                if (ciCPlayerSettings == null) continue;
                // Uses the same filter as showCiCWidgetsExcept. INVISIBLE hides the view but keeps
                // its layout space, unlike the GONE used when dismissing.
                if (TextUtils.isEmpty(widgetIDDontHide) || !ciCPlayerSettings.getWidgetID().equalsIgnoreCase(widgetIDDontHide)) {
                    View view = ciCPlayerSettings.getCiCPlayerPopUpWindow().getView();
                    if (view != null)
                        view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
