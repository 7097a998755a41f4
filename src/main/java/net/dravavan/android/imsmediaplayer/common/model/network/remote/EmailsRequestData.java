/*
 * Request body sending a list of email addresses with an auth token.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EmailsRequestData extends TokenRequestData implements Serializable {

    private static final long serialVersionUID = -3043165165431880585L;

    /**
     * The field is final, but the list itself is stored by reference, so later changes by the
     * caller show up in the serialized body.
     */
    @SerializedName("emails")
    private final List<String> mEmails;

    public EmailsRequestData(double authToken, List<String> emails) {
        super(authToken);
        mEmails = emails;
    }

    public List<String> getEmails() {
        return mEmails;
    }
}
