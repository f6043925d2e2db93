package com.obvara.storage.impl;

/**
 * Interface for serializing and deserializing objects to byte arrays
 *
 */
public interface Serialization {

    /**
     * Converts a byte array to an object
     *
     * @param data the data from which to deserialize
     * @param clazz the type of object to deserialize
     *
     * @return an object of the type specified, with the data loaded
     */
    public <T> T deserialize(byte[] data, Class<? extends T> clazz);

    /**
     * Converts an object to a byte array
     *
     * @param obj the object to serialize
     *
     * @return a byte array representing the object, to be persisted in storage
     */
    public byte[] serialize(Object obj);
}
