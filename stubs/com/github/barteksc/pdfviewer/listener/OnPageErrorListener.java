// Stand-in for android-pdf-viewer OnPageErrorListener: told a page (here also the whole document)
// could not be read.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
