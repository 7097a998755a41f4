// Stand-in for libVLC Media: a media item made from an address.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media extends VLCObject implements IMedia {
    private final Uri mUri;

    /**
     * The library argument is ignored; libVLC's Media builds a native item from it.
     */
    public Media(ILibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }
}
