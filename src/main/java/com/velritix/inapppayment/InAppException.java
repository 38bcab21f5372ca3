/*
 * Checked exception for payment request failures; getMessage and toString report only a message
 * passed to a constructor.
 */
package com.velritix.inapppayment;

public class InAppException extends Exception {
    /**
     * Only the constructors that take a message set this, so the no-argument and cause-only forms
     * report null even when the cause has a message.
     */
    private String message = null;

    public InAppException() {
        super();
    }

    public InAppException(String message) {
        super(message);
        this.message = message;
    }

    public InAppException(Throwable cause) {
        super(cause);
    }

    public InAppException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
