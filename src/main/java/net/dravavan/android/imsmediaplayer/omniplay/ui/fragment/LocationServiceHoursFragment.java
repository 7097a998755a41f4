/*
 * Shows the out-of-service-hours screen and decides how the player leaves it. If a download is
 * running, or screen control is off, or no config exists, it clears the app's out-of-service flag
 * and posts a PlayMediaEvent after 15 minutes. With screen control on, a Timer counts down on
 * screen and then posts a DisableMonitorEvent carrying the configured wake-up time. onPause
 * cancels the countdown, onResume rebuilds it, and onDestroy drops any pending PlayMediaEvent.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.DisableMonitorEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerCommonUIDetails;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.DravavanApiUtil;

public class LocationServiceHoursFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView sleepingCountTextView;
    /**
     * Seconds left on the on-screen countdown; it lives on the fragment, not the task, so a
     * countdown rebuilt in onResume carries on from the value it had reached.
     */
    private int sleepCounter = 60;
    private RelativeLayout relativeLayout;
    private InfoScreenListener mInfoScreenListener;

    /**
     * Current countdown Timer; onResume replaces it because onPause cancels it.
     */
    private Timer SleepCountDownTimer;
    private SleepCountDownTimerTask sleepCountDownTimerTask;
    /**
     * Set by every onPause, even when no countdown exists; onResume also needs a live task before
     * it restarts anything.
     */
    private boolean sleepTimerPaused;
    /**
     * 15 * 1000 * 60 = 900000 ms, the delay before PlayMediaEvent is posted in the two
     * non-countdown branches.
     */
    private static final int WAKEUP_DEFAULT_TIMEINMILIS = 15*1000*60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set on entry and cleared again in both branches that schedule PlayMediaEvent, so only
        // the countdown branch leaves it set.
        PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(true);
        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        View view = inflater.inflate(R.layout.fragment_location_service_hours, container, false);

        if (getActivity() != null && getActivity() instanceof PlayerActivity)
            setInfoScreenListener((PlayerActivity) getActivity());

        final TextView downloadingTextView = (TextView) view.findViewById(R.id.downloadingText);
        sleepingCountTextView = (TextView) view.findViewById(R.id.sleepingCountText);
        downloadingTextView.setVisibility(View.GONE);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.no_service_layout);

        // Downloading takes priority over screen control: the downloading text is shown and
        // playback is requested again after 900000 ms.
        if(PlayerApp.getInstance().isDownloading()){
            downloadingTextView.setVisibility(View.VISIBLE);
            PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().getBus().post(new PlayMediaEvent());
                }
            }, WAKEUP_DEFAULT_TIMEINMILIS);
        } else if(playerConfig!=null && playerConfig.isScreenControl() && !PlayerApp.getInstance().isDownloading()){
            SleepCountDownTimer = new Timer();
            sleepCountDownTimerTask = new SleepCountDownTimerTask(SleepCountDownTimer, playerConfig.getWakeUpTimer());
            // The first tick comes 2000 ms after scheduling, then one every 1000 ms; starting from
            // 60, the text shows 60 down to 1, and the 61st tick, about 62 s in, posts the wake-up
            // event.
            SleepCountDownTimer.schedule(sleepCountDownTimerTask,2000, 1000);
        }
        else{
            PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().getBus().post(new PlayMediaEvent());
                }
            }, WAKEUP_DEFAULT_TIMEINMILIS);
        }
        // Runs in every branch; it fills the shared status area and applies the app font to the
        // no-service layout.
        PlayerCommonUIDetails.getInstance().displayCommonUIDetails(view.findViewById(R.id.commonUIDetailsLayout), getActivity());
        PlayerCommonUIDetails.setFont(relativeLayout, PlayerApp.getInstance().getFont());
        return view;
    }

    public void setInfoScreenListener(InfoScreenListener mInfoScreenListener) {
        this.mInfoScreenListener = mInfoScreenListener;
    }

    /**
     * A cancelled Timer cannot take new tasks, so onResume continues this countdown on a new
     * Timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        sleepTimerPaused = true;
        try {
            // Both calls sit in the try, so a failure is logged and onPause still completes.
            PlayerCommonUIDetails.getInstance().removeDatetimeTimer();
            cancelSleepTimer();
        } catch (Exception e) {
            L.v("Error in stopping sleep timer " + e.getMessage());
            Logging.log("Error in stopping sleep timer:" + e.getMessage(), getClass().getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null task means no countdown was started or it already finished, so nothing restarts;
        // the rebuilt task reuses the cancelled task's wakeUpTime.
        if (sleepTimerPaused && sleepCountDownTimerTask != null) {
            sleepTimerPaused = false;
            SleepCountDownTimer = new Timer();
            sleepCountDownTimerTask = new SleepCountDownTimerTask(SleepCountDownTimer, sleepCountDownTimerTask.wakeUpTime);
            SleepCountDownTimer.schedule(sleepCountDownTimerTask, 2000, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all callbacks cancels a PlayMediaEvent still pending from onCreateView; the
        // countdown Timer was already cancelled by onPause, which runs before this.
        mHandler.removeCallbacksAndMessages(null);
        PlayerCommonUIDetails.getInstance().removeRunnable();
    }

    /**
     * Cancels both the Timer and the task; either may be null when no countdown was started.
     */
    public void cancelSleepTimer() {
        if (SleepCountDownTimer != null)
            SleepCountDownTimer.cancel();
        if (sleepCountDownTimerTask != null) {
            sleepCountDownTimerTask.cancel();
        }
    }

    private class SleepCountDownTimerTask extends TimerTask {
        Timer countTimer;
        int wakeUpTime;

        SleepCountDownTimerTask(Timer countTimer, int wakeUptime) {
            this.countTimer = countTimer;
            this.wakeUpTime = wakeUptime;
        }

        /**
         * Runs on the Timer thread: it checks attachment, then moves the work to the UI thread,
         * where attachment is checked again because the fragment may detach in between.
         */
        public void run() {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded()) {
                            // The postfix decrement shows the current value and then lowers it;
                            // the counter equals 5 on one tick only, so reportMachineAttribute is
                            // called once per countdown.
                            if (sleepCounter > 0) {
                                if(sleepCounter == 5)
                                    DravavanApiUtil.reportMachineAttribute(10013, "1");
                                sleepingCountTextView.setVisibility(View.VISIBLE);
                                sleepingCountTextView.setText(getString(R.string.going_back_to_sleep_in_seconds, String.valueOf(sleepCounter--)));
                            } else {
                                sleepingCountTextView.setVisibility(View.GONE);
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // wakeUpTime is in minutes: 10 becomes 10*1*60*1000 =
                                        // 600000 ms.
                                        PlayerApp.getInstance().getBus().post(new DisableMonitorEvent(wakeUpTime*1*60*1000));
                                    }
                                });
                                cancelSleepTimer();
                                // Nulling the task stops onResume from restarting a countdown that
                                // has finished.
                                sleepCountDownTimerTask = null;
                            }
                        } else {
                            cancelSleepTimer();
                        }
                    }
                });
            } else {
                cancelSleepTimer();
            }
        }
    }
}
