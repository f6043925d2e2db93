package com.obvara.storage;

import java.io.IOException;

/**
 * Store implementations throw a {@link StoreException} or a subclass to indicate an error in their
 * execution
 *
 */
public class StoreException extends IOException {

    /**
     * Fixed so that serialized instances stay compatible while the class shape is unchanged.
     */
    private static final long serialVersionUID = 1062189276894963551L;

}
