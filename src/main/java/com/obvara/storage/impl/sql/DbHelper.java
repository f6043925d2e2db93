package com.obvara.storage.impl.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Helper class for SQLIte
 */
public class DbHelper extends SQLiteOpenHelper
{
    /**
     * Object used as a lock
     */
    private static final Object lock = new Object();

    /**
     * DB schema of this version of database
     */
    public static String SCHEMA = "CREATE TABLE storage (_id INTEGER(8) PRIMARY KEY ASC, type INTEGER NOT NULL, key " +
                                  "VARCHAR(255) NOT NULL, data BLOB)";

    /**
     * Indices for this version of database
     */
    public static String INDICES = "CREATE UNIQUE INDEX type_key_index ON storage (type, key)";

    /**
     * Database scheme version ID
     */
    public static final int DB_VERSION = 1;

    /**
     * Count of the current use of this class
     */
    private static int counter = 0;

    /**
     * Single instance of DbHelper object used across application lifetime.
     */
    private static DbHelper instance = null;

    /**
     * Flag that indicates if DbHelper was properly obtained through static method
     */
    private boolean properlyObtained = false;

    /**
     * Constructor
     *
     * @param context context
     */
    public DbHelper(Context context)
    {
        super(context, "mobistorage", null, DB_VERSION);
    }

    /**
     * Returns the shared instance of DbHelper, creating it on first use
     *
     * @param context context
     *
     * @return instance of DbHelper
     */
    public static DbHelper obtain(Context context)
    {
        // Reference-counted singleton: every obtain must be paired with exactly one release, or
        // the shared helper is closed while still in use or never closed.
        synchronized(lock)
        {
            // A new helper is built only when no caller holds one, so all concurrent users share
            // the same connection.
            if(counter == 0)
            {
                instance = new DbHelper(context);
                // Set only here, so a helper made directly through the constructor fails in
                // onOpen.
                instance.properlyObtained = true;
            }
            counter++;

            return instance;
        }
    }

    /**
     * Releases instance of DbHelper
     */
    public static void release(DbHelper helper)
    {
        synchronized(lock)
        {
            // Release ignores its argument and only decrements; releasing more times than obtained
            // drives the counter negative and skips closing.
            counter--;

            if(counter == 0)
            {
                // Closing happens only when the last holder releases, after which the next obtain
                // creates a fresh helper.
                instance.close();
                instance = null;
            }
        }
    }

    /**
     * Returns true if database refered by this helper object exists
     *
     * @return true if database exists
     */
    public boolean dbExists(Context context)
    {
        File f = context.getDatabasePath("mobistorage");
        return f.exists();
    }

    public void deleteDb(Context context)
    {
        context.deleteDatabase("mobistorage");
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SCHEMA);
        // The unique index on (type, key) makes a second row with the same pair fail to insert.
        db.execSQL(INDICES);
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);

        // Checked after the base onOpen, so the database is already open when the exception is
        // thrown.
        if(!properlyObtained)
        {
            throw new RuntimeException("This database helper should only be opened by using SqliteStore");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    }
}
