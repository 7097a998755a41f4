/*
 * Event reporting the progress of one file download: file name, media name, media ID, file size,
 * amount downloaded and an int progress value. All of these are set once in the constructor and
 * exposed only through getters.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class FileDownloadProgressEvent {


    private String mFileName;
    private long mFileSize;
    private long mDownloaded;
    private int mProgress;

    private long mMediaId;

    private String mMediaName;

    public FileDownloadProgressEvent(String fileName, long fileSize, long downloaded, int progress, long mediaId,String mediaName) {

        mFileName = fileName;
        mFileSize = fileSize;
        mDownloaded = downloaded;
        mProgress = progress;
        mMediaId = mediaId;
        mMediaName=mediaName;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMediaName() {
        return mMediaName;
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

    public long getMediaId() {
        return mMediaId;
    }

    /**
     * The text shows file name, size, downloaded amount and progress only; media ID and media name
     * are left out.
     */
    @Override
    public String toString() {
        return "FileDownloadProgressEvent{"
                + "mFileName='" + mFileName + '\''
                + ", mFileSize=" + mFileSize
                + ", mDownloaded=" + mDownloaded
                + ", mProgress=" + mProgress
                + '}';
    }
}
