// Stand-in for Google UMP consent (not served here): a consent error with a code and a message.
// Here it only reports that no consent form exists.
package com.google.android.ump;

/**
 * Lacks the SDK's FormError.ErrorCode constants.
 */
public final class FormError {
    static final int NO_FORM = 1;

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
