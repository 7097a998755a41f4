/*
 * Shows a status message in a white box at the bottom-right corner of a RelativeLayout parent,
 * with an optional icon on the left. When the five-argument constructor gets a positive reboot
 * time, stored service hours exist and the current time falls within them, a timer ticks once per
 * second, adds a countdown to the message and, at zero, asks the app to reboot the device. The
 * three-argument constructor passes a reboot time of zero, and the four-argument one passes no
 * icon.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class NetworkStatusText extends AppCompatTextView {

    /**
     * The activity used to move countdown updates onto the UI thread; only the constructors that
     * take an Activity set it.
     */
    private Activity context;

    public NetworkStatusText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkStatusText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NetworkStatusText(Activity context, int textColor, String disconnectText) {
        this(context, textColor, disconnectText, 0);
    }

    public NetworkStatusText(Activity context, int textColor, String desText, int rebootTime) {
        this(context, textColor, desText, 0, rebootTime);
    }

    public NetworkStatusText(Activity context, int textColor, String desText, int drawableId, int rebootTime) {
        super(context);
        this.context = context;
        setPadding(10, 10, 10, 10);

        // The alignment rules are RelativeLayout ones, so they place the view only inside a
        // RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);

        setTextColor(textColor);
        setTextSize(22);
        setText(desText);
        setBackgroundColor(Color.WHITE);
        if (drawableId != 0) {
            setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            setCompoundDrawablePadding(10);
        }

        LocationServiceHours hours = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();
        // Null hours, a time outside the service hours, or a reboot time of zero or less all skip
        // the countdown.
        if (hours != null && UIUtils.isWithinServiceHours(hours) && rebootTime > 0) {
            Timer countDownTimer = new Timer();
            // A delay of 0 makes the first tick run at once, and then one runs every 1000 ms.
            countDownTimer.schedule(new RebootCountDownTimerTask(countDownTimer, rebootTime, this, desText), 0, 1000);
        }
    }

    /**
     * countDown is lowered after it is shown. A reboot time of 3 shows 3, 2 and 1 on the ticks at
     * 0, 1 and 2 seconds, and the tick at 3 seconds requests the reboot.
     */
    private class RebootCountDownTimerTask extends TimerTask {
        int countDown;
        final TextView desTextView;
        final String desText;
        final Timer countDownTimer;
        /**
         * Built when the task is created in the view's constructor, so it posts to that thread's
         * looper.
         */
        final Handler mHandler = new Handler();

        RebootCountDownTimerTask(Timer countDownTimer, int countDown, TextView desTextView, String desText) {
            this.countDownTimer = countDownTimer;
            this.countDown = countDown;
            this.desTextView = desTextView;
            this.desText = desText;
        }

        @Override
        public void run() {
            // Timer ticks run on the Timer's own background thread, so the text change and the
            // countDown update are moved onto the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (countDown > 0) {
                        desTextView.setText(desText + " " + context.getString(R.string.counter_run, String.valueOf(countDown--)));
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().rebootDevice(false);
                            }
                        });
                        // Cancelling the timer stops any further ticks after the reboot request.
                        countDownTimer.cancel();
                    }
                }
            });
        }
    }
}
