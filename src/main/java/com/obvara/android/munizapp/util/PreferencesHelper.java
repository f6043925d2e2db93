/*
 * Reads and writes single values in the app's default SharedPreferences: user and municipality
 * ids, the last chosen municipality URL and coordinates, the preferred language, a favorite
 * click-count string and two first-time flags. Each setter opens an editor, puts one value under a
 * fully qualified key and saves through PreferencesCommitter.applyOrCommit, which applies when
 * apply() exists and commits otherwise. Every method returns early on a null context; getters then
 * return an empty string, null or false, and for a key never written they return null for strings
 * and false for flags.
 */
package com.obvara.android.munizapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.logging.core.Log;

public class PreferencesHelper {

    private static final Log LOG = Log.getLog("SharedPrefsHelper");

    public static String getUserId(Context context) {
        // A null context gives an empty string, but an unset key gives null, so callers must
        // handle both.
        if (context == null) return "";
        String userId = getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_USER_ID", null);
        return userId;
    }

    public static void setUserId(Context context, String userId) {
        if (context == null) return;

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_USER_ID", userId);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static String getLatestMunicipalityUrl(Context context) {
        if (context == null) return "";
        // Getter and setter spell the key separately; changing one without the other makes stored
        // values unreachable.
        return getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_LATEST_SELECTED_MUNICIPALITY_URL", null);
    }

    public static void setLatestMunicipalityUrl(Context context, String url) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_LATEST_SELECTED_MUNICIPALITY_URL", url);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static String getLatestMunicipalityCoords(Context context) {
        if (context == null) return "";
        return getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_LATEST_SELECTED_MUNICIPALITY_COORDS", null);
    }

    public static void setLatestMunicipalityCoords(Context context, String coords) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_LATEST_SELECTED_MUNICIPALITY_COORDS", coords);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static void setPreferredLanguage(Context context, String languageCode) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_PREFFERED_LANGUAGE", languageCode);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static String getPreferredLanguage(Context context) {
        // Unlike the other string getters, a null context returns null here, not an empty string.
        if (context == null) return null;
        String preferredLanguage = getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_PREFFERED_LANGUAGE", null);
        return preferredLanguage;
    }

    private static SharedPreferences getPrefs(Context context) {
        // All values share the default preferences file for the app, so keys must stay unique
        // across it.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setFirstLaunchComplete(Context context, boolean isComplete) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("com.obvara.android.munizapp.util.PREF_IS_FIRST_LAUNCH_COMPLETE", isComplete);
        // apply may write to disk later, but a read right after through the same preferences
        // already sees the new value in memory.
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static void setFirstIssueSent(Context context, boolean isFirstIssueSent) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("com.obvara.android.munizapp.util.PREF_PREF_IS_FIRST_ISSUE_SENT", isFirstIssueSent);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static void setMunicipalityId(Context context, String municipalityId) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_MUNICIPALITY_ID", municipalityId);
        PreferencesCommitter.applyOrCommit(editor);
    }

    public static String getMunicipalityId(Context context) {
        if (context == null) return "";
        String municipalityId = getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_MUNICIPALITY_ID", null);
        return municipalityId;
    }

    public static void setFavoriteClickCounts(Context context, String favoriteIds) {
        if (context == null) return;
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("com.obvara.android.munizapp.util.PREF_FAVORITE_MUNICIPALITY_CLICK_COUNTS", favoriteIds);
        PreferencesCommitter.applyOrCommit(editor);
        LOG.debug("Saving favorite ids: " + favoriteIds);
    }

    public static String getFavoriteClickCounts(Context context) {
        if (context == null) return "";
        String favoriteIds = getPrefs(context).getString("com.obvara.android.munizapp.util.PREF_FAVORITE_MUNICIPALITY_CLICK_COUNTS", null);
        // Logs the raw stored string, or null when unset.
        LOG.debug("Retrieved favorite ids: " + favoriteIds);
        return favoriteIds;
    }

    public static boolean isFirstLaunchComplete(Context context) {
        if (context == null) return false;
        // Defaults to false, so a fresh install reads as not yet launched.
        boolean issueSent = getPrefs(context).getBoolean("com.obvara.android.munizapp.util.PREF_IS_FIRST_LAUNCH_COMPLETE", false);
        return issueSent;
    }

    public static boolean isFirstIssueSent(Context context) {
        if (context == null) return false;
        // Reads the key that setFirstIssueSent writes, defaulting to false.
        boolean issueSent = getPrefs(context).getBoolean("com.obvara.android.munizapp.util.PREF_PREF_IS_FIRST_ISSUE_SENT", false);
        return issueSent;
    }
}
