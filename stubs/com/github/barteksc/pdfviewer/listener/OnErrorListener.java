// Stand-in for android-pdf-viewer OnErrorListener: told the document could not be loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
