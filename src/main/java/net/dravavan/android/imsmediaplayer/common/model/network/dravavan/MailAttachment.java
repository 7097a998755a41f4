/*
 * Models an email with its media attachments. The outer class holds machine, subject, body, sender
 * and duration, and the nested class holds each attachment's name and download URL. Gson fills the
 * fields from the capitalized keys, and callers read them through getters. The download URL is the
 * only value a caller can replace afterwards. Both classes are Serializable with fixed version
 * ids, so changing either id makes instances serialized earlier unreadable.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MailAttachment implements Serializable {

    @SerializedName("Machine")
    protected String machine;

    @SerializedName("Subject")
    protected String subject;

    @SerializedName("Body")
    protected String body;

    @SerializedName("From")
    protected String from;

    @SerializedName("Duration")
    protected int duration;

    /**
     * This is null when the response has no Attachments key. The getter hands out this same list,
     * so a caller's edits change the object.
     */
    @SerializedName("Attachments")
    private ArrayList<MailMediaAttachment> mailMediaAttachments;

    public String getMachine() {
        return machine;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public int getDuration() {
        return duration;
    }

    public ArrayList<MailMediaAttachment> getMailMediaAttachments() {
        return mailMediaAttachments;
    }

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -8360618304970419392L;

    public static class MailMediaAttachment implements Serializable {

        /**
         * Serial Version UID
         */
        private static final long serialVersionUID = 3369989152046401869L;

        @SerializedName("Name")
        protected String name;

        @SerializedName("DownloadURL")
        private String downloadURL;

        public String getName() {
            return name;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        /**
         * This is the only setter in the file. It replaces the URL that deserialization put in,
         * and every later getDownloadURL call returns the new value.
         */
        public void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }
    }
}
