// Stand-in for ExoPlayer 2.5's AspectRatioFrameLayout: only its resize-mode constant is used.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays children out like a plain FrameLayout, with no aspect ratio or resize mode applied, unlike
 * ExoPlayer's.
 */
public final class AspectRatioFrameLayout extends FrameLayout {
    public static final int RESIZE_MODE_FILL = 3;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
