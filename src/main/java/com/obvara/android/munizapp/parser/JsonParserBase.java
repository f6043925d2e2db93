package com.obvara.android.munizapp.parser;

import android.text.TextUtils;

import app.logging.core.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that turn a missing key, JSON null or wrong-typed value into a fixed default
 * instead of throwing, so parsers can read optional fields inline.
 */
public class JsonParserBase {
    /**
     * Logger
     */
    static final Log LOG = Log.getLog("ResponseParser");

    /**
     * Default Double value
     */
    public static final Double DEFAULT_DOUBLE = -1d;

    /**
     * Retrieves String from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return String value or null
     */
    protected static String readString(JSONObject json, String key) {
        String result = null;
        try {
            // An empty string counts as absent, so the result is either null or a non-empty
            // string, never "".
            if (!json.isNull(key) && !TextUtils.isEmpty(json.getString(key))) {
                result = json.getString(key);
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * Retrieves int from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return int value or -1
     */
    protected static int readInt(JSONObject json, String key) {
        // -1 doubles as the "absent" marker, so callers cannot tell a stored -1 from a missing or
        // non-numeric value.
        int result = -1;
        try {
            if (!json.isNull(key)) {
                result = json.getInt(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Retrieves double from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return double value or -1
     */
    protected static double readDouble(JSONObject json, String key) {
        double result = DEFAULT_DOUBLE;
        try {
            if (!json.isNull(key)) {
                result = json.getDouble(key);
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Retrieves boolean from json object by the String key
     *
     * @param json json to read from
     * @param key  key to read
     * @return boolean value or false
     */
    protected static boolean readBoolean(JSONObject json, String key) {
        boolean result = false;
        try {
            // The string check treats "" as absent; a value that is neither boolean nor
            // "true"/"false" text ends in the catch and yields false.
            if (!json.isNull(key) && !TextUtils.isEmpty(json.getString(key))) {
                result = json.getBoolean(key);
            }
        } catch (JSONException e) {
        }

        return result;
    }
}
