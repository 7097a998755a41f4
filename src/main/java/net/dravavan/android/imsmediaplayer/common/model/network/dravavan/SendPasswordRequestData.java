/*
 * Request body for a password send. The constructor takes an email and a PasswordSendType and
 * stores the enum's text label, so Gson writes Email or SMS under byEmailOrSMS.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendPasswordRequestData implements Serializable {

    private static final long serialVersionUID = -706311966469730571L;

    @SerializedName("userEmail")
    private String mUserEmail;

    @SerializedName("byEmailOrSMS")
    private String mType;

    public SendPasswordRequestData(String email, PasswordSendType type) {
        this.mUserEmail = email;
        // A null type throws NullPointerException here.
        this.mType = type.getType();
    }

    public enum PasswordSendType {
        EMAIL("Email"),
        SMS("SMS");

        private String mType;

        PasswordSendType(String type) {
            this.mType = type;
        }

        public String getType() {
            return this.mType;
        }
    }
}
