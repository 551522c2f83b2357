// Stand-in for the appbox HTTP wrapper's ApiException (the library is not served): a failed request.
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    /** No connection, timeout or an unreadable reply. */
    public static final int NETWORK_ERROR = 1002;

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The HTTP status, or NETWORK_ERROR when no reply arrived. */
    public int getCode() {
        return code;
    }
}
