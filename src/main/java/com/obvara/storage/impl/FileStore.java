package com.obvara.storage.impl;

import android.content.Context;

import com.obvara.storage.Store;
import com.obvara.storage.StoreErrorListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This {@link Store} implementation keeps all data saved into files within internal or external storage; all calls are synchronous
 *
 * In addition to the {@link Store} semantics, this implementation supports large binary blobs, by using
 * the {@link #getLarge(int, String)} and {@link #putLarge(int, String, InputStream)} methods; objects are only
 * supported when a Serialization is supplied
 *
 */
public class FileStore implements Store {

    /** Size of the buffer used for reading and writing large binary blobs, in bytes **/
    public static int BUFFER_SIZE = 1024 * 4;

    /**
     * Every entry is one flat file directly inside this folder, named "<id>_<type>".
     */
    private File rootFolder;

    private Serialization serialization;

    /**
     * @param context A context from which the storage data location will be determined
     * @param external true if the external storage should be used
     */
    public FileStore(Context context, boolean external) {
        this(context, external, null);
    }

    /**
     * @param context A context from which the storage data location will be determined
     * @param external true if the external storage should be used
     * @param serialization Serialization to use while storing and reading objects
     */
    public FileStore(Context context, boolean external, Serialization serialization) {
        // getExternalFilesDir returns null when external storage is unavailable; internal storage
        // is used then.
        this(external && context.getExternalFilesDir(DIR_NAME) != null ? context.getExternalFilesDir(DIR_NAME)
                : new File(context.getFilesDir(), DIR_NAME), serialization);
    }

    /**
     * @param rootFolder A folder to save all storage data in
     *
     * Creates a FileStore implementation that saves its data into the specified root folder
     * and does not support Serialization
     */
    public FileStore(File rootFolder) {
        this(rootFolder, null);
    }

    /**
     * @param rootFolder A folder to save all storage data in
     * @param serialization Serialization to use while storing and reading objects
     *
     * Creates a FileStore implementation that reads and serializes objects it saves into the specified root folder
     */
    public FileStore(File rootFolder, Serialization serialization) {
        this.rootFolder = rootFolder;
        // The result of mkdirs is ignored; if creation fails, later writes throw
        // FileNotFoundException.
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        this.serialization = serialization;
    }

    /**
     * Deletes depth first, because a directory must be empty before File.delete can remove it.
     */
    private void clear(File folder) {
        if (folder.exists()) {
            if (folder.isDirectory()) {
                for (File f : folder.listFiles()) {
                    clear(f);
                }
            }
            // This also removes the root folder itself; clear() creates it again.
            folder.delete();
        }
    }

    private File getFile(int type, String id) {
        return new File(rootFolder, getFileName(type, id));
    }

    private String getFileName(int type, String id) {
        // The id comes first, so id "a" with type 12 gives the file "a_12".
        return id + "_" + type;
    }

    private int getSize(int type, String id) {
        File file = getFile(type, id);
        if (file.exists()) {
            // The cast truncates files of 2 GiB or larger.
            return (int) file.length();
        } else {
            // Means the file is missing; get() never reaches this, because getLarge has already
            // thrown.
            return -1;
        }
    }

    /** {@inheritDoc}
     * <p>
     * <b>Note: null implementation</b></p> */
    @Override
    public void close() {

    }

    @Override
    public void delete(int type, String id) {
        // Regular entries and blobs share the same files, so delete and deleteLarge are the same
        // operation.
        deleteLarge(type, id);
    }

    @Override
    public void deleteLarge(int type, String id) {
        File file = getFile(type, id);
        // Deleting a missing file is silently ignored.
        file.delete();
    }

    @Override
    public byte[] get(int type, String id) throws IOException {
        // Throws FileNotFoundException for a missing entry instead of returning null as
        // SqliteStore does.
        InputStream reader = getLarge(type, id);
        // The buffer is sized to the file length, so it normally never grows while reading.
        ByteArrayOutputStream writer = new ByteArrayOutputStream(getSize(type, id));
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return writer.toByteArray();
    }

    @Override
    public InputStream getLarge(int type, String id) throws FileNotFoundException {
        File file = getFile(type, id);
        return new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
    }

    @Override
    public <T> T getObject(int type, String id, Class<? extends T> cls) throws IOException {
        // Fails with a NullPointerException when the store was built without a Serialization.
        return serialization.<T>deserialize(get(type, id), cls);
    }

    @Override
    public boolean supportsLargeBlobs() {
        return true;
    }

    @Override
    public void put(int type, String id, byte[] data) throws IOException {
        // Shares the stream path, so put and putLarge produce the same file for the same key.
        putLarge(type, id, new ByteArrayInputStream(data));
    }

    @Override
    public void putLarge(int type, String id, InputStream inputStream) throws IOException {
        File file = getFile(type, id);
        // Opening the file truncates any earlier content, so a failed copy leaves a partial entry
        // behind.
        OutputStream writer;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
        } catch (FileNotFoundException e) {
            inputStream.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
        } finally {
            // The writer is closed first so buffered bytes are flushed; both streams are closed
            // even when the copy fails.
            writer.close();
            inputStream.close();
        }
    }

    @Override
    public void putObject(int type, String id, Object obj) throws IOException {
        // Fails with a NullPointerException when the store was built without a Serialization.
        put(type, id, serialization.serialize(obj));
    }

    /** {@inheritDoc}
     * <p>
     * <b>Note: null implementation</b></p> */
    @Override
    public void setErrorListener(StoreErrorListener listener) {

    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        clear(rootFolder);
        rootFolder.mkdirs();
    }

}
