/*
 * Unchecked exception for browser failures that records an error code, the causing exception, the
 * source class and method, and an optional message set afterward. toString joins only the parts
 * that are present into one line.
 */
package com.rentazo.fa.view.html;

public class HtmlBaseBrowserException extends RuntimeException {

    /**
     * Sentinel error code; toString leaves the code out when it equals this value.
     */
    public static final int ERROR = -1;

    private final int errorCode;
    private final Exception exception;
    private final Class sourceClass;
    private final String methodName;
    private String message;

    public HtmlBaseBrowserException(int errorCode, Exception exception, Class sourceClass,
            String methodName) {

        this.errorCode = errorCode;
        this.exception = exception;
        this.sourceClass = sourceClass;
        this.methodName = methodName;

    }
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("Error: Browser exception reported");

        // Example: code 5, class HtmlBaseFrame, no method, message "x" and no cause give "Error:
        // Browser exception reported, error code:5, source class:HtmlBaseFrame, error message:x".
        if (errorCode != ERROR) {
            builder.append(", error code:").append(errorCode);
        }

        if (sourceClass != null) {
            builder.append(", source class:").append(sourceClass.getSimpleName());
        }

        if (methodName != null) {
            builder.append(", source method:").append(methodName);
        }

        if (message != null && message.isEmpty() == false) {
            builder.append(", error message:").append(message);
        }

        if (exception != null) {
            builder.append(", exception message:").append(exception.getMessage());
        }

        return builder.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Exception getException() {
        return exception;
    }

    public Class getSourceClass() {
        return sourceClass;
    }

    public String getMethodName() {
        return methodName;
    }

    /**
     * Returns only the field set through setMessage, so it is null until that is called, whatever
     * the constructor received.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
