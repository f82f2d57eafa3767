package com.veldazo.core.util;

/**
 * Exception to alert when a duplicate entry error occurs.
 * This class extends ArrayStoreException, so it is a runtime exception.
 */

public class DuplicateEntryException extends java.lang.ArrayStoreException {

    /**
     * This exception is unchecked, so a throws clause naming it forces no caller to catch it.
     */
    public DuplicateEntryException() {
        super();
    }


    public DuplicateEntryException(String s) {
        super(s);
    }
}
