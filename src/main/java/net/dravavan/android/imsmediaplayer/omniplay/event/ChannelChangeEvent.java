package net.dravavan.android.imsmediaplayer.omniplay.event;

import android.app.ProgressDialog;

/**
 * This event is triggered when we are changing the selected channel
 * 
 */
public class ChannelChangeEvent {

    private  ProgressDialog mProgressDialog;


    public ChannelChangeEvent(ProgressDialog progressDialog) {

        mProgressDialog=progressDialog;

    }

    /**
     * Leaves the progress dialog null, so callers of getProgressDialog must handle a missing
     * dialog.
     */
    public ChannelChangeEvent() {

    }

    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }


}
