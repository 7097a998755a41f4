// Stand-in for libVLC IMedia: a media item; here only its address.
package org.videolan.libvlc.interfaces;

import android.net.Uri;

public interface IMedia {
    Uri getUri();
}
