package me.welretor.stubserver;

/**
 * An error answer of the event server stand-in: the HTTP status and the API's error code and message.
 */
public class ApiError extends RuntimeException {

    final int mStatus;
    final int mCode;

    public ApiError(int status, String message) {
        this(status, status, message);
    }

    public ApiError(int status, int code, String message) {
        super(message);
        mStatus = status;
        mCode = code;
    }
}
