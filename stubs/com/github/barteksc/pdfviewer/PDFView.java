// Stand-in for android-pdf-viewer PDFView: renders nothing (the real core is native PDFium).
// load() reads the file on a background thread, counts its pages from the bytes ("/Type /Page"
// objects), then on the main looper reports loadComplete and the first page change; jumpTo moves
// between pages. A file that can't be read, or is no PDF, goes to the error listener, or to the
// page-error listener when no error listener is set.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private int mGeneration;
    private int mPageCount;
    private int mCurrentPage;
    private boolean mRecycled = true;
    private boolean mAllowGestureDetector = true;
    private boolean mShowPageNumber = true;
    private Configurator mConfig;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public void setAllowGestureDetector(boolean allow) {
        mAllowGestureDetector = allow;
    }

    public boolean isAllowGestureDetector() {
        return mAllowGestureDetector;
    }

    public void setShowPageNumber(boolean show) {
        mShowPageNumber = show;
    }

    public boolean isShowPageNumber() {
        return mShowPageNumber;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    public void jumpTo(int page) {
        if (mRecycled || mPageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, mPageCount - 1));
        if (page == mCurrentPage) {
            return;
        }
        mCurrentPage = page;
        showPage();
    }

    /** Drops the document; a load still in progress is then ignored. */
    public void recycle() {
        mGeneration++;
        mRecycled = true;
        mPageCount = 0;
        mCurrentPage = 0;
    }

    private void showPage() {
        Configurator c = mConfig;
        if (c.mScrollHandle != null) {
            c.mScrollHandle.setPageNum(mCurrentPage + 1);
        }
        if (c.mOnPageChange != null) {
            c.mOnPageChange.onPageChanged(mCurrentPage, mPageCount);
        }
    }

    private void start(final Configurator config) {
        recycle();
        mConfig = config;
        final int generation = mGeneration;
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int pages = 0;
                Throwable error = null;
                try {
                    pages = countPages(read(context, config.mUri));
                } catch (Throwable t) {
                    error = t;
                }
                final int count = pages;
                final Throwable failure = error;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration) {
                            loaded(config, count, failure);
                        }
                    }
                });
            }
        }, "pdf-stand-in").start();
    }

    private void loaded(Configurator config, int count, Throwable failure) {
        if (failure != null) {
            if (config.mOnError != null) {
                config.mOnError.onError(failure);
            } else if (config.mOnPageError != null) {
                config.mOnPageError.onPageError(config.mDefaultPage, failure);
            }
            return;
        }
        mRecycled = false;
        mPageCount = count;
        mCurrentPage = Math.max(0, Math.min(config.mDefaultPage, count - 1));
        if (config.mOnLoad != null) {
            config.mOnLoad.loadComplete(count);
        }
        if (!mRecycled && mConfig == config) {
            showPage();
        }
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(new File(uri.getPath()))
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Page objects, else the largest /Count (pages in object streams), else 1 for a bare PDF. */
    private static int countPages(byte[] bytes) throws IOException {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file");
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        if (pages == 0) {
            m = COUNT.matcher(text);
            while (m.find()) {
                pages = Math.max(pages, Integer.parseInt(m.group(1)));
            }
        }
        return Math.max(pages, 1);
    }

    /** The loading chain returned by fromUri; load() starts it. */
    public class Configurator {
        private final Uri mUri;
        private int mDefaultPage;
        private OnPageChangeListener mOnPageChange;
        private OnLoadCompleteListener mOnLoad;
        private OnPageErrorListener mOnPageError;
        private OnErrorListener mOnError;
        private ScrollHandle mScrollHandle;

        private Configurator(Uri uri) {
            mUri = uri;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPageChange = listener;
            return this;
        }

        /**
         * The flag is ignored in this stub, whereas the real PDFView passes it on to PDFium so
         * that annotations are drawn on rendered pages.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoad = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            mScrollHandle = handle;
            return this;
        }

        /**
         * Ignored in this stub, whereas the real Configurator puts that many dp of space between
         * pages.
         */
        public Configurator spacing(int spacingDp) {
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            mOnPageError = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            mOnError = listener;
            return this;
        }

        public void load() {
            start(this);
        }
    }
}
