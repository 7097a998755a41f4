// Stand-in for MSAL MsalException: the error the sign-in stand-in reports, with an error code.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": " + errorCode + ": " + getMessage();
    }
}
