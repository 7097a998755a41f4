/*
 * Shows a full-screen feedback popup for one track where the user sets a track rating, a dance
 * rating and one defect category, then sends that feedback to the content server. showFeedbackForm
 * builds the window, wires the touch, click and remote-key handlers, and restores any feedback the
 * app already holds for the same track id. Each handler sets the shared isInteract flag, and a
 * handler-driven timer checks that flag every 30 seconds to decide whether to keep the popup open.
 * Saving goes through saveFeedback and the SaveTidalFeedback task, whose callbacks hide the
 * spinner, report the result and close the window on success.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.exception.NoConnectivityException;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackSaveRequest;
import net.dravavan.android.imsmediaplayer.common.utils.parser.DotNetDateTimeAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.adaptor.InformationErrorsAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.ClearableEditText;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.TidalFeedbackListener;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also receives selection callbacks from the defect list, so taps in the list and D-pad moves both
 * end up in informationErrorsId.
 */
public class FeedbackPopWindow implements
        InformationErrorsAdapter.InformationListListener {
    /**
     * Fixed popup size in pixels, applied after construction in place of the wrap and match sizes
     * passed to the constructor.
     */
    private static final int DEFAULT_WIDTH = 1920;
    private static final int DEFAULT_HEIGHT = 1080;
    private RatingBar trackStarsRatingBar;
    private RatingBar danceStarsRatingBar;
    private ProgressBar progressBar;

    private View selectedView;
    private TextView doneTextView;
    private InformationErrorsAdapter informationErrorsAdapter;
    private PopupWindow popupWindow;
    private long mTrackId;
    /**
     * Rating from the caller, shown on the track bar when no stored feedback exists for this
     * track.
     */
    private int mRating;
    /**
     * Index of the chosen defect category. It is 0 until the user or stored feedback picks one,
     * and D-pad moves keep it between 1 and the list size.
     */
    private int informationErrorsId = 0;
    private Activity activity;
    private Gson mGson;
    private TidalFeedbackListener mOnFeedbackListener;
    private TidalFeedbackData mTidalFeedbackData;
    /**
     * Set by nearly every user action and cleared by each timer check, so it records whether
     * anything happened in the last 30-second window.
     */
    private boolean isInteract;
    /**
     * Created on the thread that builds this object, so the dismiss runnable runs on that thread's
     * looper.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Tries to dismiss the popup after 30 seconds without interaction
            onDismiss();
        }
    };

    /**
     * The float rating is truncated, not rounded: 3.7 becomes 3.
     */
    public FeedbackPopWindow(Activity activity, float mRating,long mTrackId) {
        this.activity = activity;
        this.mRating = (int) mRating;
        this.mTrackId = mTrackId;
    }

    /**
     * Builds and shows the window, then restores stored feedback and starts the inactivity timer.
     * The restore step needs the rating bars and the list found in the inflated layout, so it must
     * come after them.
     */
    public void showFeedbackForm() {
        isInteract = true;
        mGson = new GsonBuilder().registerTypeAdapter(DateTime.class,
                new DotNetDateTimeAdapter()).create();

        // Defect categories referred to by position. informationErrorsId indexes into them, and
        // the 5 entries set the upper bound for D-pad moves.
        final List<String> infoErrorsList = new ArrayList<String>();
        infoErrorsList.add("Bad Language");
        infoErrorsList.add("Info Error");
        infoErrorsList.add("Plays too Loud");
        infoErrorsList.add("Plays too Low");
        infoErrorsList.add("Error/Low Quality");

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.feedback, null);

        popupWindow = new BasePopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(layout);
        // These fixed pixel sizes override the layout params given when the window was created.
        popupWindow.setWidth(DEFAULT_WIDTH);
        popupWindow.setHeight(DEFAULT_HEIGHT);
        // Giving focus to the window and making the content view focusable in touch mode lets the
        // content view receive key events, which the Back and D-pad handling below relies on.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        // An alpha of 210 out of 255 darkens whatever lies behind the form while leaving it
        // faintly visible.
        layout.setBackgroundColor(Color.argb(210, 0, 0, 0));


        ViewGroup parentView = (ViewGroup) layout.findViewById(R.id.root);
        trackStarsRatingBar = (RatingBar) layout.findViewById(R.id.track_star);

        danceStarsRatingBar = (RatingBar) layout.findViewById(R.id.dance_star);
        final ListView info_errorsListView = (ListView) layout.findViewById(R.id.info_errors);
        ClearableEditText fb_text = (ClearableEditText) layout.findViewById(R.id.facebook_text);
        doneTextView = (TextView) layout.findViewById(R.id.done);
        TextView cancelTextView = (TextView) layout.findViewById(R.id.close);
        progressBar = (ProgressBar) layout.findViewById(R.id.loading);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        trackStarsRatingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isInteract = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Maps the touch position to whole stars instead of using the bar's own
                    // fractional handling. On a 500-pixel-wide bar, a release at x=230 gives
                    // 230/500*5 = 2.3, which truncates to 2, plus 1, for 3 stars. Returning true
                    // consumes every event, so the bar never applies its default drag behaviour.
                    int value = (int) ((event.getX() / trackStarsRatingBar
                            .getWidth()) * 5) + 1;
                    trackStarsRatingBar.setRating(value);
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;

            }
        });
        danceStarsRatingBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                isInteract = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Uses the same position-to-stars mapping as the track bar.
                    int value = (int) ((event.getX() / danceStarsRatingBar
                            .getWidth()) * 5) + 1;
                    danceStarsRatingBar.setRating(value);
                    v.setPressed(false);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                }
                return true;
            }
        });
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInteract = true;
                saveFeedback();
            }
        });
        // Removing pending runs stops the inactivity timer whenever the window closes, whatever
        // closed it, so onDismiss never runs for a closed popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mDismissRunnable);
                }
            }
        });
        // Every key is consumed and counts as interaction. Only the first key-up of a press acts,
        // so holding a key does not repeat saves or list moves.
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                L.v("onKeyUp: keyCode: "+keyCode+", event: "+event.toString());

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        popupWindow.dismiss();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Acting only on the key-up of a non-repeated press gives one save per
                        // click of the center button.
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                            saveFeedback();
                        }
                        isInteract = true;
                        return true;

                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        isInteract = true;
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                            // Stops at the last category: with 5 entries and informationErrorsId
                            // at 5, further presses do nothing. From 0, the first press moves to
                            // 1.
                            if (informationErrorsId == infoErrorsList.size())
                                return true;

                            if (informationErrorsAdapter != null) {
                                // A fresh adapter is built with the new index and reattached, then
                                // the list scrolls to that position. The null check only skips the
                                // move if no adapter exists yet.
                                informationErrorsId++;
                                informationErrorsAdapter = new InformationErrorsAdapter(
                                        activity,
                                        R.layout.info_error_list_row,
                                        infoErrorsList, informationErrorsId);
                                informationErrorsAdapter
                                        .setOnInformationListListener(FeedbackPopWindow.this);
                                info_errorsListView.setAdapter(informationErrorsAdapter);
                                info_errorsListView.setSelection(informationErrorsId);
                            }
                        }
                        return true;

                    case KeyEvent.KEYCODE_DPAD_UP:
                        isInteract = true;
                        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                            // Stops at 1, so once a category is chosen, the D-pad alone cannot
                            // move the index back to 0.
                            if (informationErrorsId <= 1)
                                return true;

                            if (informationErrorsAdapter != null) {
                                informationErrorsId--;
                                informationErrorsAdapter = new InformationErrorsAdapter(
                                        activity,
                                        R.layout.info_error_list_row,
                                        infoErrorsList, informationErrorsId);
                                informationErrorsAdapter
                                        .setOnInformationListListener(FeedbackPopWindow.this);
                                info_errorsListView.setAdapter(informationErrorsAdapter);
                                info_errorsListView.setSelection(informationErrorsId);
                            }
                        }
                        return true;
                }
                isInteract = true;
                return true;
            }
        });


        // Starts the list with an index of -1, before any stored feedback is restored.
        informationErrorsAdapter = new InformationErrorsAdapter(activity,
                R.layout.info_error_list_row, infoErrorsList, -1);
        informationErrorsAdapter.setOnInformationListListener(this);
        info_errorsListView.setAdapter(informationErrorsAdapter);


        // Applies the app's light font to every text view under the root.
        setFont(parentView, PlayerApp.getInstance().getFontLight());

        // Searches the stored feedback by track id. If the list is null, the caller's rating is
        // shown. If an entry matches, its track, dance and defect values replace the defaults and
        // the loop stops; entries before the match set the caller's rating along the way. With an
        // empty list nothing is set, and the bars keep their layout values.
        ArrayList<TidalFeedbackData> tidalFeedbackDatas = PlayerApp.getInstance().getTidalFeedbackDatas();
        if (tidalFeedbackDatas == null) {
            trackStarsRatingBar.setRating(mRating);
        } else {
            isInteract = true;
            for (int i = 0; i < tidalFeedbackDatas.size(); i++) {
                // Each refID must parse as a long; a non-numeric value throws
                // NumberFormatException here.
                long refId = Long.parseLong(tidalFeedbackDatas.get(i).getRefID());
                if (refId == mTrackId) {
                    mTidalFeedbackData = tidalFeedbackDatas.get(i);
                    trackStarsRatingBar.setRating(mTidalFeedbackData.getRating());
                    danceStarsRatingBar.setRating(mTidalFeedbackData.getDanceRating());
                    informationErrorsId = mTidalFeedbackData.getDefectNumber();

                    informationErrorsAdapter = new InformationErrorsAdapter(activity,
                            R.layout.info_error_list_row, infoErrorsList, mTidalFeedbackData.getDefectNumber());
                    informationErrorsAdapter.setOnInformationListListener(this);
                    info_errorsListView.setAdapter(informationErrorsAdapter);
                    // Stop here so later entries don't reset the stored rating
                    break;
                } else
                    trackStarsRatingBar.setRating(mRating);
            }
        }
        // The first timer check comes 30 seconds after opening. Since isInteract was set above,
        // that check only clears the flag and reposts, so the popup stays open for at least 60
        // seconds.
        mHandler.postDelayed(mDismissRunnable, 30000);
    }

    /**
     * Collects the current bar values and defect index into a record and starts the upload task.
     * The bars' float ratings are truncated to ints.
     */
    private void saveFeedback() {
        // Falls back to an empty user name when the player config or its licence user name is
        // missing.
        String userName = "";
        final PlayerConfig playerConfig = PlayerConfigBackFile
                .getInstance().getPlayerConfig();
        if (playerConfig != null && playerConfig.getLicenceUserName() != null) {
            userName = playerConfig.getLicenceUserName();
        }
        isInteract = true;
        TidalFeedbackData tidalFeedbackData;
        // If feedback for this track was loaded, its previous rating, dance and defect values
        // carry into the new record; otherwise those three are sent as 0.
        if (mTidalFeedbackData != null) {
            tidalFeedbackData = new TidalFeedbackData(0, (int) mTrackId, (int) trackStarsRatingBar.getRating(),
                    (int) danceStarsRatingBar.getRating(), informationErrorsId,
                    new DateTime(System.currentTimeMillis()),
                    mTidalFeedbackData.getPreviousRating(), mTidalFeedbackData.getPreviousDance(), mTidalFeedbackData.getPreviousDefect(),
                    0, "TIDAL", String.valueOf(mTrackId), "TIDAL", userName);
        } else {
            tidalFeedbackData = new TidalFeedbackData(0, (int) mTrackId, (int) trackStarsRatingBar.getRating(),
                    (int) danceStarsRatingBar.getRating(), informationErrorsId,
                    new DateTime(System.currentTimeMillis()),
                    0, 0, 0,
                    0, "TIDAL", String.valueOf(mTrackId), "TIDAL", userName);
        }
        new SaveTidalFeedback(tidalFeedbackData).execute();
    }

    /**
     * Walks the view tree depth first. Any TextView subclass, Button and EditText included, gets
     * the font; other non-group views are left as they are.
     */
    public void setFont(ViewGroup mContainer, Typeface mFont) {
        final int mCount = mContainer.getChildCount();

        // Loop through all of the children.
        for (int i = 0; i < mCount; ++i) {
            final View mChild = mContainer.getChildAt(i);
            if (mChild instanceof TextView) {
                // Set the font if it is a TextView.
                ((TextView) mChild).setTypeface(mFont);
            } else if (mChild instanceof ViewGroup) {
                // Recursively attempt another ViewGroup.
                setFont((ViewGroup) mChild, mFont);
            }
        }
    }

    /**
     * Passes the saved track rating to the listener, if one is set, so the caller can update its
     * local popularity value.
     */
    private void onupdatePopularityInlocal(int rating) {
        isInteract = true;

        if (mOnFeedbackListener != null) {
            mOnFeedbackListener.updatePopularityInlocal(rating);
        }
    }

    public void setOnFeedbackListener(TidalFeedbackListener mOnFeedbackListener) {
        isInteract = true;
        this.mOnFeedbackListener = mOnFeedbackListener;
    }

    /**
     * The adapter reports the index picked in the list, and it becomes the defect sent on the next
     * save.
     */
    @Override
    public void itemSelected(int value) {
        isInteract = true;
        informationErrorsId = value;
    }

    @Override
    public void itemUnSelected(int value) {
        isInteract = true;
        informationErrorsId = value;
    }

    /**
     * Shows the given message, unless the Retrofit error was caused by NoConnectivityException;
     * then the connection message is shown instead.
     */
    private void showToast(RetrofitError error, int messageId) {
        int messageText = messageId;
        if (error.getCause() instanceof NoConnectivityException) {
            messageText = R.string.message_check_internet_connection;
        }
        Toast.makeText(activity,
                activity.getResources().getString(messageText),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * One task per save. onPreExecute shows the spinner and disables Done, so no other save can
     * start until a callback enables it again.
     */
    private class SaveTidalFeedback extends AsyncTask<Void, Void, Void> {
        private TidalFeedbackData tidalFeedbackData;

        private SaveTidalFeedback(TidalFeedbackData tidalFeedbackData) {
            this.tidalFeedbackData = tidalFeedbackData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isInteract = true;
            progressBar.setVisibility(ProgressBar.VISIBLE);
            doneTextView.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isInteract = true;
            TidalFeedbackSaveRequest tidalFeedbackSaveRequest = new TidalFeedbackSaveRequest(tidalFeedbackData);
            PlayerApp.getInstance().getImsContentServer().saveTidalFeedback(tidalFeedbackSaveRequest, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    // On success the listener gets the saved rating, the user sees a confirmation,
                    // and the popup closes, which also stops the inactivity timer through the
                    // dismiss listener.
                    L.v("success");
                    isInteract = true;
                    onupdatePopularityInlocal(tidalFeedbackData.getRating());
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.message_success_saving_feedback),
                            Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    popupWindow.dismiss();
                    isInteract = true;
                    doneTextView.setEnabled(true);
                }

                @Override
                public void failure(RetrofitError e) {
                    // On failure the form stays open with Done enabled again, so the user can
                    // retry.
                    isInteract = true;
                    doneTextView.setEnabled(true);
                    progressBar.setVisibility(ProgressBar.INVISIBLE);
                    showToast(e, R.string.message_error_saving_feedback);
                    L.w("saveTidalFeedback: "+e.getMessage(), e);
                }
            });
            return null;
        }
    }

    /**
     * Timer check. If anything happened since the last check, it clears the flag and waits another
     * 30 seconds; otherwise it closes the popup. For example, a tap at 10 seconds is seen by the
     * 30-second check, and with no further input the 60-second check dismisses the popup.
     */
    private void onDismiss() {
        if (isInteract) {
            isInteract = false;
            mHandler.postDelayed(mDismissRunnable, 30000);
        } else {
            if (!isInteract) {
                popupWindow.dismiss();
            }
        }
    }
}
