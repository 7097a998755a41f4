/*
 * Event with three constructors for separate uses: a screen design list, a list plus a
 * force-reload flag, or a pair of CiC widget flags. Any field the chosen constructor does not set
 * keeps the Java default, so the list is null and each flag is false.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ScreenDesignDTO;

/**
 * This event is triggered when we receive new screen design list 
 * 
 * 
 */
public class DisplayWidgetEvent {

    private ArrayList<ScreenDesignDTO> mScreenDesignDTOs;

    private boolean isCiCWidgetToDoDisplay;

    private boolean isForceReload;

    private boolean isEmptyCiCWidget;
    public DisplayWidgetEvent(ArrayList<ScreenDesignDTO> screenDesignDTOs) {
        mScreenDesignDTOs = screenDesignDTOs;
    }

    /**
     * This form leaves the screen design list null, so receivers must check it before use.
     */
    public DisplayWidgetEvent(boolean isCiCWidgetToDoDisplay, boolean isEmptyCiCWidget) {
        this.isCiCWidgetToDoDisplay=isCiCWidgetToDoDisplay;
        this.isEmptyCiCWidget=isEmptyCiCWidget;
    }

    public DisplayWidgetEvent(ArrayList<ScreenDesignDTO> screenDesignDTOs, boolean isForceReload) {
        mScreenDesignDTOs = screenDesignDTOs;
        this.isForceReload=isForceReload;
    }

    public ArrayList<ScreenDesignDTO> getScreenDesignDTOs() {
        return mScreenDesignDTOs;
    }

    public boolean isCiCWidgetToDoDisplay() {
        return isCiCWidgetToDoDisplay;
    }

    public boolean isEmptyCiCWidget() {
        return isEmptyCiCWidget;
    }

    public boolean isForceReload() {
        return isForceReload;
    }
}
