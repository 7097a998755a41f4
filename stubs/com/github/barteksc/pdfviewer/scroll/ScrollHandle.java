// Stand-in for android-pdf-viewer ScrollHandle: the page indicator a PDFView updates.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
    void setPageNum(int pageNum);
}
