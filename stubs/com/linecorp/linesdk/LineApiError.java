// Stands in for the LINE SDK's error detail.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "LineApiError{message='" + message + "'}"; }
}
