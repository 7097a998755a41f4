/*
 * Shows the fragment_downloading layout with the shared status details and the app font, and
 * clears the status details' runnable when the fragment is destroyed. It takes no arguments, so
 * newInstance only constructs it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerCommonUIDetails;
import net.dravavan.android.imsmediaplayer.omniplay.ui.listener.InfoScreenListener;

public class MoveToProdFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InfoScreenListener mInfoScreenListener;
    public static final String EXTRA_KEY_BANNER_RESOURCE_ID = "EXTRA_KEY_BANNER_RESOURCE_ID";

    public static MoveToProdFragment newInstance() {
        MoveToProdFragment moveToProdFragment = new MoveToProdFragment();
        return moveToProdFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloading, container, false);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.notConfiguredView);
        // Fills the common status area inside this layout; the removeRunnable call in onDestroy is
        // its counterpart.
        PlayerCommonUIDetails.getInstance().displayCommonUIDetails(view.findViewById(R.id.commonUIDetailsLayout), getActivity());
        PlayerCommonUIDetails.setFont(relativeLayout, PlayerApp.getInstance().getFont());
        // The listener returns false, so key events are never consumed here and go on to other
        // handlers.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View keyView, int keyCode, KeyEvent event) {
                event.getKeyCode();
                return false;
            }
        });
        return view;
    }

    public void setInfoScreenListener(InfoScreenListener mInfoScreenListener) {
        this.mInfoScreenListener = mInfoScreenListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with displayCommonUIDetails in onCreateView so the shared status details stop
        // their runnable once this screen is gone.
        PlayerCommonUIDetails.getInstance().removeRunnable();
    }
}
