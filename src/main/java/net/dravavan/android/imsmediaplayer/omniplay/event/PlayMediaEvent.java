/*
 * Event telling receivers whether the new media plan is empty and whether its update is urgent.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This event is triggered when we get new media plan
 * 
 */
public class PlayMediaEvent {

    private boolean isEmptyMediaPlan;

    private boolean isMediaPlanUpdateUrgent;

    public PlayMediaEvent() {

    }
    public PlayMediaEvent(boolean isEmptyMediaPlan,boolean isMediaPlanUpdateUrgent) {
        this.isEmptyMediaPlan=isEmptyMediaPlan;
        this.isMediaPlanUpdateUrgent=isMediaPlanUpdateUrgent;
    }
    /**
     * Delegates with urgent set to false; the no-argument form likewise leaves both flags false by
     * default.
     */
    public PlayMediaEvent(boolean isEmptyMediaPlan) {
        this(isEmptyMediaPlan, false);
    }

    public boolean isMediaPlanUpdateUrgent() {
        return isMediaPlanUpdateUrgent;
    }

    public boolean isEmptyMediaPlan() {
        return isEmptyMediaPlan;
    }
}
