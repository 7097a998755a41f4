/*
 * Shows the static fragment_not_configured layout; it keeps no state, arguments or timers, so
 * inflating the layout without attaching it to the container is all it does.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.dravavan.android.imsmediaplayer.omniplay.R;

public class NotConfiguredFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_configured, container, false);

        return view;
    }
}
