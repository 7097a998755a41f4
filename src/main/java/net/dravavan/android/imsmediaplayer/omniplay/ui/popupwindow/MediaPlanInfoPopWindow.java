/*
 * showMediaPlanInfoList loads the plan, fills a summary line and a list adapter, and sets the
 * app's popup flag. It then shows a focusable full-screen PopupWindow over the activity and arms a
 * 30 s dismissal timer that every key or list touch restarts. dismissOverlay and the popup's
 * dismiss listener both clear the flag and the timer, whichever way the popup closes.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;

/**
 * Overlay listing the current media plan: the rows of MediaPlanTable, or the play queue when the
 * table gives nothing. The item playing now is highlighted. Like its sibling popups it closes on
 * Back, Menu or Escape, or after 30 seconds without a key or touch.
 */
public class MediaPlanInfoPopWindow {

    /**
     * 30 s with no key or list touch before the popup closes itself.
     */
    private static final long DISMISS_DELAY_MS = 30000;

    private final Activity activity;
    /**
     * Bound to the looper of the constructing thread, so this object must be created on a thread
     * that has one, such as the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Replaced on each show; null until the first one.
     */
    private PopupWindow popupWindow;

    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissOverlay();
        }
    };

    public MediaPlanInfoPopWindow(Activity activity) {
        this.activity = activity;
    }

    public void showMediaPlanInfoList() {
        final List<MediaInfo> plan = loadMediaPlan();
        View popupView = LayoutInflater.from(activity).inflate(R.layout.media_plan_info_popup, null);
        popupView.setBackgroundColor(Color.argb(220, 0, 0, 0));

        // Sum of item durations in ms: three items of 60000 ms give 180000, shown as 3:00.
        long total = 0;
        for (MediaInfo info : plan) {
            total += info.getDuration();
        }
        TextView summary = (TextView) popupView.findViewById(R.id.planInfoSummary);
        // An empty plan shows plan_info_empty instead of a count and a zero length.
        summary.setText(plan.isEmpty() ? activity.getString(R.string.plan_info_empty)
                : activity.getString(R.string.plan_info_summary, plan.size(), formatDuration(total)));

        MediaInfo current = PlayerApp.getInstance().getCurrentMediaInfo();
        // -1 when nothing is playing or the current item is not in the list; then no row is
        // highlighted or scrolled to.
        final int currentIndex = current == null ? -1 : plan.indexOf(current);
        ListView listView = (ListView) popupView.findViewById(R.id.planInfoList);
        listView.setAdapter(new PlanAdapter(plan, currentIndex));
        if (currentIndex >= 0) {
            listView.setSelection(currentIndex);
        }
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                restartDismissTimer();
                // Returning false leaves the touch to the list, so it still scrolls.
                return false;
            }
        });

        // Set before showing; both dismissOverlay and the dismiss listener clear it.
        PlayerApp.getInstance().setPopupWindowVisible(true);
        popupWindow = new BasePopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // Outside taps close the popup; a background drawable is set because PopupWindow needs one
        // to handle outside touches on older platforms.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lets the content view take focus in touch mode, so its key listener receives key events.
        popupView.setFocusableInTouchMode(true);
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                restartDismissTimer();
                // The popup closes on ACTION_UP only, but the DOWN of the same key is consumed
                // too.
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_ESCAPE) && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissOverlay();
                }
                // Every key reaching this listener is consumed, so none passes on to the activity
                // underneath.
                return true;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PlayerApp.getInstance().setPopupWindowVisible(false);
                // Covers closes that bypass dismissOverlay, such as an outside tap.
                mHandler.removeCallbacks(mDismissRunnable);
            }
        });
        // Anchored to the activity's decor view and centred.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        restartDismissTimer();
    }

    /**
     * Also run by the timer. When the popup is not showing, only the flag and the timer are
     * cleared.
     */
    public void dismissOverlay() {
        PlayerApp.getInstance().setPopupWindowVisible(false);
        mHandler.removeCallbacks(mDismissRunnable);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void restartDismissTimer() {
        // Removes any pending dismissal before posting, so at most one is pending.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, DISMISS_DELAY_MS);
    }

    /**
     * Rows of the plan table in their stored order; the play queue when the table is empty or
     * cannot be read.
     */
    private List<MediaInfo> loadMediaPlan() {
        List<MediaInfo> plan = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaPlanTable.CONTENT_URI, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // Each MediaInfo is built from the cursor's current row.
                plan.add(new MediaInfo(cursor));
            }
        } catch (Exception e) {
            // A failure partway through keeps the rows already read; the queue fallback applies
            // only when none were read.
            L.w("Error in reading the media plan: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (plan.isEmpty() && PlayerApp.getInstance().getMediaQueue() != null) {
            // Copied while holding the lock that PlayerApp provides for the queue.
            synchronized (PlayerApp.getInstance().getMediaQueueLock()) {
                plan.addAll(PlayerApp.getInstance().getMediaQueue());
            }
        }
        return plan;
    }

    /**
     * 3725000 ms gives "1:02:05", 125000 ms gives "2:05".
     */
    private static String formatDuration(long millis) {
        // Integer division drops the milliseconds: 59999 ms gives 0:59, and 3600000 ms switches to
        // the hour form, 1:00:00.
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class PlanAdapter extends ArrayAdapter<MediaInfo> {

        private final int currentIndex;

        PlanAdapter(List<MediaInfo> plan, int currentIndex) {
            super(activity, R.layout.media_plan_info_row, plan);
            this.currentIndex = currentIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.media_plan_info_row, parent, false);
            MediaInfo info = getItem(position);
            TextView title = (TextView) row.findViewById(R.id.planRowTitle);
            TextView details = (TextView) row.findViewById(R.id.planRowDetails);
            // Uses the file name when the item has no title.
            String name = info.getMediaTitle() != null ? info.getMediaTitle() : info.getFileName();
            title.setText(String.format(Locale.US, "%d. %s", position + 1, name));
            String type = String.valueOf(info.getMediaType());
            // An item is marked not local only when it has no local copy and is not a web or
            // network URL.
            if (!info.isExistsLocal() && !info.isWebOrNetworkURL()) {
                type += " (" + activity.getString(R.string.plan_info_not_local) + ")";
            }
            details.setText(activity.getString(R.string.plan_info_row_details,
                    info.getPlayBlockTitle() != null ? info.getPlayBlockTitle() : "", type,
                    formatDuration(info.getDuration())));
            // The background is also reset on rows that are not current, so a recycled row does
            // not keep the highlight.
            row.setBackgroundColor(position == currentIndex ? Color.argb(90, 255, 255, 255) : Color.TRANSPARENT);
            return row;
        }
    }
}
