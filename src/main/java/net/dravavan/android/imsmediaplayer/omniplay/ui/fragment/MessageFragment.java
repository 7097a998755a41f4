/*
 * Shows a full-screen text message with the machine and channel names while cycling the layout's
 * background colour. The text comes from the arguments set by newInstance, and onCreateView throws
 * if they are missing. After creation it posts a PlayMediaEvent after 15 minutes and starts a
 * Timer whose task starts a 120000 ms background colour animation every 120000 ms. onDestroyView
 * removes the pending event and cancels the Timer.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;

public class MessageFragment extends Fragment {

    private static final String EXTRA_KEY_MESSAGE_INFO = "EXTRA_KEY_MESSAGE_INFO";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * TimeUnit.MINUTES.toMillis(15) = 900000 ms before PlayMediaEvent is posted.
     */
    private static final long CHECK_TIDAL_CONFIGURATION_DEALY = TimeUnit.MINUTES.toMillis(15);
    private RelativeLayout relativeLayout;
    private InfoScreenListener mInfoScreenListener;
    private View view;
    /**
     * Created in onCreateView and cancelled in onDestroyView; each new view gets a new Timer
     * because a cancelled one cannot be rescheduled.
     */
    private Timer mTimer;

    /**
     * The only way to supply the message; onCreateView rejects a fragment built without these
     * arguments.
     */
    public static MessageFragment newInstance(String messageInfo) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_KEY_MESSAGE_INFO, messageInfo);

        MessageFragment contentFragment = new MessageFragment();
        contentFragment.setArguments(arguments);

        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);

        if (getActivity() != null && getActivity() instanceof PlayerActivity)
            setInfoScreenListener((PlayerActivity) getActivity());

        if (getArguments() == null || !getArguments().containsKey(EXTRA_KEY_MESSAGE_INFO)) {
            throw new IllegalArgumentException("Use " + MessageFragment.class.getSimpleName() + ".newInstance method.");
        }

        TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
        TextView playerNameTextView = (TextView) view.findViewById(R.id.player_name);
        TextView channelNameTextView = (TextView) view.findViewById(R.id.channel_name);

        // The player-name line is filled only when a location record exists; otherwise it keeps
        // the layout's text.
        if (MachineDbLocationBackFile.getInstance().getDbMachineLocation() != null) {
            playerNameTextView.setText(PreferencesManager.getInstance().getMachineName() + " / " + MachineDbLocationBackFile.getInstance().getDbMachineLocation().getLocationName());

        }

        playerNameTextView.setTypeface(PlayerApp.getInstance().getFont());

        channelNameTextView.setText(PlayerConfigBackFile.getInstance().getPlayerConfig().getChannelName());
        channelNameTextView.setTypeface(PlayerApp.getInstance().getFont());

        msgTextView.setTypeface(PlayerApp.getInstance().getFont());
        msgTextView.setText(getArguments().get(EXTRA_KEY_MESSAGE_INFO).toString());
        relativeLayout = (RelativeLayout) view.findViewById(R.id.msg_layout);

        // After 900000 ms playback is requested again whatever the message shows; onDestroyView
        // removes the request if the view goes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerApp.getInstance().getBus().post(new PlayMediaEvent());
            }
        }, CHECK_TIDAL_CONFIGURATION_DEALY);
        mTimer = new Timer();
        // No initial delay, so the first animation starts at once; the period and the animation
        // length are both 120000 ms, so each new animation starts as the previous one ends.
        mTimer.schedule(new MyTimer(), 0, 120000);

        return view;
    }

    private class MyTimer extends TimerTask {
        ArrayList<String> arrayList;
        String startColor;
        String endColor = null;

        /**
         * Runs on the Timer thread, so it checks attachment and starts the animator on the UI
         * thread.
         */
        public void run() {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random r = new Random();
                        // Animates the layout's backgroundColor through six values, with
                        // ArgbEvaluator blending between neighbours; the first and last are both
                        // #000000, so back-to-back runs join without a jump.
                        ObjectAnimator anim = ObjectAnimator.ofObject(relativeLayout, "backgroundColor",
                                                                      new ArgbEvaluator(),
                                                                      Color.parseColor("#000000"),
                                                                      Color.parseColor("#944004"),
                                                                      Color.parseColor("#0E5904"),
                                                                      Color.parseColor("#062E7D"),
                                                                      Color.parseColor("#69041B"),
                                                                      Color.parseColor("#000000"));
                        anim.setDuration(120000);
                        anim.start();
                    }
                });

            }

        }
    }

    public void setInfoScreenListener(InfoScreenListener mInfoScreenListener) {
        this.mInfoScreenListener = mInfoScreenListener;
    }


    @Override
    public void onDestroyView() {
        // Removes the pending PlayMediaEvent and stops the colour Timer before the view goes,
        // since the timer task animates this view's layout.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }
}
