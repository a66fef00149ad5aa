/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiError (the LINE SDK cannot be had here).
 */
package com.linecorp.linesdk;

public class LineApiError {

    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
