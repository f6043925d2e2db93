package com.obvara.storage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for persistent data storage implementations
 *
 */
public interface Store {

    /**
     * The name of the sub-directory in which internal and external storage stores will save their files
     */
    public static final String DIR_NAME = "mobistorage";

    /** Delete all entries in this storage **/
    public abstract void clear();

    /** Close all open connections or other resources; do not perform any more operations after calling this method **/
    public abstract void close();

    /**
     * Delete the entry with the specified type and id
     *
     * @param type Entity type to delete
     * @param id The ID of the entity to delete
     **/
    public abstract void delete(int type, String id);
    
    /**
     * Delete the binary blob with the specified type and id
     *
     * @param type Entity type to delete
     * @param id The ID of the entity to delete
     * 
     * @throws UnsupportedOperationException If large blobs are not supported (see {@link #supportsLargeBlobs()})
     **/
    public abstract void deleteLarge(int type, String id) throws UnsupportedOperationException;

    /**
     * Get the data contained in this storage for the entity with the specified type and id
     *
     * @param type Entity type to retrieve
     * @param id The ID of the entity to retrieve
     *
     * @return Data contained in this storage
     *
     * @throws IOException If an error occurred
     **/
    public abstract byte[] get(int type, String id) throws IOException;

    /**
     * Get an InputStream for reading the data of the binary blob with the specified type and id
     *
     * @param type Entity type to retrieve
     * @param id The ID of the entity to retrieve
     *
     * @return An InputStream for reading the data of the binary blob
     *
     * @throws UnsupportedOperationException If large blobs are not supported (see {@link #supportsLargeBlobs()})
     * @throws FileNotFoundException If the binary blob does not exist
     **/
    public abstract InputStream getLarge(int type, String id) throws UnsupportedOperationException, FileNotFoundException;

    /**
     * Get the entity with the specified type and id as a deserialized object
     *
     * @param type Entity type to retrieve
     * @param id The ID of the entity to retrieve
     * @param cls Class of the object to return
     *
     * @return Object contained in this storage
     *
     * @throws IOException If an error occurred
     **/
    public abstract <T> T getObject(final int type, final String id, final Class<? extends T> cls) throws IOException;

    /**
     * Insert or update the storage with the specified type and id with the supplied data
     *
     * @param type Entity type to store
     * @param id The ID of the entity to store
     * @param data Data contained in this storage
     *
     * @throws IOException If an error occured
     **/
    public abstract void put(int type, String id, byte[] data) throws IOException;

    /**
     * Insert or update the storage with the specified type and id with the data read from the supplied InputStream;
     * the storage will close the InputStream when it's finished reading
     *
     * @param type Entity type to store
     * @param id The ID of the entity to store
     * @param inputStream Stream from which the data to store is read
     *
     * @throws IOException If an error occured
     **/
    public abstract void putLarge(int type, String id, InputStream inputStream) throws IOException;

    /**
     * Insert or update the storage with the specified type and id with the supplied object
     *
     * @param type Entity type to store
     * @param id The ID of the entity to store
     * @param obj Object contained in this storage
     *
     * @throws IOException If an error occured
     **/
    public abstract void putObject(final int type, final String id, final Object obj) throws IOException;

    /**
     * Store implementations can notify clients of asynchronous errors by having them implement {@link StoreErrorListener}
     * and passing the implementation to setErrorListener
     *
     * @param listener A {@link StoreErrorListener} that is wanted to receive errors from this store
     */
    public void setErrorListener(StoreErrorListener listener);

    /**
     * @return <code>true</code> if {@link #getLarge(int, String)} and {@link #putLarge(int, String, InputStream)} are supported
     */
    public abstract boolean supportsLargeBlobs();
}
