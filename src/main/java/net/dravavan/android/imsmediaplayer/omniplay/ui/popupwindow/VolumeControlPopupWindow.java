/*
 * Shows a translucent popup over a given layout for setting a volume level from 0 to 100 with a
 * circular seek bar, plus and minus buttons, a mute button and the hardware volume keys, and
 * reports each change through an OnVolumeControlListener. showVolumeControlView builds the window,
 * takes the starting level from the saved player config or from the music stream, and wires every
 * handler; the handlers share the seekbar, isMute and isInteract fields. A delayed runnable closes
 * the window once a two-second check finds no interaction. On dismissal the final level is written
 * back to the config and sent through saveVolumeOnServer, and then the listener is cleared, so it
 * must be set again before the same instance is shown again.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.CircularSeekBar;

public class VolumeControlPopupWindow {

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and
     * mDismissRunnable is posted and removed only through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runs the idle check every two seconds; see onDismiss.
     */
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            onDismiss();
        }
    };
    private final Runnable mOnSetMuteUnmuteRunnable = new Runnable() {
        @Override
        public void run() {
            onSetMuteUnmute();
        }
    };
    private int layoutWidth;
    private int layoutHeight;
    private PopupWindow popupWindow;
    private CircularSeekBar seekbar;
    private ImageView volumeButton;
    /**
     * Set by showing the popup and by every user action; onDismiss clears it, so the window closes
     * only after a full two-second check period with no action.
     */
    private boolean isInteract;
    /**
     * Mute state as shown by the button icon, flipped by the mute button and by volUp and volDown.
     */
    private boolean isMute;
    private AudioManager audioManager;
    private Activity activity;
    /**
     * Level from 0 to 100 taken when the popup opens and not changed as the seek bar moves, so the
     * up and down callbacks compare against the opening level.
     */
    private int currentVolume;
    private PlayerConfig mPlayerConfig;
    private OnVolumeControlListener mOnVolumeControlListener;

    public VolumeControlPopupWindow(Activity activity, AudioManager audioManager) {
        this.activity = activity;
        this.audioManager = audioManager;
    }

    /**
     * A null layout returns before anything is shown, although isInteract has already been set.
     */
    public void showVolumeControlView(RelativeLayout mRelativeLayout, Point absPoint, Point relPoint) {
        isInteract = true;
        if (mRelativeLayout == null) {
            return;
        }

        // Initialize the width and height of the parent view
        layoutWidth = mRelativeLayout.getWidth();
        layoutHeight = mRelativeLayout.getHeight();

        LayoutInflater layoutInflater
                = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflate the volume_control_fragment layout we created
        View popupView = layoutInflater.inflate(R.layout.volume_control_fragment, null);
        popupWindow = new BasePopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Finally show the popup window on app
        popupWindow.setContentView(popupView);
        // Sizes the window to the parent's measured width and 26 pixels less than its height,
        // replacing the wrap-content size given to the constructor.
        popupWindow.setWidth(layoutWidth);
        popupWindow.setHeight(layoutHeight - 26);
        // Focus lets the content view receive the key events handled by the listeners below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.showAtLocation(popupView, 0, absPoint.x, absPoint.y);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // set background
        popupView.setBackgroundColor(Color.argb(210, 0, 0, 0));

        // A later setOnKeyListener call in this method replaces this listener, and that later one
        // handles the back key too.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //back key pressed.
                    popupWindow.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        seekbar = (CircularSeekBar) popupView.findViewById(R.id.circular_seekbar);
        volumeButton = (ImageView) popupView.findViewById(R.id.volume_button);
        ImageView volumeUp = (ImageView) popupView.findViewById(R.id.volume_button_up);
        ImageView volumeDown = (ImageView) popupView.findViewById(R.id.volume_button_down);
        mPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // A stored level of -1 means none is saved. In that case the level comes from the music
        // stream: stream volume 7 of a maximum of 15 gives 7*100/15 = 46 after integer division.
        // Only the stored branch reads the mute preference.
        currentVolume = mPlayerConfig.getAudioLevel();

        if (currentVolume != -1) {
            if (PreferencesManager.getInstance().isAudioMute()) {
                isMute = true;
                volumeButton.setImageResource(R.drawable.ic_volume_off);
            } else {
                isMute = false;
                volumeButton.setImageResource(R.drawable.ic_volume_on);
            }
            seekbar.setProgress(currentVolume);
        } else {
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            seekbar.setProgress(currentVolume);
        }

        // Writes the starting level back at once, so a level taken from the stream is also kept in
        // the config.
        if (mPlayerConfig != null) {
            mPlayerConfig.setAudioLevel(seekbar.getProgress());
            PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
        }

        // Runs on every dismissal, whether from the back key or from the idle check. It cancels
        // the pending check so that check cannot dismiss a closed window, saves the final level
        // locally, and reports it through saveVolumeOnServer before dropping the listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                L.v("Dismiss Done");
                if (mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                if (mPlayerConfig != null) {
                    mPlayerConfig.setAudioLevel(seekbar.getProgress());
                    PlayerConfigBackFile.getInstance().setPlayerConfig(mPlayerConfig);
                }

                onSaveVolumeOnServer(seekbar.getProgress());

                if (mOnVolumeControlListener != null) {
                    mOnVolumeControlListener = null;
                }
            }
        });

        volumeUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                volUp();
            }
        });

        volumeDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                volDown();
            }
        });

        seekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                L.v("Progress:" + progress);
                isInteract = true;

                onVolumeUnmute(seekbar.getProgress());

                if (currentVolume > progress) {
                    onVolumeDown(progress);
                }
                if (currentVolume < progress) {
                    onVolumeUp(progress);
                }

                if (progress == 0) {
                    volumeButton.setImageResource(R.drawable.ic_volume_off);
                    onVolumeMute();
                } else {
                    volumeButton.setImageResource(R.drawable.ic_volume_on);
                }
            }
        });

        // Toggles on the local isMute flag, and unmuting restores the seek bar's present level,
        // not the opening one.
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInteract = true;
                if (isMute) {
                    volumeButton.setImageResource(R.drawable.ic_volume_on);
                    isMute = false;
                    onVolumeUnmute(seekbar.getProgress());
                } else {
                    volumeButton.setImageResource(R.drawable.ic_volume_off);
                    isMute = true;
                    onVolumeMute();
                }
            }
        });

        // Consumes every key, so none reaches the activity while the popup has focus. The volume
        // and mute keys act only on the first ACTION_DOWN with no repeat, so holding a key changes
        // the level by a single step.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                L.v("onKeyUp: keyCode: " + keyCode + ", event: " + event.toString());
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                            volUp();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                            volDown();
                        }
                        return true;

                    case KeyEvent.KEYCODE_VOLUME_MUTE: {
                        L.v("count:" + event.getRepeatCount());
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                            L.v("KEYCODE_VOLUME_MUTE");
                            onSetMuteUnmute();
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_BACK:
                        popupWindow.dismiss();
                        return true;
                }

                return true;
            }
        });

        // The first check comes two seconds after showing. Because isInteract was set on entry,
        // that check only re-arms, so the window stays open for at least four seconds.
        mHandler.postDelayed(mDismissRunnable, 2000);
    }

    /**
     * Lowers the level by 5 and clamps it at 0. For example, 12 becomes 7 and clears isMute, while
     * 3 becomes 0, shows the off icon and sets isMute.
     */
    private void volDown() {
        isInteract = true;
        int currentProgress = seekbar.getProgress();
        currentProgress = currentProgress - 5;
        if (currentProgress <= 0) {
            seekbar.setProgress(0);
            volumeButton.setImageResource(R.drawable.ic_volume_off);
            isMute = true;
        } else {
            isMute = false;
            seekbar.setProgress(currentProgress);
        }
    }

    /**
     * Raises the level by 5 and clamps it at 100, so 97 becomes 100. It always clears isMute and
     * shows the on icon.
     */
    private void volUp() {
        isInteract = true;
        int currentProgress = seekbar.getProgress();
        currentProgress = currentProgress + 5;
        if (currentProgress >= 100) {
            seekbar.setProgress(100);
        } else {
            seekbar.setProgress(currentProgress);
        }
        isMute = false;
        volumeButton.setImageResource(R.drawable.ic_volume_on);
    }

    /**
     * Called for the mute key. It decides from the stored mute preference rather than isMute, and
     * unmuting reports the level the popup opened with.
     */
    private void onSetMuteUnmute() {
        if (!PreferencesManager.getInstance().isAudioMute()) {
            onVolumeMute();
            volumeButton.setImageResource(R.drawable.ic_volume_off);
            isInteract = true;
        } else {
            onVolumeUnmute(currentVolume);
            volumeButton.setImageResource(R.drawable.ic_volume_on);
            isInteract = true;
        }

    }

    /**
     * These forwarding helpers do nothing when no listener is set, including after a dismissal has
     * cleared it.
     */
    private void onVolumeUp(int progress) {
        if (mOnVolumeControlListener != null) {
            mOnVolumeControlListener.onVolumeUp(progress);
        }
    }

    private void onVolumeDown(int progress) {
        if (mOnVolumeControlListener != null) {
            mOnVolumeControlListener.onVolumeDown(progress);
        }
    }

    private void onVolumeMute() {
        if (mOnVolumeControlListener != null) {
            mOnVolumeControlListener.onVolumeMute();
        }
    }

    private void onVolumeUnmute(int progress) {
        if (mOnVolumeControlListener != null) {
            mOnVolumeControlListener.onVolumeUnMute(progress);
        }
    }

    private void onSaveVolumeOnServer(int progress) {
        if (mOnVolumeControlListener != null) {
            mOnVolumeControlListener.saveVolumeOnServer(progress);
        }
    }

    public void setOnVolumeControlListener(OnVolumeControlListener onVolumeControlListener) {
        mOnVolumeControlListener = onVolumeControlListener;
    }

    /**
     * Run by mDismissRunnable. If there was an interaction since the last check, the flag is
     * cleared and another two-second check is queued; otherwise the window is dismissed, which
     * triggers the dismiss listener.
     */
    private void onDismiss() {
        if (isInteract) {
            isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 2000);
        } else if (!isInteract) {
            popupWindow.dismiss();
        }
    }

    /**
     * The int arguments are seek bar levels from 0 to 100.
     */
    public interface OnVolumeControlListener {
        void onVolumeUp(int volume);

        void onVolumeDown(int volume);

        void onVolumeMute();

        void onVolumeUnMute(int volume);

        void onVolumeSet(int volume);

        void saveVolumeOnServer(int volume);
    }
}
