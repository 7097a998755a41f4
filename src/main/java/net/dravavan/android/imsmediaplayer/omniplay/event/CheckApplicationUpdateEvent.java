/*
 * Carries one snapshot of an application update. Two flags say whether a download or an install is
 * under way, and three numbers give the file size, the amount downloaded so far and an int
 * progress value. With no setters, the values stay as the constructor set them.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This event carries the download and install progress of an application update.
 *
 * 
 */
public class CheckApplicationUpdateEvent {

    private long mFileSize;
    private long mDownloaded;
    private int mProgress;

    private boolean isDownloading;

    private boolean isInstalling;

    /**
     * Order is flags first, downloading then installing, followed by size, downloaded and
     * progress; the two booleans are easy to swap by mistake.
     */
    public CheckApplicationUpdateEvent(boolean isDownloading,boolean isInstalling, long fileSize, long downloaded, int progress) {
        this.isDownloading=isDownloading;
        mFileSize = fileSize;
        mDownloaded = downloaded;
        mProgress = progress;
        this.isInstalling=isInstalling;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getDownloaded() {
        return mDownloaded;
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isInstalling() {
        return isInstalling;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
}
