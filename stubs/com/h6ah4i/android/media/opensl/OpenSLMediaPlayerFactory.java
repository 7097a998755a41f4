// Stand-in for OpenSL media player OpenSLMediaPlayerFactory: makes the stand-in players.
package com.h6ah4i.android.media.opensl;

import android.content.Context;

import com.h6ah4i.android.media.IBasicMediaPlayer;

public class OpenSLMediaPlayerFactory {
    private final Context mContext;

    public OpenSLMediaPlayerFactory(Context context) {
        mContext = context;
    }

    public IBasicMediaPlayer createMediaPlayer() {
        return new OpenSLMediaPlayer(mContext);
    }
}
