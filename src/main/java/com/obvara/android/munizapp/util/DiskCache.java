package com.obvara.android.munizapp.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cache of entries on disk, each of valueCount files named key.index, bounded in total size:
 * the least recently used entries go first. The journal records every edit (DIRTY, then CLEAN with
 * the file lengths, or REMOVE) and every read (READ), so that open finds the entries again in
 * their order of use. Edits write dirty files that completeEdit makes clean.
 */
public final class DiskCache implements Closeable {

    static final Charset charset = Charset.forName("UTF-8");

    private static final String MAGIC = "com.obvara.android.munizapp.util.DiskCache";
    private static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    /** The journal is rebuilt once it holds this many redundant operations. */
    private static final int REBUILD_OPERATIONS = 2000;

    final File directory;
    final int valueCount;
    private final File journalFile;
    private final File journalFileTmp;
    private final int appVersion;
    private final long maxSize;
    private long size;
    Writer journal;
    int operationCount;
    private long nextSequenceNumber;

    /** In access order, so that the first entry is the least recently used. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory());
    private final CleanupTask cleanupTask = new CleanupTask(this);

    private DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        journalFile = new File(directory, "journal");
        journalFileTmp = new File(directory, "journal.tmp");
    }

    /**
     * Opens the cache in directory, reading its journal, or starts an empty one when there is no
     * journal or it was written by another app version or value count.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        DiskCache cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cache.journalFile, true),
                        charset));
                return cache;
            } catch (IOException e) {
                // An unreadable journal makes the files unusable: start again empty.
                cache.entries.clear();
                deleteContents(directory);
            }
        }
        directory.mkdirs();
        cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), charset));
        try {
            String[] header = { reader.readLine(), reader.readLine(), reader.readLine(), reader.readLine() };
            if (!Arrays.equals(header, new String[] { MAGIC, VERSION, String.valueOf(appVersion),
                    String.valueOf(valueCount) })) {
                throw new IOException("unexpected journal header: " + Arrays.toString(header));
            }
            for (String line; (line = reader.readLine()) != null; ) {
                readJournalLine(line);
            }
        } finally {
            closeQuietly(reader);
        }
        journalFileTmp.delete();
        // An edit that never completed leaves only dirty files, which are dropped.
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.currentEditor == null) {
                for (long length : entry.lengths) {
                    size += length;
                }
            } else {
                entry.currentEditor = null;
                for (int i = 0; i < valueCount; i++) {
                    entry.cleanFile(i).delete();
                    entry.dirtyFile(i).delete();
                }
                entries.remove(entry.key);
            }
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            entries.remove(key);
            return;
        }
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            entries.put(key, entry);
        }
        if (parts[0].equals(CLEAN)) {
            entry.readable = true;
            entry.currentEditor = null;
            Entry.readLengths(entry, Arrays.copyOfRange(parts, 2, parts.length));
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            entry.currentEditor = new DiskCacheEditor(this, entry);
        } else if (!parts[0].equals(READ) || parts.length != 2) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Writes a journal that holds only the current entries, in their order of use. */
    synchronized void rebuildJournal() throws IOException {
        if (journal != null) {
            journal.close();
        }
        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), charset));
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n");
            for (Entry entry : entries.values()) {
                writer.write(entry.currentEditor != null ? DIRTY + ' ' + entry.key + '\n'
                        : CLEAN + ' ' + entry.key + entry.formatLengths() + '\n');
            }
        } finally {
            writer.close();
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("cannot replace " + journalFile);
        }
        journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), charset));
    }

    /** Returns a snapshot of the entry, or null when it is absent or not yet readable. */
    public synchronized DiskCacheSnapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // A file removed behind the cache's back is a miss.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        operationCount++;
        journal.append(READ + ' ' + key + '\n');
        cleanupIfNeeded();
        return new DiskCacheSnapshot(this, key, entry.sequenceNumber, ins);
    }

    /** Returns an editor for the entry, or null while another edit of it is open. */
    public synchronized DiskCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(this, key);
            entries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        DiskCacheEditor editor = new DiskCacheEditor(this, entry);
        entry.currentEditor = editor;
        journal.write(DIRTY + ' ' + key + '\n');
        journal.flush();
        return editor;
    }

    /**
     * Ends an edit: on success the dirty files become the entry's values; otherwise they are
     * dropped, and an entry that was never readable goes too.
     */
    static void completeEdit(DiskCache cache, DiskCacheEditor editor, boolean success) throws IOException {
        synchronized (cache) {
            Entry entry = editor.entry;
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.dirtyFile(i);
                if (success && dirty.exists()) {
                    File clean = entry.cleanFile(i);
                    dirty.renameTo(clean);
                    cache.size += clean.length() - entry.lengths[i];
                    entry.lengths[i] = clean.length();
                } else {
                    dirty.delete();
                    // A first edit must write every value to be readable.
                    success &= entry.readable;
                }
            }
            cache.operationCount++;
            entry.currentEditor = null;
            if (entry.readable || success) {
                entry.readable = true;
                entry.sequenceNumber = cache.nextSequenceNumber++;
                cache.journal.write(CLEAN + ' ' + entry.key + entry.formatLengths() + '\n');
            } else {
                cache.entries.remove(entry.key);
                cache.journal.write(REMOVE + ' ' + entry.key + '\n');
            }
            cache.journal.flush();
            cache.cleanupIfNeeded();
        }
    }

    /** Drops the entry; returns false when it is absent or being edited. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = entries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            entry.cleanFile(i).delete();
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        operationCount++;
        journal.append(REMOVE + ' ' + key + '\n');
        entries.remove(key);
        cleanupIfNeeded();
        return true;
    }

    boolean rebuildRequired() {
        return operationCount >= REBUILD_OPERATIONS && operationCount >= entries.size();
    }

    /** Removes the least recently used entries until the cache fits in maxSize. */
    synchronized void trimToSize() throws IOException {
        for (String key : new ArrayList<String>(entries.keySet())) {
            if (size <= maxSize) {
                break;
            }
            remove(key);
        }
    }

    private void cleanupIfNeeded() {
        if (size > maxSize || rebuildRequired()) {
            executor.submit(cleanupTask);
        }
    }

    private void checkNotClosed() {
        if (journal == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized boolean isClosed() {
        return journal == null;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journal.flush();
    }

    /** Aborts the open edits, trims the cache and closes the journal. */
    @Override
    public synchronized void close() throws IOException {
        if (journal == null) {
            return;
        }
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journal.close();
        journal = null;
        executor.shutdown();
    }

    private static void deleteContents(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more can be done with a stream that fails to close
            }
        }
    }
}
