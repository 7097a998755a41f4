/*
 * Shows a full-screen message built entirely from its argument Bundle: a background drawable, a
 * head text with an icon and an optional color, and, in the two-part layout, a description text.
 * When a reboot counter is given, a Timer ticks once a second and rewrites the head or description
 * text with the remaining count on the UI thread. When the count runs out, it asks the application
 * to reboot the device. Separately, a main-looper Handler posts a PlayMediaEvent on the
 * application bus fifteen minutes after the view is created, unless onDestroy clears it first.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerCommonUIDetails;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;

public class ScreenMessageFragment extends Fragment {

    public static final String EXTRA_KEY_BANNER_RESOURCE_ID = "EXTRA_KEY_BANNER_RESOURCE_ID";
    public static final String EXTRA_KEY_CENTER_DES_TEXT = "EXTRA_KEY_CENTER_DES_TEXT";
    public static final String EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID = "EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID";
    public static final String EXTRA_KEY_HEAD_TEXT = "EXTRA_KEY_HEAD_TEXT";
    public static final String EXTRA_KEY_DESCRIPTION_TEXT = "EXTRA_KEY_DESCRIPTION_TEXT";
    public static final String EXTRA_KEY_HEAD_TEXT_COLOR = "EXTRA_KEY_HEAD_TEXT_COLOR";
    public static final String EXTRA_KEY_IS_ONLY_HEAD_TEXT = "EXTRA_KEY_IS_ONLY_HEAD_TEXT";
    public static final String EXTRA_KEY_IS_PORTRAIT = "EXTRA_KEY_IS_PORTRAIT";
    private InfoScreenListener mInfoScreenListener;
    /**
     * The stored key string is not the same as the constant's name, so senders must use this
     * constant rather than spell out a key of their own.
     */
    public static final String EXTRA_KEY_REBOOT_COUNTER = "EXTRA_KEY_COUNTER";
    /**
     * Delay to check tidal configuration
     */
    private static final long CHECK_TIDAL_CONFIGURATION_DEALY = TimeUnit.MINUTES.toMillis(15);
    /**
     * Bound to the main looper, so the delayed bus post and the reboot request run on the UI
     * thread. onDestroy drops everything still queued on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ScreenMessageFragment() {
    }

    public static ScreenMessageFragment newInstance(final Bundle extras) {
        ScreenMessageFragment fragment = new ScreenMessageFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment created without newInstance, or with a Bundle lacking the banner key, fails
        // here. The banner resource is the only required argument.
        if (getArguments() == null || !getArguments().containsKey(EXTRA_KEY_BANNER_RESOURCE_ID)) {
            throw new IllegalArgumentException("Use " + ScreenMessageFragment.class.getSimpleName() + ".newInstance method.");
        }
        // An absent key reads as false, which selects the two-part layout with a description text.
        final boolean isOnlyHeadText = getArguments().getBoolean(EXTRA_KEY_IS_ONLY_HEAD_TEXT);
        final View rootView;
        TextView desTextV = null;

        if (isOnlyHeadText) {
            rootView = inflater.inflate(R.layout.fragment_centered_one_screen_message, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_screen_message, container, false);
        }
        // The cast compiles only because PlayerActivity is an InfoScreenListener. Any other host
        // leaves the listener null.
        if (getActivity() != null && getActivity() instanceof PlayerActivity) {
            this.setInfoScreenListener(((PlayerActivity) getActivity()));
        }
        final RelativeLayout rootLayout = (RelativeLayout) rootView.findViewById(R.id.rootLayout);
        rootView.setBackground(getResources().getDrawable(getArguments().getInt(EXTRA_KEY_BANNER_RESOURCE_ID)));

        TextView headTextV = (TextView) rootView.findViewById(R.id.headText);

        final String headText = getArguments().getString(EXTRA_KEY_HEAD_TEXT);
        headTextV.setText(headText);

        // In portrait, the icon goes in the top drawable slot and the text is centered under it.
        // Otherwise the icon sits to the left of the text. A missing icon key yields 0, which sets
        // no drawable.
        if (getArguments().getBoolean(EXTRA_KEY_IS_PORTRAIT)) {
            headTextV.setCompoundDrawablesWithIntrinsicBounds(0, getArguments().getInt(EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID), 0, 0);
            headTextV.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            headTextV.setCompoundDrawablesWithIntrinsicBounds(getArguments().getInt(EXTRA_KEY_HEAD_TEXT_LEFT_DRAWABLE_RESOURCE_ID), 0, 0, 0);
        }
        final int headTextColor = getArguments().getInt(EXTRA_KEY_HEAD_TEXT_COLOR);
        // getInt returns 0 for a missing key, so 0 means keep the layout's own color. A fully
        // transparent color therefore cannot be requested.
        if (headTextColor != 0) {
            headTextV.setTextColor(headTextColor);
        }
        // Missing key gives 0, so no countdown starts and the text stays static.
        int rebootCounter = getArguments().getInt(EXTRA_KEY_REBOOT_COUNTER);
        if (isOnlyHeadText) {
            if (rebootCounter > 0) {
                Timer timer = new Timer();
                // First tick at delay 0, then every 1000 ms. With a counter of 3, ticks show 3, 2
                // and 1, and the fourth tick, about three seconds in, triggers the reboot.
                timer.schedule(new RebootCountDownTimerTask(timer, rebootCounter, headTextV, headText), 0, 1000);
                // Sets the starting count right away, so the suffix is visible before the first
                // timer tick reaches the UI thread.
                headTextV.setText(headText + " " + getString(R.string.counter_run, String.valueOf(rebootCounter)));
            }
        } else {
            desTextV = (TextView) rootView
                    .findViewById(R.id.descriptionText);
            // Guarded because the two-part layout is not proven to contain descriptionText.
            // Without it, the description and any countdown are skipped.
            if (desTextV != null) {
                String desTextStr = getArguments().getString(EXTRA_KEY_DESCRIPTION_TEXT);
                final boolean isTextCenter = getArguments().getBoolean(EXTRA_KEY_CENTER_DES_TEXT);
                if (isTextCenter) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) desTextV.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_START);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    desTextV.setLayoutParams(params);
                    desTextV.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // With a counter, the countdown is appended to the description instead of to the
                // head text.
                if (rebootCounter > 0) {
                    Timer timer = new Timer();
                    timer.schedule(new RebootCountDownTimerTask(timer, rebootCounter, desTextV, desTextStr), 0, 1000);
                    desTextV.setText(desTextStr + " " + getString(R.string.counter_run, String.valueOf(rebootCounter)));
                } else {
                    desTextV.setText(desTextStr);
                }
            }
        }
        // The delay is 15 minutes, or 900000 ms. It fires even if the message is still showing,
        // and it stops only if onDestroy runs first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlayerApp.getInstance().getBus().post(new PlayMediaEvent());
            }
        }, CHECK_TIDAL_CONFIGURATION_DEALY);
        final View commonUIDetailsLayout = rootView.findViewById(R.id.commonUIDetailsLayout);
        // Fills the shared details area, then applies the application font to the whole root
        // layout.
        PlayerCommonUIDetails.getInstance().displayCommonUIDetails(commonUIDetailsLayout, getActivity());
        PlayerCommonUIDetails.setFont(rootLayout, PlayerApp.getInstance().getFont());
        return rootView;
    }

    public void setInfoScreenListener(final InfoScreenListener infoScreenListener) {
        this.mInfoScreenListener = infoScreenListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        // Stops work that PlayerCommonUIDetails scheduled for the details area shown by this
        // fragment.
        PlayerCommonUIDetails.getInstance().removeRunnable();
    }

    /**
     * Runs on the Timer's own thread. It touches views only through runOnUiThread, and it owns the
     * Timer so that it can cancel it when the count is exhausted.
     */
    private class RebootCountDownTimerTask extends TimerTask {
        final TextView desTextView;
        Timer countTimer;
        int countDown;
        String desText;

        RebootCountDownTimerTask(final Timer t, final int rebootTime, final TextView desTextV, final String desTextStr) {
            this.countTimer = t;
            this.countDown = rebootTime;
            this.desTextView = desTextV;
            this.desText = desTextStr;
        }

        @Override
        public void run() {
            // When the fragment is detached, the tick does nothing and the count is not
            // decremented.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (countDown > 0) {
                            // Post-decrement shows the current value, then lowers it. A tick that
                            // sees 3 displays 3 and leaves 2.
                            desTextView.setText(desText + " " + getString(R.string.counter_run, String.valueOf(countDown--)));
                        } else {
                            // The reboot is queued on the main handler, and cancelling the Timer
                            // ensures no further ticks run after the request.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerApp.getInstance().rebootDevice(false);
                                }
                            });
                            countTimer.cancel();
                        }
                    }
                });
            }
        }
    }
}
