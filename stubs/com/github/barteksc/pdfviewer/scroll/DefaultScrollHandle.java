// Stand-in for android-pdf-viewer DefaultScrollHandle: a view that keeps the page number it is
// given (1-based) and draws nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {
    private int mPageNum;

    public DefaultScrollHandle(Context context) {
        super(context);
    }

    @Override
    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public int getPageNum() {
        return mPageNum;
    }
}
