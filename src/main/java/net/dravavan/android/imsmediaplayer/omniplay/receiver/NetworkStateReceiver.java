/*
 * Turns connectivity broadcasts into listener calls only when the state changes, keeping the last
 * state told in mConnected.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;

/**
 * Registered at run time for {@code CONNECTIVITY_ACTION}. On each broadcast it tests connectivity
 * with {@link NetworkUtils#isConnected} and, when the state differs from the last one told (the
 * first broadcast is always told), tells every listener.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();
    /**
     * null until the first broadcast; afterwards it holds the state last told to listeners.
     */
    private Boolean mConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtils.isConnected(context);
        if (mConnected != null && mConnected == connected) return;
        mConnected = connected;
        L.v("Network " + (connected ? "available" : "unavailable"));
        // Iterates a copy, so a listener may add or remove listeners from inside its callback.
        for (NetworkStateReceiverListener listener : new ArrayList<>(mListeners)) {
            if (connected) listener.networkAvailable();
            else listener.networkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }
}
