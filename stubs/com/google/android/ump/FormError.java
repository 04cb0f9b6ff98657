// Stand-in for the consent platform's form error, which the registry does not serve (README).
package com.google.android.ump;

/** A consent form error: its code and its message. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
