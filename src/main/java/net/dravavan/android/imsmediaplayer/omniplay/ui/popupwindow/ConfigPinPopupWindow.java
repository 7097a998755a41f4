/*
 * Shows a full-screen PIN pad over an activity and calls IConfigPin once four digits matching a
 * fixed code have been entered. Digits come from hardware number keys or on-screen buttons and
 * fill the four boxes from left to right. The popup closes itself about 7 seconds after it opens
 * unless there has been input. Each digit or click sets isInteract, and the auto-dismiss tick then
 * starts a new 7 second countdown instead of closing. Flags on PlayerApp mark the popup and the
 * media info as showing, and the dismiss listener clears them.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class ConfigPinPopupWindow implements View.OnClickListener {

    private final Activity activity;
    private PopupWindow popupWindow;
    /**
     * The four PIN boxes in left-to-right order. The array is null until showConfigPinPopupWindow
     * has run.
     */
    private EditText[] pinEditTexts;
    /**
     * Set by every digit and click, and consumed by each auto-dismiss tick to choose between
     * extending the countdown and closing.
     */
    private boolean isInteract;

    public interface IConfigPin {
        void onCorrectPinFilled();
    }

    private IConfigPin iConfigPin;
    private final Handler mHandler = new Handler();

    /**
     * Auto-dismiss tick. It runs onDismiss, which either posts it again or closes the window.
     */
    private final Runnable mDismissRunnable = this::onDismiss;

    // Constructor
    public ConfigPinPopupWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback is stored before any setup. Exceptions during setup are logged and not
     * rethrown.
     */
    public void showConfigPinPopupWindow(IConfigPin iConfigPin) {
        try {
            this.iConfigPin = iConfigPin;
            PlayerApp.getInstance().setPinConfigPopupWindowShowing(true);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            PlayerApp.getInstance().setMediaInfoVisible(true);
            // Fonts are loaded from assets each time the popup is shown and stored on the app
            // singleton.
            PlayerApp.getInstance().setFontBold(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Bold.ttf"));
            PlayerApp.getInstance().setFont(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Regular.ttf"));
            PlayerApp.getInstance().setFontLight(Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans-Light.ttf"));
            LayoutInflater inflaterPupUpWindow = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflaterPupUpWindow.inflate(
                    R.layout.popup_config_pin, null, false);
            // MATCH_PARENT in both directions covers the screen, and BasePopupWindow hides the
            // navigation bar.
            popupWindow = new BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setContentView(view);
            // The window must be focusable, and its content view focusable in touch mode, for the
            // content view's key listener to receive key events.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setOnKeyListener((view1, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dismissOverlay();
                    }
                }
                return true;
            });

            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            // Darkens the background of the view
            view.setBackgroundColor(Color.argb(220, 0, 0, 0));
            // The listener clears both flags, cancels the pending tick and drops the window
            // reference, so a later dismissOverlay does not dismiss again.
            popupWindow.setOnDismissListener(() -> {
                PlayerApp.getInstance().setMediaInfoVisible(false);
                if (mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
                popupWindow = null;
                PlayerApp.getInstance().setPinConfigPopupWindowShowing(false);
            });
            // Digits are taken on key release with a repeat count of zero. Top-row and
            // numeric-keypad codes give the same digit. Returning true consumes every key,
            // including keys not matched here.
            popupWindow.getContentView().setOnKeyListener((v, keyCode, event) -> {
                if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    int keyCodeValue = event.getKeyCode();
                    switch (keyCodeValue) {
                        case KeyEvent.KEYCODE_0:
                        case KeyEvent.KEYCODE_NUMPAD_0:
                            fillPinInBox(0);
                            break;

                        case KeyEvent.KEYCODE_1:
                        case KeyEvent.KEYCODE_NUMPAD_1:
                            fillPinInBox(1);
                            break;

                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_NUMPAD_2:
                            fillPinInBox(2);
                            break;
                        case KeyEvent.KEYCODE_3:
                        case KeyEvent.KEYCODE_NUMPAD_3:
                            fillPinInBox(3);
                            break;
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_NUMPAD_4:
                            fillPinInBox(4);
                            break;
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_NUMPAD_5:
                            fillPinInBox(5);
                            break;
                        case KeyEvent.KEYCODE_6:
                        case KeyEvent.KEYCODE_NUMPAD_6:
                            fillPinInBox(6);
                            break;
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_NUMPAD_7:
                            fillPinInBox(7);
                            break;
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_NUMPAD_8:
                            fillPinInBox(8);
                            break;
                        case KeyEvent.KEYCODE_9:
                        case KeyEvent.KEYCODE_NUMPAD_9:
                            fillPinInBox(9);
                            break;
                    }
                }
                return true;
            });

            // Arms the first auto-dismiss tick 7000 ms after the popup is shown.
            mHandler.postDelayed(mDismissRunnable, 7000L);
            // A click on the root layout closes the popup. Digit and close buttons are routed
            // through onClick.
            view.findViewById(R.id.rootLayout).setOnClickListener(this);
            view.findViewById(R.id.pinBoxLayout).setOnClickListener(this);
            view.findViewById(R.id.pinBoxLayout123).setOnClickListener(this);
            view.findViewById(R.id.pinBoxLayout456).setOnClickListener(this);
            view.findViewById(R.id.pinBoxLayout789).setOnClickListener(this);
            view.findViewById(R.id.pinBoxLayout0).setOnClickListener(this);
            view.findViewById(R.id.num1).setOnClickListener(this);
            view.findViewById(R.id.num2).setOnClickListener(this);
            view.findViewById(R.id.num3).setOnClickListener(this);
            view.findViewById(R.id.num4).setOnClickListener(this);
            view.findViewById(R.id.num5).setOnClickListener(this);
            view.findViewById(R.id.num6).setOnClickListener(this);
            view.findViewById(R.id.num7).setOnClickListener(this);
            view.findViewById(R.id.num8).setOnClickListener(this);
            view.findViewById(R.id.num9).setOnClickListener(this);
            view.findViewById(R.id.num0).setOnClickListener(this);

            view.findViewById(R.id.close).setOnClickListener(this);
            if (view != null) {
                // Order is pin1 to pin4, and fillPinInBox relies on it to fill boxes left to
                // right.
                pinEditTexts = new EditText[]{
                        (EditText) view.findViewById(R.id.pin1),
                        (EditText) view.findViewById(R.id.pin2),
                        (EditText) view.findViewById(R.id.pin3),
                        (EditText) view.findViewById(R.id.pin4)
                };
            } else {
                L.v("view is null in config popup window");
                Logging.log("view is null in config popup window", getClass().getName());
            }
        } catch (Exception e) {
            L.v("Error in showing pin config popup window " + e.getMessage());
            Logging.log("Error in showing pin config popup window " + e.getMessage(), getClass().getName());
        }
    }

    /**
     * The digit goes into the first empty box, then the text of every non-empty box is joined.
     * Example: boxes 1, 2, empty, empty plus digit 5 give 1, 2, 5, empty and the string "125"; its
     * length is 3, so nothing more happens. If all four boxes are already full, the digit is
     * dropped and the same four characters are checked again.
     */
    private void fillPinInBox(int number) {
        try {
            isInteract = true;
            StringBuilder stringBuilder = new StringBuilder();
            boolean isInputNumber = false;
            for (EditText editText : pinEditTexts) {
                if (editText != null) {
                    //Fill the pin boxes
                    if (TextUtils.isEmpty(editText.getText().toString()) && !isInputNumber) {
                        editText.setText(String.valueOf(number));
                        isInputNumber = true;
                    }
                    if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())) {
                        stringBuilder.append(editText.getText().toString());
                    }
                }
            }

            // This will be called when we input 4 digit pin
            if (stringBuilder.toString().length() == 4) {
                if (stringBuilder.toString().equalsIgnoreCase("6868")) {
                    if(iConfigPin != null) {
                        // isInteract is cleared first so onDismiss closes the window instead of
                        // extending it, and the callback runs after the window is dismissed.
                        isInteract = false;
                        onDismiss();
                        iConfigPin.onCorrectPinFilled();
                    }
                } else {
                    String message = "Incorrect Pin";
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // A wrong code shows a toast, then the boxes are emptied 500 ms later, so the
                    // last digit stays visible briefly.
                    mHandler.postDelayed(() -> {
                        for (EditText editText : pinEditTexts) {
                            editText.setText("");
                        }
                    }, TimeUnit.MILLISECONDS.toMillis(500));
                }
            }
        } catch (Exception e) {
            L.v("Error in fill pin in config popup window " + e.getMessage());
            Logging.log("Error in fill pin in config popup window" + e.getMessage(), getClass().getName());
        }
    }

    /**
     * Closes the window if it is still open, which runs the dismiss listener, and hides the
     * navigation bar again on the activity's window.
     */
    public void dismissOverlay() {
        PlayerApp.getInstance().setMediaInfoVisible(false);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // After Dismissing Window
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click counts as interaction. The root and close branches clear the flag so
        // onDismiss closes the window at once.
        isInteract = true;
        if (view.getId() == R.id.rootLayout) {
            L.v("view is clicked outside of the pin box UI");
            isInteract = false;
            onDismiss();
        } else if (view.getId() == R.id.rootLayout || view.getId() == R.id.rootLayout || view.getId() == R.id.rootLayout || view.getId() == R.id.rootLayout || view.getId() == R.id.rootLayout) {
            L.v("view is clicked inside of the pin box UI");

        } else if (view.getId() == R.id.num1) {
            fillPinInBox(1);
        } else if (view.getId() == R.id.num2) {
            fillPinInBox(2);
        } else if (view.getId() == R.id.num3) {
            fillPinInBox(3);
        } else if (view.getId() == R.id.num4) {
            fillPinInBox(4);
        } else if (view.getId() == R.id.num5) {
            fillPinInBox(5);
        } else if (view.getId() == R.id.num6) {
            fillPinInBox(6);
        } else if (view.getId() == R.id.num7) {
            fillPinInBox(7);
        } else if (view.getId() == R.id.num8) {
            fillPinInBox(8);
        } else if (view.getId() == R.id.num9) {
            fillPinInBox(9);
        } else if (view.getId() == R.id.num0) {
            fillPinInBox(0);
        } else if (view.getId() == R.id.close) {
            isInteract = false;
            onDismiss();
        }
    }


    /**
     * Example: the popup opens at 0 s and a digit arrives at 3 s. The tick at 7 s sees isInteract,
     * clears it and posts the next tick for 14 s. With no further input, the window closes at 14
     * s. Direct close actions clear the flag first, so they always reach dismissOverlay.
     */
    private void onDismiss() {
        try {
            if (isInteract) {
                isInteract = false;
                mHandler.removeCallbacks(mDismissRunnable);
                mHandler.postDelayed(mDismissRunnable, 7000L);
            } else {
                dismissOverlay();
            }
        } catch (Exception e) {
            L.v("Error in dismissing pin config popup window: " + e.getMessage());
        }

    }
}
