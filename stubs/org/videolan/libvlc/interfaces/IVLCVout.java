// Stand-in for libVLC IVLCVout: the video output a MediaPlayer draws into, with the members the
// project calls.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

public interface IVLCVout {

    void setVideoView(SurfaceView videoView);

    void setVideoView(TextureView videoView);

    void setWindowSize(int width, int height);

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void attachViews();

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }
}
