// Stand-in for android-pdf-viewer OnPageChangeListener: told the shown page (0-based) and count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
