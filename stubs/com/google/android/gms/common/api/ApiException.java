// Stand-in for Google Play services: a failed API call with its status code
// (e.g. 12501 when the user cancelled sign-in).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        // The status code survives only inside the message text; there is no getStatusCode as in
        // the real class.
        super(statusCode + ": " + message);
    }
}
