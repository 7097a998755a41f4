// Stand-in for libVLC ILibVLC: the library handle type that Media and MediaPlayer are built from.
package org.videolan.libvlc.interfaces;

/**
 * Declares no methods, unlike libVLC's ILibVLC.
 */
public interface ILibVLC {
}
