/*
 * Shows the data read from an NFC tag in a full-screen popup, grouped into an expandable list with
 * all groups opened. One shared instance is reused. Each display call closes any open popup,
 * stores the tag and activity, starts a 100-second auto-close timer and builds a new popup. The
 * popup closes on its close button, an outside touch or the timer, and its dismiss listener
 * removes any pending timer.
 */
package net.dravavan.android.imsmediaplayer.omniplay.doorsignnfcmodule.layouts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.aopen.CardExpandableListAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.aopen.TagInformationList;
import net.dravavan.android.imsmediaplayer.omniplay.aopen.TagWrapper;

public class NFCCardInformation {

    private static NFCCardInformation sInstance;
    /**
     * Made with no Looper argument, so it uses the looper of the thread that first calls
     * getInstance.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            NFCCardInformation.this.close();
        }
    };
    private PopupWindow popupWindow;
    private ExpandableListView expandableListView;
    private TagWrapper tagWrapper;
    private Activity activity;

    public static NFCCardInformation getInstance() {
        if (sInstance == null) sInstance = new NFCCardInformation();
        return sInstance;
    }

    public void displayCardInformation(TagWrapper tagWrapper, Activity activity) {
        // Closing the old popup first fires its dismiss listener, which removes the old timer
        // before a new one is posted.
        close();
        this.activity = activity;
        this.tagWrapper = tagWrapper;
        // 100 * 1000 ms, so the popup closes itself after 100 seconds.
        mHandler.postDelayed(mDismissRunnable, 100 * 1000);
        createPopupAndDisplay();
    }

    private void createPopupAndDisplay() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.nfc_card_information, null, true);
        //noinspection deprecation
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        // Real metrics include system bar areas, so the sizes below match the whole physical
        // screen.
        display.getRealMetrics(outMetrics);
        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setContentView(popupView);
        // These calls replace the WRAP_CONTENT and MATCH_PARENT sizes given to the constructor
        // with exact pixel sizes.
        popupWindow.setWidth(outMetrics.widthPixels);
        popupWindow.setHeight(outMetrics.heightPixels);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 20, 20);
        // The listener is set after showing, but it still runs on every later dismissal, whether
        // from close, an outside touch or the timer.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.removeCallbacks(mDismissRunnable);
            }
        });
        bindInformation(popupView);
    }

    private void bindInformation(View popupView) {
        expandableListView = popupView.findViewById(R.id.expandableListView);
        Button closeButton = popupView.findViewById(R.id.closePopup);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // With no tag or an empty list, the popup shows only its close button and an empty list.
        if (tagWrapper != null && tagWrapper.tagInformationList.size() > 0) {
            TagInformationList tagInformationList = tagWrapper.tagInformationList;
            // Group order follows the key set's order in TagInformationList.
            ArrayList<String> categoryList = new ArrayList<>(tagInformationList.keySet());
            CardExpandableListAdapter cardExpandableListAdapter = new CardExpandableListAdapter(activity, categoryList, tagInformationList);
            expandableListView.setAdapter(cardExpandableListAdapter);
            // Read once before any group opens, so it equals the number of groups and not the rows
            // the expansions add.
            int count = expandableListView.getCount();
            for (int position = 0; position < count; position++)
                expandableListView.expandGroup(position);
        }
    }

    public void close() {
        // Does nothing when no popup exists yet or it is already hidden, so the timer and close
        // button can both call it.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }
}
