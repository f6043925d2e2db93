package com.obvara.storage;

/**
 * Exception object thrown when an operation is not supported by an implementation
 *
 */
public class UnsupportedOperationException extends StoreException {

    /**
     * Fixed so that serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = -8813257312701835481L;
}
