package com.obvara.storage;

/**
 * An error class used to wrap a Store error, with full source information and "causing" exception information
 *
 */
public class StoreOperationError {
    /** ID to use in {@link StoreOperationError}'s {@link #getSource()} method to identify that this error originated in the Sqlite Store implementation */
    public final static String SOURCE_SQLSTORE = "com.obvara.storage.SOURCE_SQLSTORE";

    /**
     * Identifies the store implementation that raised the error, such as SOURCE_SQLSTORE.
     */
    private String sourceImpl;
    /**
     * Operation code chosen by the source implementation; its meaning depends on getSource().
     */
    private int code;
    /**
     * May be null if the error was raised without a causing exception.
     */
    private Exception exception;

    /**
     * Fields are stored as given and never checked for null.
     */
    public StoreOperationError(String sourceImpl, int code, Exception exception) {
        this.sourceImpl = sourceImpl;
        this.code = code;
        this.exception = exception;
    }

    /** @return An internal code for the operation for which the error occurred; specific to each Store implementation */
    public int getCode() {
        return code;
    }

    /** @return The exception that caused the error */
    public Exception getException() {
        return exception;
    }

    /**
     * @return The ID for the {@link Store} that caused the error; e.g., {@link #SOURCE_SQLSTORE} for the Sqlite Store implementation
     */
    public String getSource() {
        return sourceImpl;
    }

    @Override
    public String toString() {
        // Used for logging; a null exception prints as "null".
        return getClass().getSimpleName() + " from " + getSource() + " with code: " + getCode() + " and underlying exception: " + getException();
    }
}
