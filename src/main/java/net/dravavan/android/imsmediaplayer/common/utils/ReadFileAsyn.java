/*
 * Reads one Java-serialized object from a named file in the internal configuration directory on an
 * AsyncTask worker thread, then hands it to a listener on the main thread. doInBackground opens
 * the file, deserializes it and returns the object, or null when the file is absent or reading
 * fails. onPostExecute passes that value to whatever listener was registered with
 * setOnReadFileAsyncListener.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.os.AsyncTask;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Description : helper class for reading the file
 * by default content will be placed in common files directory in android{@link FileUtils#getInternalConfigurationDirectory()}
 */

public class ReadFileAsyn extends AsyncTask<Void, Void, Object> {

    /**
     * Holds the deserialized value, so the generic catch path can still return it if readObject
     * finished before a later step failed.
     */
    private Object object;
    private String fileName;
    /**
     * Optional receiver of the result; when it is still null at completion the result is simply
     * discarded.
     */
    private OnReadFileAsyncListener mOnReadFileAsyncListener;

    public ReadFileAsyn(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected Object doInBackground(Void... params) {

        FileInputStream fileInputstream = null;
        ObjectInputStream objectinputstream = null;
        try {
            File file = new File(FileUtils.getInternalConfigurationDirectory(), fileName);
            // A missing file is not an error: the task returns null without opening any stream,
            // and the listener receives null.
            if (!file.exists()) {
                return null;
            }

            fileInputstream = new FileInputStream(file);
            objectinputstream = new ObjectInputStream(fileInputstream);
            // Deserialization needs the stored object's classes on the classpath; otherwise
            // ClassNotFoundException is caught below.
            object = objectinputstream.readObject();
            objectinputstream.close();
            return object;

        } catch (EOFException e) {
            // An empty or truncated file ends the stream before a full object is read, giving
            // EOFException and a null result.
            L.e("Object Data read Error: " + e.getMessage());
            return null;
        } catch (Exception e) {
            // Any other failure falls through to return the object field, which is null unless
            // readObject had already completed.
            L.e("Object Data read Error: " + e.getMessage());
        } finally {
            // Both streams are closed here on every path; closing the object stream again after it
            // was closed above is harmless for file streams.
            try {
                if (fileInputstream != null) {
                    fileInputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (objectinputstream != null) {
                    objectinputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return object;
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        // Runs on the main thread, so the listener can touch UI directly.
        if (mOnReadFileAsyncListener != null) {
            mOnReadFileAsyncListener.readObject(obj);
        }
    }

    /**
     * Must be called before the task finishes, or the result is lost.
     */
    public void setOnReadFileAsyncListener(OnReadFileAsyncListener listener) {
        mOnReadFileAsyncListener = listener;
    }

    public interface OnReadFileAsyncListener {
        void readObject(Object obj);
    }
}
