/*
 * Serializes one object into a named file in the internal configuration directory on an AsyncTask
 * worker thread and reports success as a Boolean. The file and object are fixed at construction;
 * doInBackground creates the file if needed, overwrites it with the serialized object and returns
 * true, or false on a null object or any failure.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Description : helper class for writing the file
 * by default content will be placed in common files directory in android{@link FileUtils#getInternalConfigurationDirectory()}
 */

public class WriteFileAsyn extends AsyncTask<Void, Void, Boolean> {

    private String fileName;
    private Object object;
    /**
     * Result flag set inside the try or catch and returned after the finally block closes the
     * streams.
     */
    private boolean isWriteSuccess;

    public WriteFileAsyn(String fileName, Object object) {
        this.fileName = fileName;
        this.object = object;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // A null object returns false before any file is created or truncated.
            if (object == null) {
                return false;
            }

            File file = new File(FileUtils.getInternalConfigurationDirectory(), fileName);
            if (!file.exists()) {
                // createNewFile is not strictly needed, since FileOutputStream also creates the
                // file; an existing file is truncated and replaced.
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // The object graph must be Serializable; otherwise NotSerializableException is caught
            // and the task returns false.
            objectOutputStream.writeObject(object);
            objectOutputStream.close();
            isWriteSuccess = true;
        } catch (Exception e) {
            isWriteSuccess = false;
            L.e("Object Data write Error: " + e.getMessage());
        } finally {

            // Streams are closed again on every path; closing the already closed object stream is
            // harmless.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return isWriteSuccess;
    }
}
