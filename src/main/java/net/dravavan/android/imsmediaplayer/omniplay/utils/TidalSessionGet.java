/*
 * Wraps PlayerApp.TidalSession in an outer task so the caller gets the login result through a
 * listener on the main thread. The outer worker thread blocks on get() until the inner task
 * finishes. An exception, interruption or failure of the inner task becomes a null result.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.os.AsyncTask;

import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

/**
 * Logs in to TIDAL afresh with the config's licence user (through {@link PlayerApp.TidalSession},
 * which stores the session) and hands the session of this login, or null when it failed, to the
 * listener on the main thread.
 */
public class TidalSessionGet extends AsyncTask<Void, Void, TidalSessionResult> {

    public interface OnTidalSessionListener {
        void onTidalSession(TidalSessionResult tidalSessionResult);
    }

    private OnTidalSessionListener mListener;

    public void setOnTidalSessionListener(OnTidalSessionListener listener) {
        mListener = listener;
    }

    @Override
    protected TidalSessionResult doInBackground(Void... voids) {
        try {
            // Run on the pool: this task itself holds the serial executor.
            return new PlayerApp.TidalSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (Exception e) {
            L.w("TIDAL login failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(TidalSessionResult result) {
        // The listener receives null whenever the login failed.
        if (mListener != null) mListener.onTidalSession(result);
    }
}
