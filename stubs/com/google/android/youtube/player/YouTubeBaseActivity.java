// Stand-in for YouTube Android Player API YouTubeBaseActivity: a plain Activity that player views
// can live in; the real one ties the players' lifecycle to the activity, this one adds nothing.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
