package net.dravavan.android.imsmediaplayer.common.model;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

 /**
  * Settings for one CiC widget. The copy constructor and updateCiCWidgetSettings copy every field,
  * but the media plan list is shared by reference, not copied.
  */
 public class CiCWidgetSettings implements Serializable {

  /**
   * Keep this value unchanged so instances stored by Java serialization can still be read back.
   * Changing it makes those stored instances unreadable.
   */
  private static final long serialVersionUID = 6444346516885688275L;

  /** The CiC media plan. */
  private ArrayList<MediaInfo> cicMediaPlan;

  /** The CiC channel id. */
  private int cicChannelID;

  /** The CiC playblock id. */
  private int cicPlayblockID;

   /** widget playblock id. */
   private int widgetPlayblockID;

  /** last played index. */
  private int lastPlayedIndex;

  /** The CiC width. */
  private double cicWidth;

  /** The CiC height. */
  private double cicHeight;

  /** The CiC top. */
  private double cicTop;

  /** The CiC left. */
  private double cicLeft;

  /** The widgetId . */
  private String widgetID;

  private boolean cicUseMediaFromPlayBlock;

  /** The current scale of width of the video */
  private float cicScaleX;

  /** The current scale of height of the video */
  private float cicScaleY;

  /** The is CiC in full screen. */
  private boolean isCiCInFullScreen;

  /** CiC NRK channelID. */
  private String nrkChannelID;

  /** NRK Logo url. */
  private String nrkChannelLogoURL;

  /** is NRK Channel changed by the user. */
  private boolean isNRKChannelChangedByUser;

  /** is NRK Error. */
  private boolean isNRKError;

  /** What the CiC channel is used for. */
  private String channelFor;

   /** is CiC Playing audio file */
   private boolean isAudio;

  private boolean isStreamPaused;

  /** is urgent VGTV MediaPlan changed.*/
  private boolean isUrgentVGTVMediaPlanChanged;

  /** is CiC MediaPlan timing override.*/
  private boolean isOverrideMasterChannelTiming;

  /**
   * A fresh instance has zero numbers, false flags and null references. getCiCMediaPlan still
   * returns an empty list for it.
   */
  public CiCWidgetSettings() {
    super();
  }

  /**
   * Overwrites every field of this instance, including widgetID, with the values of cicSettings. A
   * null argument throws NullPointerException.
   */
  public void updateCiCWidgetSettings(CiCWidgetSettings cicSettings) {
    setCiCWidgetSettings(cicSettings);
  }

  /**
   * Copies every field. Both objects then point at the same media plan list, so an edit to the
   * list through either one shows in both.
   */
  public CiCWidgetSettings(CiCWidgetSettings cicSettings) {
    setCiCWidgetSettings(cicSettings);
  }

  /**
   * Every field must appear here. A field left out would keep its old value on update and its
   * default value on copy.
   */
  private void setCiCWidgetSettings(CiCWidgetSettings cicSettings) {
    this.cicMediaPlan = cicSettings.cicMediaPlan;
    this.cicChannelID = cicSettings.cicChannelID;
    this.cicPlayblockID = cicSettings.cicPlayblockID;
    this.widgetPlayblockID = cicSettings.widgetPlayblockID;
    this.lastPlayedIndex = cicSettings.lastPlayedIndex;
    this.cicWidth = cicSettings.cicWidth;
    this.cicHeight = cicSettings.cicHeight;
    this.cicTop = cicSettings.cicTop;
    this.cicLeft = cicSettings.cicLeft;
    this.widgetID = cicSettings.widgetID;
    this.cicUseMediaFromPlayBlock = cicSettings.cicUseMediaFromPlayBlock;
    this.cicScaleX = cicSettings.cicScaleX;
    this.cicScaleY = cicSettings.cicScaleY;
    this.isCiCInFullScreen = cicSettings.isCiCInFullScreen;
    this.nrkChannelID = cicSettings.nrkChannelID;
    this.nrkChannelLogoURL = cicSettings.nrkChannelLogoURL;
    this.isNRKChannelChangedByUser = cicSettings.isNRKChannelChangedByUser;
    this.isNRKError = cicSettings.isNRKError;
    this.channelFor = cicSettings.channelFor;
    this.isAudio = cicSettings.isAudio;
    this.isStreamPaused = cicSettings.isStreamPaused;
    this.isUrgentVGTVMediaPlanChanged = cicSettings.isUrgentVGTVMediaPlanChanged;
    this.isOverrideMasterChannelTiming = cicSettings.isOverrideMasterChannelTiming;
  }

  /**
   * Gets the CiC widget settings by widget id.
   *
   * @param listOfCicWidgetSettings the list of cic widget settings
   * @param currentWidgetID the current widget id
   * @return the cic widget settings by widget id
   */
  public static CiCWidgetSettings getCiCWidgetSettingsByWidgetID(
      ArrayList<CiCWidgetSettings> listOfCicWidgetSettings, final String currentWidgetID) {
    CiCWidgetSettings selectedCiCWidgetSettings = null;

    // A null list and an empty list both return null, the same result as finding no match.
    if (listOfCicWidgetSettings == null || listOfCicWidgetSettings.size() == 0) {
      return null;
    }
    // Returns the first match in list order, so later entries with the same widget id are never
    // returned. Returns null when nothing matches.
    selectedCiCWidgetSettings =
        Iterables.tryFind(
                listOfCicWidgetSettings,
                new Predicate<CiCWidgetSettings>() {
                  @Override
                  public boolean apply(@NullableDecl CiCWidgetSettings cicWidgetSettings) {
                    // Null entries never match.
                    if (cicWidgetSettings == null) {
                      return false;
                    }
                    // Each non-null entry must have a widget id, or this call throws
                    // NullPointerException. Case is ignored, so "Ab" matches "aB". A null
                    // currentWidgetID matches nothing.
                    return cicWidgetSettings
                        .getWidgetID()
                        .equalsIgnoreCase(currentWidgetID);
                  }
                })
            .orNull();
    return selectedCiCWidgetSettings;
  }

  /**
   * Never returns null. An unset plan gives a new empty list that is not stored, so items added to
   * it are lost; use setCiCMediaPlan to keep them.
   */
  public ArrayList<MediaInfo> getCiCMediaPlan() {
    return cicMediaPlan == null ? new ArrayList<MediaInfo>() : cicMediaPlan;
  }

  public void setCiCMediaPlan(ArrayList<MediaInfo> cicMediaPlan) {
    this.cicMediaPlan = cicMediaPlan;
  }

  public int getCiCChannelID() {
    return cicChannelID;
  }

  public void setCiCChannelID(int cicChannelID) {
    this.cicChannelID = cicChannelID;
  }

  public int getCiCPlayblockID() {
    return cicPlayblockID;
  }

  public void setCiCPlayblockID(int cicPlayblockID) {
    this.cicPlayblockID = cicPlayblockID;
  }

  public double getCiCWidth() {
    return cicWidth;
  }

  public void setCiCWidth(double cicWidth) {
    this.cicWidth = cicWidth;
  }

  public double getCiCHeight() {
    return cicHeight;
  }

  public void setCiCHeight(double cicHeight) {
    this.cicHeight = cicHeight;
  }

  public double getCiCTop() {
    return cicTop;
  }

  public void setCiCTop(double cicTop) {
    this.cicTop = cicTop;
  }

  public double getCiCLeft() {
    return cicLeft;
  }

  public void setCiCLeft(double cicLeft) {
    this.cicLeft = cicLeft;
  }

  public boolean isCicUseMediaFromPlayBlock() {
    return cicUseMediaFromPlayBlock;
  }

  public void setCicUseMediaFromPlayBlock(boolean cicUseMediaFromPlayBlock) {
    this.cicUseMediaFromPlayBlock = cicUseMediaFromPlayBlock;
  }

  /**
   * @return the widgetID
   */
  public String getWidgetID() {
    return widgetID;
  }

  /**
   * @param widgetID the widgetID to set
   */
  public void setWidgetID(String widgetID) {
    this.widgetID = widgetID;
  }

   /**
     * @return the lastPlayedIndex
     */
   public int getLastPlayedIndex() {
      return lastPlayedIndex;
   }

   /**
     * @param lastPlayedIndex the index to set
     */
   public void setLastPlayedIndex(int lastPlayedIndex) {
      this.lastPlayedIndex = lastPlayedIndex;
   }

    public int getWidgetPlayblockID() {
      return widgetPlayblockID;
   }

  public void setWidgetPlayblockID(int widgetPlayblockID) {
      this.widgetPlayblockID = widgetPlayblockID;
   }

  /**
   * The current scale of width of the CiC video.
   * @return cicScaleX.
   */
  public float getCicScaleX() {
    return cicScaleX;
  }

  /**
   * Sets the scale of width of the CiC video.
   * @param cicScaleX.
   */
  public void setCicScaleX(float cicScaleX) {
    this.cicScaleX = cicScaleX;
  }

  /**
   * The current scale of height of the CiC video.
   * @return cicScaleY.
   */
  public float getCicScaleY() {
    return cicScaleY;
  }

  /**
   * Sets the scale of height of the CiC video.
   * @param cicScaleY.
   */
  public void setCicScaleY(float cicScaleY) {
    this.cicScaleY = cicScaleY;
  }

   public String getNrkChannelID() {
     return nrkChannelID;
   }

   public void setNrkChannelID(String nrkChannelID) {
     this.nrkChannelID = nrkChannelID;
   }

  public boolean isCiCInFullScreen() {
      return isCiCInFullScreen;
  }

  public void setCiCInFullScreen(boolean isCiCInFullScreen) {
      this.isCiCInFullScreen = isCiCInFullScreen;
  }

  public String getNrkChannelLogoURL() {
    return nrkChannelLogoURL;
  }

  public void setNrkChannelLogoURL(String nrkChannelLogoURL) {
    this.nrkChannelLogoURL = nrkChannelLogoURL;
  }

  public boolean isNRKChannelChangedByUser() {
    return isNRKChannelChangedByUser;
  }

  public void setNRKChannelChangedByUser(boolean isNRKChannelChangedByUser) {
    this.isNRKChannelChangedByUser = isNRKChannelChangedByUser;
  }

  /**
   * Flag to identify the channel error
   */
  public boolean isNRKError() {
    return isNRKError;
  }

   /**
    * Flag to set the channel error
    */
  public void setNRKError(boolean isNRKError) {
    this.isNRKError = isNRKError;
  }

   public String getChannelFor() {
     return channelFor;
   }

   public void setChannelFor(String channelFor) {
      this.channelFor = channelFor;
  }

   /**
    * @return the isAudio
    */
   public boolean isAudio() {
      return isAudio;
   }

   /**
    * @param isAudio the isAudio to set
    */
   public void setAudio(boolean isAudio) {
      this.isAudio = isAudio;
   }

   /**
    * @return if the nrk stream is paused
    */
   public boolean isStreamPaused() {
      return isStreamPaused;
   }

   /**
    * @param isStreamPaused flag state
    */
   public void setStreamPaused(boolean isStreamPaused) {
      this.isStreamPaused = isStreamPaused;
   }

  /**
   * @return if the urgent VGTV mediaplan has been changed.
   */
  public boolean isUrgentVGTVMediaPlanChanged() {
    return isUrgentVGTVMediaPlanChanged;
  }

   /**
    * @param isUrgentVGTVMediaPlanChanged if the urgent VGTV mediaplan has been changed.
    */
   public void setUrgentVGTVMediaPlanChanged(boolean isUrgentVGTVMediaPlanChanged) {
     this.isUrgentVGTVMediaPlanChanged = isUrgentVGTVMediaPlanChanged;
   }

   /**
    * @return if the CiC mediaplan timing has been overridden
    */
   public boolean isOverrideMasterChannelTiming() {
     return isOverrideMasterChannelTiming;
   }

   /**
    * @param isOverrideMasterChannelTiming if the CiC mediaplan timing has been overridden
    */
   public void setOverrideMasterChannelTiming(boolean isOverrideMasterChannelTiming) {
    this.isOverrideMasterChannelTiming = isOverrideMasterChannelTiming;
  }
}
